/*
 * Downloads the extra contents for one level on a background thread, parses the JSON array into
 * Dialogue objects, and then broadcasts a status code and the list to this app under
 * AppConstants.ACTION_EXTRAS on the main thread. The status is 1 on success, -1 when parsing
 * fails, and REQUEST_FAILED when any other exception is thrown during the request.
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

import app.model.Dialogue;

import it.talrilin.app.common.ApiUrls;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;

public class ElementsFetchTask extends AsyncTask<Void, Void, Integer> {

    private Context context;
    private int levelId;
    private ArrayList<Dialogue> elements = new ArrayList<>();

    public ElementsFetchTask(Context context, int levelId) {
        this.context = context;
        this.levelId = levelId;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            // The level id becomes a string by concatenation before ApiUrls builds the URL.
            String extrasUrl = ApiUrls.extraContentsUrl("" + levelId);
            URL url = new URL(extrasUrl);
            HttpsURLConnection client = (HttpsURLConnection) url.openConnection();
            client.setConnectTimeout(AppConstants.TIMEOUT_MILLIS);
            client.setReadTimeout(AppConstants.TIMEOUT_MILLIS);
            client.setRequestMethod("GET");

            String response = AppUtils.readResponse(client);
            return parseElements(response);
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage(), e);
            // Any network or read failure reports REQUEST_FAILED.
            return AppConstants.REQUEST_FAILED;
        }
    }

    @Override
    protected void onPostExecute(Integer count) {
        Intent intent = new Intent(AppConstants.ACTION_EXTRAS);
        // setPackage keeps the broadcast within this app. The list is sent in every case, so after
        // a failure it may be empty or only partly filled.
        intent.setPackage(context.getPackageName());
        intent.putExtra(AppConstants.RESPONSE_KEY, count);
        intent.putExtra(AppConstants.EXTRA_EXTRAS, elements);
        context.sendBroadcast(intent);
    }

    private int parseElements(String response) {
        try {
            // Every item needs all six keys, and the keys are case-sensitive ("Title" and
            // "Description" are capitalized). A missing key throws JSONException, which returns -1
            // and leaves the items added so far in elements.
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {

                JSONObject object = array.getJSONObject(i);
                String view = object.getString("view");
                String url = object.getString("url");
                String title = object.getString("Title");
                String prompt = object.getString("Description");
                String type = object.getString("category");
                String color = object.getString("color");

                elements.add(new Dialogue(view, url, title, prompt, type, color));
            }
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

}
