/*
 * Fetches a student's masterclasses for a center and turns each JSON array element into a
 * Masterclass with a date, title, description, result and link, all of them optional.
 * doInBackground fills the masterclasses field through parseMasterclasses. onPostExecute
 * broadcasts that list under the elements key with the result code, limited to the app's package.
 * Codes are 1 after a full parse, -1 on a JSON error and REQUEST_FAILED on other exceptions.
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

import app.model.Masterclass;
import it.talrilin.app.common.ApiUrls;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;

public class MasterclassTask extends AsyncTask<Void, Void, Integer> {

    private Context context;
    private String center;
    private String studentId;

    /**
     * Null until parseMasterclasses runs, so a failed request broadcasts a null list under
     * elements.
     */
    private ArrayList<Masterclass> masterclasses;

    public MasterclassTask(Context context, String studentId, String center){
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
            URL url = new URL(ApiUrls.masterclassUrl(studentId, center));
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(AppConstants.TIMEOUT_MILLIS);
            urlConnection.setReadTimeout(AppConstants.TIMEOUT_MILLIS);
            urlConnection.setRequestMethod("GET");
            String json = AppUtils.readResponse(urlConnection);
            result = parseMasterclasses(json);
        } catch(Exception e) {
            Log.e("ERROR", e.getMessage(), e);
            return AppConstants.REQUEST_FAILED;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The action is a string literal rather than an AppConstants entry, so receivers must
        // register for this exact string.
        Intent intent = new Intent("it.talrilin.app.ACTION_MASTERCLASS");
        intent.setPackage(context.getPackageName());
        intent.putExtra(AppConstants.RESPONSE_KEY, result);
        intent.putExtra("elements", masterclasses);
        context.sendBroadcast(intent);
    }

    private int parseMasterclasses(String json) {

        int code = -1;

        try{
            JSONArray jObjectsArray = new JSONArray(json);
            masterclasses = new ArrayList<>();
            int length = jObjectsArray.length();

            for(int i=0; i<length; i++){

                JSONObject jDict = jObjectsArray.getJSONObject(i);

                // An absent or null key leaves the matching Masterclass field null.
                String jDate = null;
                String jTitle = null;
                String jDesc = null;
                String jResult = null;
                String jLink = null;

                if(AppUtils.hasNonNullValue(jDict, "date")){
                    jDate = jDict.getString("date");
                }

                if(AppUtils.hasNonNullValue(jDict, "title")){
                    jTitle = jDict.getString("title");
                }

                if(AppUtils.hasNonNullValue(jDict, "desc")){
                    jDesc = jDict.getString("desc");
                }

                if(AppUtils.hasNonNullValue(jDict, "result")){
                    jResult = jDict.getString("result");
                }

                if(AppUtils.hasNonNullValue(jDict, "link")){
                    // Spaces are escaped before the host check, and other characters are left
                    // unchanged. For example, /docs/a b.pdf becomes /docs/a%20b.pdf and then gets
                    // the host in front.
                    jLink = jDict.getString("link").replaceAll(" ", "%20");
                    // relative links get the host prepended
                    if(!jLink.contains("https://login.learning-portal.exampl")){
                        jLink = "https://login.learning-portal.example"+jLink;
                    }
                }

                masterclasses.add(new Masterclass(jDate, jTitle, jDesc, jResult, jLink));
            }

            code = 1;
        }catch(JSONException e){
            e.printStackTrace();
        }
        return code;
    }

}
