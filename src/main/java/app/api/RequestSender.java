package app.api;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import it.talrilin.app.common.ApiUrls;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;

/**
 * Sends one API request and returns the JSON object reply as a map. The request is a GET to
 * ApiUrls.baseUrl + action, with the values as URL-encoded query parameters, and it runs in the
 * caller's thread, so call it from a background thread.
 */
public class RequestSender {

    /**
     * The reply's keys map to their values, JSON null to null. When the server answers with an
     * error status, the map holds only "result" = that status. When there is no network, the
     * request fails or the reply is not a JSON object, the map is empty.
     * requestCode, async, cached and authenticated are not used: every request runs in the
     * caller's thread, uncached, with no credentials beyond its parameters.
     */
    public static Map<String, Object> send(Context context, String action, ContentValues values, int requestCode,
                                           boolean async, boolean cached, boolean authenticated) {
        Map<String, Object> response = new HashMap<>();
        if (!AppUtils.isNetworkAvailable(context)) {
            return response;
        }

        try {
            URL url = new URL(ApiUrls.appendDebugFlag(ApiUrls.baseUrl + action + "?" + buildQuery(values), false));
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setConnectTimeout(AppConstants.TIMEOUT_MILLIS);
            connection.setReadTimeout(AppConstants.TIMEOUT_MILLIS);
            connection.setRequestMethod("GET");

            int status = connection.getResponseCode();
            String body = AppUtils.readResponse(connection);
            if (body == null) {
                response.put("result", status);
                return response;
            }

            JSONObject object = new JSONObject(body);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                response.put(key, object.isNull(key) ? null : object.get(key));
            }
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage(), e);
        }
        return response;
    }

    private static String buildQuery(ContentValues values) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (String key : values.keySet()) {
            if (query.length() > 0) {
                query.append("&");
            }
            Object value = values.get(key);
            query.append(URLEncoder.encode(key, "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
        }
        return query.toString();
    }
}
