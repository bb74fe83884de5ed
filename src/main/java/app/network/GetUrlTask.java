/*
 * Sends one GET to the URL that ApiUrls.deactivatePushUrl builds from the user id and center, then
 * reads and discards the response. Nothing is returned or broadcast, and any exception is only
 * logged, so the caller never learns the outcome.
 */
package app.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import it.talrilin.app.common.ApiUrls;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;

public class GetUrlTask extends AsyncTask<Void, Void, Void> {

    private String userId;
    private String center;

    public GetUrlTask(Context context, String userId, String center) {
        this.userId = userId;
        this.center = center;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String deactivateUrl = ApiUrls.deactivatePushUrl(userId, center);
            URL url = new URL(deactivateUrl);
            HttpsURLConnection client = (HttpsURLConnection) url.openConnection();
            // Both timeouts use AppConstants.TIMEOUT_MILLIS, so a stalled server ends in a logged
            // exception rather than a task that never finishes.
            client.setConnectTimeout(AppConstants.TIMEOUT_MILLIS);
            client.setReadTimeout(AppConstants.TIMEOUT_MILLIS);
            client.setRequestMethod("GET");

            AppUtils.readResponse(client);
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage(), e);
        }
        return null;
    }
}
