/*
 * Asks the server to cancel one booking for a student at a center and broadcasts the outcome to
 * this app. doInBackground issues a GET to the unbook URL built from the student, center and
 * booking, then parseUnbooked maps the JSON reply to a status. onPostExecute puts that status
 * under RESPONSE_UNBOOK in an ACTION_ACT_BOOK broadcast limited to the app's package.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import app.model.Exercise;

import it.talrilin.app.common.ApiUrls;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbookedTask extends AsyncTask<Void, Void, Integer> {

    SharedPreferences prefs;

    Context context;
    String studentId;
    String center;

    Exercise booking;

    public UnbookedTask(Context ctx, String stud, String center, Exercise booking) {
        this.context = ctx;
        this.studentId = stud;
        this.center = center;
        this.booking = booking;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(Void... param) {
        // Preferences are loaded on the background thread each time the task runs.
        prefs = AppUtils.getPreferences(context);
        try {
            prefs.getString(AppConstants.SP_TOKEN_KEY, "");
            URL url = new URL(ApiUrls.unbookUrl(this.studentId, this.center, this.booking));
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setConnectTimeout(AppConstants.TIMEOUT_MILLIS);
            connection.setReadTimeout(AppConstants.TIMEOUT_MILLIS);
            connection.setRequestMethod("GET");

            String response = AppUtils.readResponse(connection);
            return parseUnbooked(response);
        } catch (final Exception e) {
            Log.e("ERROR", e.getMessage(), e);
        }
        // Network and other non-JSON failures return REQUEST_FAILED instead of -1, so receivers can
        // tell the two cases apart.
        return AppConstants.REQUEST_FAILED;
    }

    @Override
    protected void onPostExecute(Integer responseStatus) {
        Intent backIntent = new Intent(AppConstants.ACTION_ACT_BOOK);
        // Limits the broadcast to receivers in this app's package.
        backIntent.setPackage(context.getPackageName());
        backIntent.putExtra(AppConstants.RESPONSE_UNBOOK, responseStatus);
        context.sendBroadcast(backIntent);
    }

    private int parseUnbooked(String response) {
        // -1 covers a null body, a missing or null "unbooked" value, a false value and malformed
        // JSON; only a true value yields 1.
        int status = -1;
        try {
            if (response != null) {
                JSONObject obj = new JSONObject(response);

                if (AppUtils.hasNonNullValue(obj, "unbooked")) {
                    // getBoolean throws JSONException for a value it cannot read as a boolean,
                    // which also leaves -1.
                    if (obj.getBoolean("unbooked")) {
                        status = 1;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return status;
    }
}
