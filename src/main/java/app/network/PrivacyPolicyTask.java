/*
 * Downloads the legal texts in the background, extracts the privacy policy text and broadcasts it
 * inside the app. doInBackground fetches LEGALS_URL and parsePrivacy picks out one field.
 * onPostExecute sends the result on the main thread.
 */
package app.network;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyPolicyTask extends AsyncTask<Void, Void, String>

{
    Activity activity;
    /**
     * Built once in the constructor with the privacy action and filled in onPostExecute. Since an
     * AsyncTask runs once, each instance sends one broadcast.
     */
    Intent intent;

    public PrivacyPolicyTask(Activity activity)
    {
        intent = new Intent(AppConstants.ACTION_PRIVACY);
        this.activity = activity;
    }

    private String parsePrivacy(String response)
    {
        JSONObject jsonobject;


        try
        {

            jsonobject = new JSONObject(response);
            // Only the privacy_it field is read. A missing field or a malformed body gives an
            // empty string.
            return jsonobject.getString("privacy_it");

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "";

    }

    @Override         protected void onPreExecute()
    {


    }

    @Override         protected String doInBackground(Void... params)
    {
        HttpsURLConnection urlConnection = null;
        try
        {
            URL url = new URL(AppConstants.LEGALS_URL);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(AppConstants.TIMEOUT_MILLIS);
            urlConnection.setReadTimeout(AppConstants.TIMEOUT_MILLIS);
            urlConnection.setRequestMethod("GET");
            String a_response = AppUtils.readResponse(urlConnection);

            return parsePrivacy(a_response);

        }
        catch (Exception e)
        {
            Log.e("ERROR", e.getMessage(), e);
            // A failed request gives null, which is distinct from the empty string returned for a
            // bad body.
            return null;
        }


    }

    @Override         protected void onPostExecute(String result)
    {
        intent.setPackage(activity.getPackageName());
        intent.putExtra(AppConstants.EXTRA_PRIVACY, result);
        // The same string goes out under both keys, so receivers get the text, an empty string or
        // null from either one.
        intent.putExtra(AppConstants.RESPONSE_KEY, result);
        activity.sendBroadcast(intent);
    }


}
