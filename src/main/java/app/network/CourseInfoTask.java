/*
 * Fetches a user's profile in the background, stores the course name, first name and end date in
 * UserDatabase and any country code in shared preferences, then broadcasts a status code inside
 * the app's own package. doInBackground runs the GET request and hands the body to parseCourse,
 * which does all of the storing. onPostExecute then sends the result on the main thread. Any
 * exception from the request, or any non-JSON exception from the database write, becomes
 * REQUEST_FAILED.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import app.userdb.UserDatabase;
import it.talrilin.app.common.ApiUrls;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseInfoTask extends AsyncTask<Void, Void, Integer>
{
    private Context ctx;
    private String center;
    private String username;

    public CourseInfoTask(Context ctx, String username, String center)
    {
        this.ctx = ctx;
        this.username = username;
        this.center = center;
    }

    @Override         protected Integer doInBackground(Void... params)
    {
        HttpsURLConnection urlConnection = null;
        try
        {
            URL url = new URL(ApiUrls.getProfileUrl(username, center));
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(AppConstants.TIMEOUT_MILLIS);
            urlConnection.setReadTimeout(AppConstants.TIMEOUT_MILLIS);
            urlConnection.setRequestMethod("GET");
            // The whole body is read before parsing. A timeout from either limit set above throws
            // and lands in the catch below.
            String a_response = AppUtils.readResponse(urlConnection);


            return parseCourse(a_response);
        }
        catch (Exception e)
        {
            Log.e("ERROR", e.getMessage(), e);
            return AppConstants.REQUEST_FAILED;
        }
    }

    @Override         protected void onPostExecute(Integer result)
    {
        // The package restriction limits delivery to receivers in this app.
        Intent broadcastIntent = new Intent(AppConstants.ACTION_PROFILE);
        broadcastIntent.setPackage(ctx.getPackageName());
        broadcastIntent.putExtra(AppConstants.RESPONSE_KEY, result);
        ctx.sendBroadcast(broadcastIntent);


    }

    /**
     * Success returns LOGIN_SUCCESS rather than 1; JSON errors give -1, and request failures give
     * REQUEST_FAILED.
     */
    private int parseCourse(String response)
    {

        try
        {
            JSONObject object = new JSONObject(response);
            UserDatabase db = new UserDatabase(ctx);

            // All three keys are read before anything is written, so a missing one throws here and
            // nothing is stored.
            String courseName = object.getString("nometipocorso");
            String firstname = object.getString("nomestudente");
            String enddate = object.getString("enddate");

            if (AppUtils.hasValue(object, "country"))
            {
                String countryCode = object.getString("country");
                // The country is saved before the user row. If updateUser then throws a non-JSON
                // exception, the preference stays written and doInBackground reports
                // REQUEST_FAILED.
                SharedPreferences.Editor edit = AppUtils.getEditor(ctx);
                edit.putString("country", countryCode);
                edit.commit();
            }

            db.updateUser(username, firstname, courseName, enddate);
            return AppConstants.LOGIN_SUCCESS;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return -1;
    }
}
