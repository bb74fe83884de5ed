/*
 * Retrieves a user's push notifications in the background and converts each JSON entry into a
 * PushNotification. The list and a status code are then handed to BroadcastHelper for delivery.
 * doInBackground fetches the data and calls parseNotifications, which creates and fills the
 * notifications field. onPostExecute reads that field once parsing has finished.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import app.helpers.BroadcastHelper;
import app.model.PushNotification;
import it.talrilin.app.common.ApiUrls;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;

import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a user's notifications and broadcasts them with 1, -1, or REQUEST_FAILED, like the other
 * list tasks.
 */
public class NotificationListTask extends AsyncTask<Void, Void, Integer>

{
    private Context ctx;
    /**
     * Stays null until parseNotifications reaches a valid array. A failed request or a non-array
     * body therefore broadcasts a null list.
     */
    private ArrayList<PushNotification> notifications;
    private String center;
    private String userId;

    public NotificationListTask(Context ctx, String userId, String center)
    {
        this.ctx = ctx;
        this.userId = userId;
        this.center = center;
    }

    @Override         protected Integer doInBackground(Void... params)
    {
        HttpsURLConnection urlConnection = null;
        try
        {
            URL url = new URL(ApiUrls.getPushUrl(userId, center));
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(AppConstants.TIMEOUT_MILLIS);
            urlConnection.setReadTimeout(AppConstants.TIMEOUT_MILLIS);

            urlConnection.setRequestMethod("GET");
            String a_response = AppUtils.readResponse(urlConnection);

            return parseNotifications(a_response);
        }
        catch (Exception e)
        {
            Log.e("ERROR", e.getMessage(), e);
            return AppConstants.REQUEST_FAILED;
        }
    }

    @Override         protected void onPostExecute(Integer result)
    {
        Intent broadcastIntent = new Intent(AppConstants.ACTION_NOTIFICATION);
        broadcastIntent.putExtra(AppConstants.EXTRA_NOTIFICATION, notifications);
        broadcastIntent.putExtra(AppConstants.RESPONSE_KEY, result);
        // Unlike the other tasks, this does not set the package itself; delivery is left to
        // BroadcastHelper.
        BroadcastHelper.sendBroadcast(ctx, broadcastIntent);
    }

    private int parseNotifications(String response)
    {

        try
        {
            JSONArray array = new JSONArray(response);
            // The list is created only after the body parses as an array, then filled entry by
            // entry. On a later error, the entries already added remain and go out with -1.
            notifications = new ArrayList<PushNotification>();
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject _notification = array.getJSONObject(i);

                // Every field is optional: a key for which hasValue is false gives null. An entry
                // with only txt becomes a notification with a null category, date and id.
                String category = AppUtils.hasValue(_notification, "category") ? _notification.getString("category") : null;
                String date = AppUtils.hasValue(_notification, "date") ? _notification.getString("date") : null;
                String id_msg = AppUtils.hasValue(_notification, "id_msg") ? _notification.getString("id_msg") : null;
                String text = AppUtils.hasValue(_notification, "txt") ? _notification.getString("txt") : null;


                // The constructor takes the text before the message id, the reverse of the order
                // in which those keys are read above.
                PushNotification n = new PushNotification(category, date, text, id_msg);

                notifications.add(n);
            }
            return 1;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return -1;
    }

}
