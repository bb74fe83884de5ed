/*
 * Downloads a student's card list for a center and converts each JSON element into a Topic. Any
 * embedded Base64 image is written to app-private storage. The outcome is reported through
 * LocalBroadcastManager. doInBackground builds the list via parseCards, which also publishes it to
 * the ListHolder singleton, and onPostExecute sends the same cards field. The result code is 1
 * after a full parse, -1 on malformed JSON and REQUEST_FAILED on other exceptions. Because the
 * broadcast is local, receivers must register through LocalBroadcastManager rather than through
 * the Context.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.Topic;
import it.talrilin.app.common.ApiUrls;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.ListHolder;

public class CardListTask extends AsyncTask<Void, Void, Integer> {

    private Context context;
    private int studentId;
    private String center;

    /**
     * Stays null until parseCards creates it, so a network failure broadcasts a null list. A JSON
     * error midway broadcasts the cards built before the error.
     */
    private ArrayList<Topic> cards;

    public CardListTask(Context context, int studentId, String center){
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
            URL url = new URL(ApiUrls.podcastUrl(studentId+"", center));
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(AppConstants.TIMEOUT_MILLIS);
            urlConnection.setReadTimeout(AppConstants.TIMEOUT_MILLIS);
            urlConnection.setRequestMethod("GET");
            String json = AppUtils.readResponse(urlConnection);
            result = parseCards(json);
        } catch(Exception e) {
            Log.e("ERROR", e.getMessage(), e);
            return AppConstants.REQUEST_FAILED;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {

        Intent intent = new Intent(AppConstants.ACTION_DATA_RADIO);
        intent.putExtra(AppConstants.RESPONSE_KEY, result);
        intent.putExtra(AppConstants.EXTRA_DATA_RADIO, cards);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private int parseCards(String json) {
        int code = -1;

        try{
            JSONArray jObjectsArray = new JSONArray(json);
            cards = new ArrayList<>();
            int size = jObjectsArray.length();

            for(int i=0; i<size; i++){

                JSONObject jDict = jObjectsArray.getJSONObject(i);

                // Every field is optional. A key that is absent or holds JSON null leaves that
                // Topic field null.
                String pcId = null;
                String title = null;
                String audioName = null;
                String pdfName = null;
                String img = null;
                String levelRange = null;
                String color = null;

                if(AppUtils.hasNonNullValue(jDict, "pc_id")){
                    pcId = jDict.getString("pc_id");
                }

                if(AppUtils.hasNonNullValue(jDict, "pc_title")){
                    title = jDict.getString("pc_title").trim();
                }

                if(AppUtils.hasNonNullValue(jDict, "pc_audio")){
                    audioName = jDict.getString("pc_audio");
                }

                if(AppUtils.hasNonNullValue(jDict, "pc_pdf")){
                    pdfName = jDict.getString("pc_pdf");
                }

                if(AppUtils.hasNonNullValue(jDict, "pc_crop")){
                    String base64 = jDict.getString("pc_crop");
                    // pc_id is read in an earlier block, so the file name is known by this point.
                    // Cards sharing an id write to the same file, and MODE_PRIVATE replaces an
                    // existing file's contents.
                    img = saveImage(pcId, base64);
                }

                if(AppUtils.hasNonNullValue(jDict, "pc_lvlrange")){
                    levelRange = jDict.getString("pc_lvlrange").trim();
                }

                if(AppUtils.hasNonNullValue(jDict, "pc_color")){
                    color = jDict.getString("pc_color");
                }

                cards.add(new Topic(pcId, title, audioName, pdfName, img, levelRange, color));
            }

            // Runs after the loop and before code is set to 1, so ListHolder is never updated from
            // a parse that threw.
            ListHolder.getInstance().setItems(cards);

            code = 1;
        }catch(JSONException e){
            e.printStackTrace();
        }
        return code;
    }


    // Decodes the Base64 image, stores it as <name>.jpg in the app's files and returns its file URI
    public String saveImage(String name, String string64) {
        if (string64 != null){
            try {
                String file_name = name + ".jpg";

                FileOutputStream outputStream;
                outputStream = context.openFileOutput(file_name, Context.MODE_PRIVATE);
                // An invalid Base64 string makes decode throw IllegalArgumentException. The catch
                // turns that into a null return, so the Topic gets no image.
                byte[] decodedString = Base64.decode(string64, Base64.DEFAULT);

                outputStream.write(decodedString);
                outputStream.flush();
                outputStream.close();
                // Rebuilds the path openFileOutput wrote to, since files opened that way live in
                // getFilesDir.
                File imageFile = new File(context.getFilesDir(), file_name);

                // Returned as a file URI string. For id 12, the URI ends in /12.jpg.
                return Uri.fromFile(imageFile).toString();
            } catch (Exception e) {
                Log.d("Error", "Error");
                return null;
            }
        } else{
            return null;
        }
    }

}
