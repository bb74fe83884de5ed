/*
 * Fetches a user's progress figures in the background and broadcasts them inside the app with a
 * status code. parseScore overwrites the three string fields actual, actualLevel and ideal from
 * the JSON. onPostExecute sends whatever those fields hold. Each figure therefore falls back to
 * "0" when it is absent, non-numeric, or the request failed.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import it.talrilin.app.common.ApiUrls;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.FormatUtils;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreTask extends AsyncTask<Void, Void, Integer>

{
    private Context ctx;
    /**
     * Never changed, so a parsed body always reports 1.
     */
    private int resultCode = 1;
    /**
     * These defaults are what the broadcast carries after a failed request.
     */
    private String actualLevel = "0", actual = "0", ideal = "0";
    private String center;
    private String username;

    public ScoreTask(Context ctx, String username, String center)
    {
        this.ctx = ctx;
        this.username = username;
        this.center = center;
    }

    @Override         protected void onPreExecute()
    {

    }

    @Override         protected Integer doInBackground(Void... params)
    {
        HttpsURLConnection urlConnection = null;

        try
        {
            URL url = new URL(ApiUrls.progressUrl(username, center));
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(AppConstants.TIMEOUT_MILLIS);
            urlConnection.setReadTimeout(AppConstants.TIMEOUT_MILLIS);
            urlConnection.setRequestMethod("GET");
            String a_response = AppUtils.readResponse(urlConnection);
            return parseScore(a_response);
        }
        catch (Exception e)
        {
            Log.e("ERROR", e.getMessage(), e);
            return AppConstants.REQUEST_FAILED;
        }
    }

    @Override         protected void onPostExecute(Integer result)
    {
        Intent broadcastIntent = new Intent(AppConstants.ACTION_PROGRESS);
        broadcastIntent.setPackage(ctx.getPackageName());
        broadcastIntent.putExtra(AppConstants.RESPONSE_KEY, result);
        broadcastIntent.putExtra(AppConstants.EXTRA_ACTUAL, actual);
        broadcastIntent.putExtra(AppConstants.EXTRA_ACTUAL_LEVEL, actualLevel);
        broadcastIntent.putExtra(AppConstants.EXTRA_REAL_LEVEL, ideal);
        ctx.sendBroadcast(broadcastIntent);

    }

    private int parseScore(String response)
    {
        try
        {
            JSONObject object = new JSONObject(response);

            // Each key is optional; an absent key keeps the current value, which is "0" for a
            // fresh task.
            if (AppUtils.hasValue(object, "actual"))
                actual = object.getString("actual");
            if (AppUtils.hasValue(object, "actual_level"))
                actualLevel = object.getString("actual_level");
            if (AppUtils.hasValue(object, "ideal"))
                ideal = object.getString("ideal");

            // Values that FormatUtils.isNumeric rejects are reset to "0", so an ideal of "n/a"
            // goes out as "0" while "12" is kept.
            if (!FormatUtils.isNumeric(actual))
                actual = "0";

            if (!FormatUtils.isNumeric(actualLevel))
                actualLevel = "0";

            if (!FormatUtils.isNumeric(ideal))
                ideal = "0";

            return resultCode;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // A JSON error returns -1 and skips the numeric checks above.
        return -1;

    }

}
