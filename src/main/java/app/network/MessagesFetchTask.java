/*
 * Fetches the feed at ApiUrls.getFeedbackUrl for a user and center in the background, keeps only
 * the items that have a read time, and broadcasts them as NotificationItem objects, with a status
 * code, to this app under ACTION_ARCHIVES. doInBackground fills the messages list through
 * parseMessages, and onPostExecute sends it on the main thread once the task ends. Each kept item
 * gets the literal title "afTitle" and style 1.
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

import app.model.NotificationItem;

import it.talrilin.app.common.ApiUrls;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;

public class MessagesFetchTask extends AsyncTask<Void, Void, Integer> {

    private Context context;
    private String userId;
    private String center;
    private ArrayList<NotificationItem> messages = new ArrayList<>();

    public MessagesFetchTask(Context context, String userId, String center) {
        this.context = context;
        this.userId = userId;
        this.center = center;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            String feedbackUrl = ApiUrls.getFeedbackUrl(userId, center);
            URL url = new URL(feedbackUrl);
            HttpsURLConnection client = (HttpsURLConnection) url.openConnection();
            client.setConnectTimeout(AppConstants.TIMEOUT_MILLIS);
            client.setReadTimeout(AppConstants.TIMEOUT_MILLIS);
            client.setRequestMethod("GET");

            String response = AppUtils.readResponse(client);
            return parseMessages(response);
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage(), e);
            // Any failure reports REQUEST_FAILED with an empty list.
            return AppConstants.REQUEST_FAILED;
        }
    }

    @Override
    protected void onPostExecute(Integer count) {
        Intent intent = new Intent(AppConstants.ACTION_ARCHIVES);
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(context.getPackageName());
        intent.putExtra(AppConstants.RESPONSE_KEY, count);
        intent.putExtra(AppConstants.EXTRA_ARCHIVE, messages);
        context.sendBroadcast(intent);
    }

    private int parseMessages(String response) {
        try {

            JSONArray array = new JSONArray(response);

            for (int i = 0; i < array.length(); i++) {

                // These are reset for each item, so a key missing from one item gives null instead
                // of the previous item's value.
                String category = null;
                String img_url = null;
                String when_read = null;
                String id_msg = null;
                String txt = null;
                String date = null;

                JSONObject object = array.getJSONObject(i);

                // Each optional key is read only when hasNonNullValue allows it, so an absent key
                // leaves null instead of throwing.
                if (AppUtils.hasNonNullValue(object, "category"))
                    category = object.getString("category");
                if (AppUtils.hasNonNullValue(object, "img_url"))
                    img_url = object.getString("img_url");
                if (AppUtils.hasNonNullValue(object, "when_read"))
                    when_read = object.getString("when_read");
                if (AppUtils.hasNonNullValue(object, "id_msg"))
                    id_msg = object.getString("id_msg");
                if (AppUtils.hasNonNullValue(object, "txt"))
                    txt = object.getString("txt");
                if (AppUtils.hasNonNullValue(object, "date")) {
                    // The date is reformatted with the month name only when present; otherwise it
                    // stays null.
                    date = AppUtils2.formatDateWithMonthName(object.getString("date"));
                }
                // A null or "null" category, in any case, becomes an empty string.
                if (category == null || category.toLowerCase().equals("null"))
                    category = "";

                // keep only messages that have been read
                if (when_read != null && !when_read.equalsIgnoreCase("null")) {
                    // Example: a when_read of "NULL", or none at all, drops the item, while any
                    // other string keeps it. The category fills both the first and the eighth
                    // argument.
                    NotificationItem message = new NotificationItem(
                            category,
                            img_url,
                            when_read,
                            id_msg,
                            "afTitle",
                            txt,
                            date,
                            category,
                            1);
                    messages.add(message);
                }
            }
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 1;
    }

}
