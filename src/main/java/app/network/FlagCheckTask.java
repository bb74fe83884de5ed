/*
 * Tells the server in the background that a message has been read. It then broadcasts inside the
 * app whether the server answered with the literal text true. doInBackground builds the URL from
 * the user, center and message id, and onPostExecute sends the boolean under RESPONSE_SET_READ.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import it.talrilin.app.common.ApiUrls;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class FlagCheckTask extends AsyncTask<Void, Void, Boolean>

{
    Context context;
    String messageId;
    String userId, center;

    public FlagCheckTask(Context context, String userId, String center, String messageId)
    {
        this.context = context;
        this.userId = userId;
        this.center = center;
        this.messageId = messageId;

    }

    @Override         protected void onPreExecute()
    {
    }

    @Override         protected Boolean doInBackground(Void... params)
    {
        HttpsURLConnection urlConnection = null;


        try
        {
            URL url = new URL(ApiUrls.setReadUrl(userId, center, messageId));
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(AppConstants.TIMEOUT_MILLIS);
            urlConnection.setReadTimeout(AppConstants.TIMEOUT_MILLIS);

            urlConnection.setRequestMethod("GET");
            String a_response = AppUtils.readResponse(urlConnection);

            return parseBoolean(a_response);
        }
        catch (Exception e)
        {
            Log.e("ERROR", e.getMessage(), e);
            // A failed request reports false, the same value as a refusal from the server, so
            // receivers cannot tell the two apart.
            return false;
        }


    }

    @Override         protected void onPostExecute(Boolean result)
    {
        Intent broadcastIntent = new Intent(AppConstants.ACTION_ACT_READ);
        broadcastIntent.setPackage(context.getPackageName());
        broadcastIntent.putExtra(AppConstants.RESPONSE_SET_READ, result);
        context.sendBroadcast(broadcastIntent);

    }

    private boolean parseBoolean(String response)
    {
        // The match is exact and case-sensitive: "true" gives true, while "True", "true " with a
        // trailing space, or a JSON object all give false.
        if (response.equals("true"))
        {
            return true;
        }
        return false;
    }
}
