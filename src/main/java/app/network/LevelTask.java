/*
 * Downloads the full list of levels and keeps, as Chapter objects, only those whose idlivello lies
 * between minLevel and maxLevel inclusive. The request carries no per-student parameters, so the
 * range passed to the constructor does all the filtering on the device. The kept Chapters are
 * broadcast to the app's package with a result code.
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

import app.model.Chapter;
import it.talrilin.app.common.ApiUrls;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;

public class LevelTask extends AsyncTask<Void, Void, Integer>{

    private Context context;
    /**
     * Created in the constructor, appended to by parseLevels and then sent by onPostExecute. It
     * stays empty if the request fails.
     */
    private ArrayList<Chapter> levels;

    private int minLevel;
    private int maxLevel;


    public LevelTask(Context context, String studentId, String center, int minLevel, int maxLevel){
        this.levels = new ArrayList<>();
        this.context = context;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(Void... params) {

        Integer result;
        try {
            URL url = new URL(ApiUrls.levelsUrl());
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(AppConstants.TIMEOUT_MILLIS);
            urlConnection.setReadTimeout(AppConstants.TIMEOUT_MILLIS);
            urlConnection.setRequestMethod("GET");
            String json = AppUtils.readResponse(urlConnection);
            result = parseLevels(json);
        } catch(Exception e) {
            Log.e("ERROR", e.getMessage(), e);
            return AppConstants.REQUEST_FAILED;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        Intent intent = new Intent(AppConstants.ACTION_LEVELS);
        intent.setPackage(context.getPackageName());
        intent.putExtra(AppConstants.RESPONSE_KEY, result);
        intent.putExtra(AppConstants.EXTRA_LEVELS, levels);
        context.sendBroadcast(intent);
    }

    private int parseLevels(String json) {
        int code = -1;

        try{
            JSONArray jObjectsArray = new JSONArray(json);

            // An entry without idlivello keeps the previous entry's id here, but is skipped below:
            // it has no id of its own to show.
            int lastId = 0;

            for(int i = 0; i< jObjectsArray.length(); i++){
                JSONObject jDict = jObjectsArray.getJSONObject(i);

                if(AppUtils.hasNonNullValue(jDict, "idlivello")){
                    lastId = jDict.getInt("idlivello");
                }

                // only keep levels inside the requested range
                if(AppUtils.hasNonNullValue(jDict, "idlivello") && lastId >= minLevel && lastId <= maxLevel){
                    // The id is read again as a String for Chapter. level_name, color and number
                    // are required on kept entries, so a missing one throws and the parse returns
                    // -1.
                    String jId = jDict.getString("idlivello");
                    String jName = jDict.getString("level_name");
                    String jColor = jDict.getString("color");
                    int jNumber = jDict.getInt("number");

                    levels.add(new Chapter(jId, jName, jColor, jNumber));
                }
            }

            code = 1;
        }catch(JSONException e){
            e.printStackTrace();
        }
        return code;
    }

}
