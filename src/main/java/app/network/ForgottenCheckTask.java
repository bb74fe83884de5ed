/*
 * Requests the URL that ApiUrls.resetPassUrl builds from a token, reads the "forgotten" flag from
 * the JSON reply, and broadcasts a result code to this app under ACTION_FORGOTTEN_PASSWORD. The
 * code comes from parseForgotten on a completed request, or is REQUEST_FAILED when the request or
 * read throws.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import it.talrilin.app.common.ApiUrls;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;

public class ForgottenCheckTask extends AsyncTask<Void, Void, Integer> {

    private Context context;
    private String token;
    private int successCode;

    public ForgottenCheckTask(Context context, String token) {
        // Fixed at 1; parseForgotten returns it when the flag is true.
        this.successCode = 1;
        this.context = context;
        this.token = token;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            String resetPassUrl = ApiUrls.resetPassUrl(token);
            URL url = new URL(resetPassUrl);
            HttpsURLConnection client = (HttpsURLConnection) url.openConnection();
            client.setConnectTimeout(AppConstants.TIMEOUT_MILLIS);
            client.setReadTimeout(AppConstants.TIMEOUT_MILLIS);
            client.setRequestMethod("GET");

            // The response is parsed on the worker thread; only the integer code reaches
            // onPostExecute.
            String response = AppUtils.readResponse(client);
            return parseForgotten(response);
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage(), e);
            return AppConstants.REQUEST_FAILED;
        }
    }

    @Override
    protected void onPostExecute(Integer count) {
        Intent intent = new Intent(AppConstants.ACTION_FORGOTTEN_PASSWORD);
        intent.setPackage(context.getPackageName());
        intent.putExtra(AppConstants.RESPONSE_KEY, count);
        // The same code goes under both RESPONSE_KEY and EXTRA_FORGOTTEN_PASSWORD, so a receiver
        // can read it from either key.
        intent.putExtra(AppConstants.EXTRA_FORGOTTEN_PASSWORD, count);
        context.sendBroadcast(intent);
    }

    /**
     * This returns successCode (1) only when "forgotten" is true. False, a missing key, or bad
     * JSON all give -1, while network errors give REQUEST_FAILED.
     */
    private int parseForgotten(String response) {
        try {
            JSONObject object = new JSONObject(response);
            boolean forgotten = object.getBoolean("forgotten");
            if (forgotten) return successCode;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

}
