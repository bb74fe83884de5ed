/*
 * Fetches a student's school-year data and broadcasts it as a Quiz. doInBackground GETs the teens
 * URL for the student and center and passes the body to parseYear, which builds the year field.
 * onPostExecute sends that field under "teen_data" together with the status. year stays null
 * whenever parsing fails, so receivers should check the status before using it.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import app.model.Question;
import app.model.Quiz;

import it.talrilin.app.common.ApiUrls;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;

import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YearTask extends AsyncTask<Void, Void, Integer> {
    private Context context;
    private String center, studentId;
    private Quiz year;

    public YearTask(Context ctx, String stud, String center) {
        this.context = ctx;
        this.studentId = stud;
        this.center = center;
    }

    @Override
    protected Integer doInBackground(Void... param) {
        try {
            URL url = new URL(ApiUrls.teensUrl(this.studentId, this.center));
            HttpsURLConnection client = (HttpsURLConnection) url.openConnection();
            client.setConnectTimeout(AppConstants.TIMEOUT_MILLIS);
            client.setReadTimeout(AppConstants.TIMEOUT_MILLIS);
            client.setRequestMethod("GET");

            String response = AppUtils.readResponse(client);
            return parseYear(response);
        } catch (final Exception e) {
            Log.e("ERROR", e.getMessage(), e);
        }
        // Non-JSON failures such as network errors return REQUEST_FAILED, while malformed JSON
        // returns -1.
        return AppConstants.REQUEST_FAILED;
    }

    @Override
    protected void onPostExecute(Integer status) {
        // The action is given as a literal string, so receivers must register for exactly this
        // text.
        Intent intent = new Intent("it.talrilin.app.ACTION_YEAR");
        intent.setPackage(context.getPackageName());
        intent.putExtra("teen_data", year);
        intent.putExtra(AppConstants.RESPONSE_KEY, status);
        context.sendBroadcast(intent);
    }

    /**
     * Needs a "year" object, a "modules" array and an integer "activetab" at the top level; any of
     * them missing or of the wrong type throws JSONException and returns -1.
     */
    private int parseYear(String response) {
        try {
            JSONObject obj = new JSONObject(response);

            JSONObject node = obj.getJSONObject("year");
            JSONArray arr = obj.getJSONArray("modules");
            int activeTab = obj.getInt("activetab");

            String id = node.getString("ty_id");
            String color = node.getString("ty_color");

            ArrayList<Question> modules = new ArrayList<>();

            // One Question per module, in server order, built from tm_id and tm_name.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject schObj = arr.getJSONObject(i);

                String gid = schObj.getString("tm_id");
                String name = schObj.getString("tm_name");

                modules.add(new Question(gid, name));
            }

            // Built only after every module has parsed, so year is either complete or left null.
            year = new Quiz(activeTab, id, modules, color);

        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
        return 1;
    }
}
