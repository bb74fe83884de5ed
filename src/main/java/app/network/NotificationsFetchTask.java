/*
 * Fetches the feed at ApiUrls.getFeedbackUrl for a user and center in the background and keeps
 * only the items without a read time. parseNotifications fills messages, and onPostExecute
 * broadcasts the status code and the list to this app under ACTION_BANNERS on the main thread.
 * Each item carries the server's "style" value, or 0 when that value is absent.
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

public class NotificationsFetchTask extends AsyncTask<Void, Void, Integer> {

    private Context context;
    private String userId;
    private String center;
    private ArrayList<NotificationItem> messages = new ArrayList<>();

    public NotificationsFetchTask(Context context, String userId, String center) {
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

            // The response is parsed on the worker thread; only the code and the filled list reach
            // onPostExecute.
            String response = AppUtils.readResponse(client);
            return parseNotifications(response);
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage(), e);
            // Any failure reports REQUEST_FAILED with an empty list.
            return AppConstants.REQUEST_FAILED;
        }
    }

    @Override
    protected void onPostExecute(Integer count) {
        Intent intent = new Intent(AppConstants.ACTION_BANNERS);
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(context.getPackageName());
        intent.putExtra(AppConstants.RESPONSE_KEY, count);
        intent.putExtra(AppConstants.EXTRA_BANNERS, messages);
        context.sendBroadcast(intent);
    }

    private int parseNotifications(String response) {
        try {
            JSONArray array = new JSONArray(response);

            for (int i = 0; i < array.length(); i++) {
                // These are reset for each item, so a missing key leaves null (style 0) rather
                // than the previous item's value.
                String category = null;
                String img_url = null;
                String id_msg = null;
                String txt = null;
                int style = 0;

                JSONObject object = array.getJSONObject(i);
                if (AppUtils.hasNonNullValue(object, "category"))
                    category = object.getString("category");
                if (AppUtils.hasNonNullValue(object, "img_url"))
                    img_url = object.getString("img_url");
                String when_read = null;
                if (AppUtils.hasNonNullValue(object, "when_read"))
                    when_read = object.getString("when_read");
                if (AppUtils.hasNonNullValue(object, "id_msg"))
                    id_msg = object.getString("id_msg");
                if (AppUtils.hasNonNullValue(object, "txt"))
                    txt = object.getString("txt");
                if (AppUtils.hasNonNullValue(object, "style"))
                    style = object.getInt("style");

                // Unlike the other fields, date is read without a hasNonNullValue check, so an
                // item missing "date" throws and the parse returns -1, keeping the items added
                // before it.
                String date = AppUtils2.reformatDate(object.getString("date"));

                // A null or "null" category, in any case, becomes an empty string.
                if (category == null || category.toLowerCase().equals("null"))
                    category = "";
                // keep only notifications that have not been read
                if (when_read != null) {
                    // A string equal to "null" in any case is kept, and any other string is
                    // dropped. Items whose when_read stayed null are kept by the else branch,
                    // which builds the same item.
                    if (when_read.equalsIgnoreCase("null")) {
                        messages.add(new NotificationItem(
                                category,
                                img_url,
                                when_read,
                                id_msg,
                                "afTitle",
                                txt,
                                date,
                                category,
                                style));
                    }
                } else {
                    messages.add(new NotificationItem(
                            category,
                            img_url,
                            when_read,
                            id_msg,
                            "afTitle",
                            txt,
                            date,
                            category,
                            style));
                }
            }
            // Returns 1 on success or -1 on malformed JSON, while network failures give
            // REQUEST_FAILED.
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

}
