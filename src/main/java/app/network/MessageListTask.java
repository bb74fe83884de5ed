/*
 * Downloads a user's message list in the background, turns each JSON entry into a Message and
 * broadcasts the list with a status code inside the app's package. doInBackground performs the GET
 * request and calls parseMessages, which fills the messages field. onPostExecute then sends that
 * same list. This relies on AsyncTask running onPostExecute only after doInBackground has
 * returned.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import app.model.Message;
import it.talrilin.app.common.ApiUrls;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.FormatUtils;

import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the user's messages and broadcasts them with a status: 1 when parsed, -1 when the body
 * is not a valid message array, REQUEST_FAILED when the request itself fails.
 */
public class MessageListTask extends AsyncTask<Void, Void, Integer>

{
    private Context ctx;
    private String center;
    /**
     * Written only by parseMessages and read by onPostExecute. It starts empty, so a failed
     * request broadcasts an empty list.
     */
    private ArrayList<Message> messages;
    private int userId ;
    public MessageListTask(Context ctx, int userId, String center)
    {
        messages=new ArrayList<Message>();
        this.ctx=ctx;
        this.userId=userId;
        this.center=center;
    }
    @Override         protected void onPreExecute()
    {

    }

    @Override         protected Integer doInBackground(Void... params)
    {
        HttpsURLConnection urlConnection = null;
        try
        {
            // The user id goes into the URL as its decimal text, so 3 becomes "3".
            URL url = new URL(ApiUrls.getMsgUrl(""+userId,center));
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(AppConstants.TIMEOUT_MILLIS);
            urlConnection.setReadTimeout(AppConstants.TIMEOUT_MILLIS);

            urlConnection.setRequestMethod("GET");
            String a_response = AppUtils.readResponse(urlConnection);

            return parseMessages(a_response);
        }
        catch (Exception e)
        {
            Log.e("ERROR", e.getMessage(), e);
            return AppConstants.REQUEST_FAILED;
        }
    }

    @Override         protected void onPostExecute(Integer result)
    {
        Intent broadcastIntent = new Intent(AppConstants.ACTION_MESSAGES);
        broadcastIntent.setPackage(ctx.getPackageName());
        broadcastIntent.putExtra(AppConstants.EXTRA_MESSAGE, messages);
        broadcastIntent.putExtra(AppConstants.RESPONSE_KEY, result);
        ctx.sendBroadcast(broadcastIntent);

    }

    private int parseMessages(String response)
    {

        try {
            // The body must be a top-level JSON array. An object or plain text throws at once and
            // yields -1.
            JSONArray array =  new JSONArray(response);
            for(int i=0;i<array.length();i++)
            {
                JSONObject object = array.getJSONObject(i);

                int id = object.getInt("id");
                String message = object.getString("msg");
                String sender=object.getString("sender");
                String date=object.getString("date");
                // The raw server date is replaced by its FormatUtils.formatDate form before it is
                // stored.
                date= FormatUtils.formatDate(date);
                // Only the number 1 means read; 0 or any other integer gives an unread message.
                boolean read= object.getInt("is_read")==1?true:false;
                // Entries are added as they are parsed. If a later entry lacks a key, the earlier
                // ones stay in the list and are broadcast with -1.
                messages.add(new Message(id,message,sender,date,read));
            }

            return 1;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;

    }

}
