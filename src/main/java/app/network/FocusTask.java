/*
 * Requests a student's focus items for a center and expects a JSON object whose focus array holds
 * the entries. Each entry becomes an Exercise, and doInBackground and onPostExecute share the
 * results through the events field. The broadcast carries the result code and the list, limited to
 * the app's package.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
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
 * Fetches the focus list for one course and broadcasts it within the app with a result code: 1
 * after a full parse, -1 on malformed JSON, REQUEST_FAILED on any network or other exception.
 */
public class FocusTask extends AsyncTask<Void, Void, Integer>{
    private Context context;
    private int studentId;
    private String center;

    /**
     * Filled only by parseFocus. After a JSON error midway, it still holds the entries parsed
     * before the error and is sent with code -1.
     */
    ArrayList<Exercise> events;

    public FocusTask(Context context, int studentId, String center){
        this.events = new ArrayList<>();
        this.context = context;
        this.studentId = studentId;
        this.center = center;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Integer result;
        try {
            URL url = new URL(ApiUrls.focusUrl(studentId+"", center));
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(AppConstants.TIMEOUT_MILLIS);
            urlConnection.setReadTimeout(AppConstants.TIMEOUT_MILLIS);
            urlConnection.setRequestMethod("GET");
            String json = AppUtils.readResponse(urlConnection);
            result = parseFocus(json);
        } catch(Exception e) {
            Log.e("ERROR", e.getMessage(), e);
            return AppConstants.REQUEST_FAILED;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {

        Intent intent = new Intent(AppConstants.ACTION_DATA_FOCUS);
        intent.setPackage(context.getPackageName());
        intent.putExtra(AppConstants.RESPONSE_KEY, result);
        intent.putExtra(AppConstants.EXTRA_DATA_FOCUS, events);
        context.sendBroadcast(intent);
    }

    private int parseFocus(String json) {

        int code = -1;

        try{
            JSONObject jObj = new JSONObject(json);
            // A top-level array instead of an object, or an object without focus, throws
            // JSONException and returns -1 with no entries.
            JSONArray jFocusArray = jObj.getJSONArray("focus");

            for(int i=0; i<jFocusArray.length(); i++){
                JSONObject jDict = jFocusArray.getJSONObject(i);
                String jDescription = jDict.getString("descrizione");
                // The date and time keys are read with a trailing space. JSONObject matches keys
                // exactly, so the response must use these exact names or the parse stops here.
                String jDate = jDict.getString("data ");
                String jTime = jDict.getString("ora ");
                String jType = jDict.getString("tipoattivita");
                String jLesson = jDict.getString("lezione");
                String jPower = jDict.getString("potenza");

                String jPdf = null;
                if(AppUtils.hasNonNullValue(jDict, "pdf")){
                    String partialUrl = jDict.getString("pdf");
                    jPdf = "https://login.learning-portal.example" + partialUrl;
                }
                // Constructor slots with no focus counterpart get fixed values: an empty id, 0,
                // the text NULL and false. potenza fills the position that ActivityTask fills from
                // smartype.
                events.add(new Exercise("", jDescription, 0, jDate, jTime, jType, "NULL", jLesson, jPower, false, jPdf));
                // Index i is the entry just added, because the list starts empty and each pass
                // adds exactly one entry.
                events.get(i).setLastSeen(AppUtils2.parseDateToMillis(jDate));
            }

            code = 1;
        }catch(JSONException e){
            e.printStackTrace();
        }
        return code;
    }

}
