/*
 * Fetches a student's level range for a center and builds one Definition per JSON array element,
 * holding the minimum, current and maximum level names plus their ids. The three id fields are
 * instance state that parseLevelRange updates across elements. onPostExecute parses them into ints
 * for the separate minLev, actualLev and maxLev extras sent alongside the list. Result codes are 1
 * after a full parse, -1 on a JSON error and REQUEST_FAILED on other exceptions.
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

import app.model.Definition;
import it.talrilin.app.common.ApiUrls;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;

public class LevelRangeTask extends AsyncTask<Void, Void, Integer>{
    private Context context;
    private String center;
    private String minLevelId;
    private String currentLevelId;
    private String maxLevelId;
    private String studentId;

    ArrayList<Definition> levelRanges;

    public LevelRangeTask(Context context, String studentId, String center){
        // Ids start as "0" so onPostExecute can parse them even when the request fails or the
        // response has no id keys.
        this.minLevelId = "0";
        this.currentLevelId = "0";
        this.maxLevelId = "0";

        this.levelRanges = new ArrayList<>();
        this.context = context;
        this.studentId = studentId;
        this.center = center;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(Void... params) {

        Integer result;
        try {
            URL url = new URL(ApiUrls.lvlRangeUrl(studentId, center));
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(AppConstants.TIMEOUT_MILLIS);
            urlConnection.setReadTimeout(AppConstants.TIMEOUT_MILLIS);
            urlConnection.setRequestMethod("GET");
            String json = AppUtils.readResponse(urlConnection);
            result = parseLevelRange(json);
        } catch(Exception e) {
            Log.e("ERROR", e.getMessage(), e);
            return AppConstants.REQUEST_FAILED;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        Intent intent = new Intent(AppConstants.ACTION_LEVEL_RANGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(AppConstants.RESPONSE_KEY, result);
        intent.putExtra(AppConstants.EXTRA_LEVEL_RANGE, levelRanges);
        // Sent whatever the outcome. After a failure these are the values held before the error,
        // which start as "0".
        intent.putExtra("minLev", Integer.parseInt(minLevelId));
        intent.putExtra("actualLev", Integer.parseInt(currentLevelId));
        intent.putExtra("maxLev", Integer.parseInt(maxLevelId));
        context.sendBroadcast(intent);
    }

    private int parseLevelRange(String json){

        int code = -1;

        try{
            JSONArray jObjectsArray = new JSONArray(json);

            // The names are reset once per parse, not once per element. Like the ids, they carry
            // over to later elements that lack the key.
            String jMinLevel = "";
            String jCurrentLevel = "";
            String jMaxLevel = "";

            for(int i=0; i<jObjectsArray.length(); i++){
                JSONObject jDict = jObjectsArray.getJSONObject(i);

                if(AppUtils.hasNonNullValue(jDict, "livello_minimo")){

                    jMinLevel = jDict.getString("livello_minimo");
                }

                if(AppUtils.hasNonNullValue(jDict, "livello_attuale")){

                    jCurrentLevel = jDict.getString("livello_attuale");
                }

                if(AppUtils.hasNonNullValue(jDict, "livello_massimo")){

                    jMaxLevel = jDict.getString("livello_massimo");
                }


                // The ids are fields, not loop locals, so an element missing an id key reuses the
                // value from an earlier element. For example, if element 0 has id_minimo 3 and
                // element 1 lacks it, both Definitions get 3.
                if(AppUtils.hasNonNullValue(jDict, "id_minimo")){

                    minLevelId = jDict.getString("id_minimo");
                }

                if(AppUtils.hasNonNullValue(jDict, "id_attuale")){

                    currentLevelId = jDict.getString("id_attuale");
                }

                if(AppUtils.hasNonNullValue(jDict, "id_finale")){

                    maxLevelId = jDict.getString("id_finale");
                }

                // fall back to "0" so the ids can be parsed as integers later
                if(!AppUtils2.isValidText(minLevelId)){
                    minLevelId = "0";
                }

                if(!AppUtils2.isValidText(currentLevelId)){
                    currentLevelId = "0";
                }

                if(!AppUtils2.isValidText(maxLevelId)){
                    maxLevelId = "0";
                }

                levelRanges.add(new Definition(jMinLevel, jCurrentLevel, jMaxLevel, minLevelId, currentLevelId, maxLevelId));
            }

            code = 1;
        }catch(JSONException e){
            e.printStackTrace();
        }
        return code;
    }

}
