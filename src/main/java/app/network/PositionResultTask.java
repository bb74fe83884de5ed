/*
 * Marks a feedback message as read in the background and broadcasts inside the app whether the
 * server confirmed it. The broadcast also carries the list position the caller supplied.
 * doInBackground calls the feedback read URL, and parseResult reads the boolean result key.
 * onPostExecute attaches the position unchanged, so the receiver can update the matching item.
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

import org.json.JSONException;
import org.json.JSONObject;

public class PositionResultTask extends AsyncTask<Void, Void, Boolean>

{
    Context context;
    String messageId;
    String userId, center;
    /**
     * Never used in the request; it is only echoed back in the broadcast.
     */
    private int position;

    public PositionResultTask(Context context, String userId, String center, String messageId, int position)
    {
        this.context = context;
        this.userId = userId;
        this.center = center;
        this.messageId = messageId;
        this.position = position;
    }

    @Override         protected void onPreExecute()
    {
    }

    @Override         protected Boolean doInBackground(Void... params)
    {
        HttpsURLConnection urlConnection = null;


        try
        {
            URL url = new URL(ApiUrls.feedbackReadUrl(userId, center, messageId));
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(AppConstants.TIMEOUT_MILLIS);
            urlConnection.setReadTimeout(AppConstants.TIMEOUT_MILLIS);

            urlConnection.setRequestMethod("GET");
            String a_response = AppUtils.readResponse(urlConnection);

            return parseResult(a_response);
        }
        catch (Exception e)
        {
            Log.e("ERROR", e.getMessage(), e);
            // A failed request reports false, the same as a refusal from the server.
            return false;
        }


    }

    @Override         protected void onPostExecute(Boolean result)
    {
        Intent broadcastIntent = new Intent(AppConstants.ACTION_ACT_READ_BANNER);
        broadcastIntent.setPackage(context.getPackageName());
        broadcastIntent.putExtra(AppConstants.RESPONSE_SET_READ_BANNER, result);
        broadcastIntent.putExtra("position", position);
        context.sendBroadcast(broadcastIntent);

    }

    private boolean parseResult(String response)
    {
        try
        {
            JSONObject object = new JSONObject(response);
            // A body that is not an object, or that lacks a usable result value, throws and gives
            // false.
            return object.getBoolean("result");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return false;
    }
}
