/*
 * Runs one HTTPS GET for a student's latest activities at a center on a background thread, turns
 * the JSON array into Exercise objects, and hands them with a result code to onPostExecute on the
 * main thread. doInBackground fills the activities field through parseActivities, and
 * onPostExecute reads that same field. AsyncTask runs these two phases in that order, so the list
 * is complete or final by the time it is sent. The result goes out as a broadcast limited to the
 * app's own package.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.Exercise;
import it.talrilin.app.common.ApiUrls;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;

/**
 * Fetches the latest activities for one course and broadcasts them with a result code: 1 after a
 * full parse, -1 on malformed JSON, REQUEST_FAILED on network or other failures.
 */
public class ActivityTask extends AsyncTask<Void, Void, Integer>{
    private Context context;
    private int studentId;
    private String center;
    private SharedPreferences prefs;

    /**
     * Created empty in the constructor and only appended to in parseActivities. A failed request
     * therefore broadcasts an empty list, and a parse that stops midway broadcasts the entries
     * read before the error.
     */
    ArrayList<Exercise> activities;

    public ActivityTask(Context context, int studentId, String center){
        this.activities = new ArrayList<>();
        this.context = context;
        this.studentId = studentId;
        this.center = center;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(Void... params) {
        prefs = AppUtils.getPreferences(context);
        Integer result;
        // Exceptions from building the URL, connecting or reading land in the catch and yield
        // REQUEST_FAILED. JSON errors are caught inside parseActivities instead and yield -1.
        try {
            String token = prefs.getString(AppConstants.SP_TOKEN_KEY, "");
            URL url = new URL(ApiUrls.lastUrl(studentId+"", center));
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(AppConstants.TIMEOUT_MILLIS);
            urlConnection.setReadTimeout(AppConstants.TIMEOUT_MILLIS);
            urlConnection.setRequestMethod("GET");
            String json = AppUtils.readResponse(urlConnection);
            result = parseActivities(json);
        } catch(Exception e) {
            Log.e("ERROR", e.getMessage(), e);
            return AppConstants.REQUEST_FAILED;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        Intent intent = new Intent(AppConstants.ACTION_DATA_LESSON);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra(AppConstants.RESPONSE_KEY, result);
        intent.putExtra(AppConstants.EXTRA_DATA_LESSONS, activities);
        context.sendBroadcast(intent);
    }

    private int parseActivities(String json){

        int code = -1;

        try{
            JSONArray jObjectsArray = new JSONArray(json);
            int size = jObjectsArray.length();

            for(int i=0; i<size; i++){
                JSONObject jDict = jObjectsArray.getJSONObject(i);

                // Every key from here through unbookable is required. getString, getInt and
                // getBoolean throw JSONException on a missing key, which ends the loop with code
                // still -1.
                String jID = jDict.getString("idattivita");
                String jDescription = jDict.getString("descrizione");
                int jOverbooking = jDict.getInt("overbooking");
                String jDate = jDict.getString("data");
                String jTime = jDict.getString("ora");
                String jType = jDict.getString("tipo");
                String jRoom = jDict.getString("stanza");
                String jLesson = jDict.getString("lezione");
                String jSmartype = jDict.getString("smartype");
                boolean jUnbookable = jDict.getBoolean("unbookable");

                String jPdf = null;
                if(AppUtils.hasNonNullValue(jDict, "pdf")){
                    String partialUrl = jDict.getString("pdf");
                    // The pdf value is a path that is appended to the fixed host, so /docs/a.pdf
                    // becomes the host followed by /docs/a.pdf.
                    jPdf = "https://login.learning-portal.example" + partialUrl;
                }
                activities.add(new Exercise(jID, jDescription, jOverbooking, jDate, jTime, jType, jRoom, jLesson, jSmartype, jUnbookable, jPdf));
                // get(i) is the Exercise just added. The list starts empty and each pass adds
                // exactly one entry, so the list index and the loop counter stay aligned.
                activities.get(i).setLastSeen(AppUtils2.parseDateToMillis(jDate));
            }

            // Reached only when every element parsed without error.
            code = 1;
        }catch(JSONException e){
            e.printStackTrace();
        }
        return code;
    }

}
