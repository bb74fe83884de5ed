/*
 * Loads a student's module route in the background and broadcasts it inside the app as a list of
 * Course objects. Each Course holds its activity choices and its digital activities.
 * doInBackground fetches the route for the given module id, parseModules fills the modules field,
 * and onPostExecute sends that list with the status and the module id. Parsing runs in two stages:
 * first the outer object and its route array, then each course with its two inner arrays.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import app.model.Choice;
import app.model.Course;
import app.model.DigitalActivity;
import it.talrilin.app.common.ApiUrls;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;

import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleListTask extends AsyncTask<Void, Void, Integer>

{
    private Context ctx;
    /**
     * Written only by parseModules and read by onPostExecute. It starts empty, so a failed request
     * broadcasts an empty list.
     */
    private ArrayList<Course> modules;
    private String moduleId;
    private String center;
    private String studentId;

    /**
     * The second and third arguments are the student id and the center, in that order, matching
     * teensModuleUrl.
     */
    public ModuleListTask(Context ctx, String studentId, String center, String moduleId)
    {
        modules = new ArrayList<Course>();
        this.studentId = studentId;
        this.center = center;
        this.moduleId = moduleId;
        this.ctx = ctx;
    }

    /**
     * The result is 1 when parsed, -1 for malformed JSON, and REQUEST_FAILED when the request
     * fails.
     */
    @Override         protected Integer doInBackground(Void... params)
    {
        HttpsURLConnection urlConnection = null;
        try
        {
            URL url = new URL(ApiUrls.teensModuleUrl(studentId, center, moduleId));
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(AppConstants.TIMEOUT_MILLIS);
            urlConnection.setReadTimeout(AppConstants.TIMEOUT_MILLIS);

            urlConnection.setRequestMethod("GET");
            String a_response = AppUtils.readResponse(urlConnection);

            return parseModules(a_response);
        }
        catch (Exception e)
        {
            Log.e("ERROR", e.getMessage(), e);
            return AppConstants.REQUEST_FAILED;
        }
    }

    @Override         protected void onPostExecute(Integer result)
    {
        // The action and the module_elements and module_id keys are written as literal strings, so
        // receivers must filter and read with exactly the same text.
        Intent intent = new Intent("it.talrilin.app.ACTION_MODULE");
        intent.setPackage(ctx.getPackageName());
        intent.putExtra(AppConstants.RESPONSE_KEY, result);
        intent.putExtra("module_elements", modules);
        intent.putExtra("module_id", moduleId);
        ctx.sendBroadcast(intent);

    }

    private int parseModules(String response)
    {
        JSONObject jsonobject;
        JSONArray array;

        try
        {

            JSONObject object = new JSONObject(response);
            // A body that is not an object, or that has no route array, returns -1 before any
            // course is built.
            array = object.getJSONArray("route");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return -1;
        }
        try
        {
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject course_object = array.getJSONObject(i);

                String name = course_object.getString("name");
                String num = course_object.getString("number");
                ArrayList<Choice> choices = new ArrayList<>();
                ArrayList<DigitalActivity> digitals = new ArrayList<>();
                // Each course needs both an activities array and a digitals array; a missing one
                // throws and ends parsing with -1.
                JSONArray music = course_object.getJSONArray("activities");
                JSONArray chords = course_object.getJSONArray("digitals");
                for (int x = 0; x < music.length(); x++)
                {
                    jsonobject = music.getJSONObject(x);
                    String link = null;

                    if (AppUtils.hasValue(jsonobject, "link"))
                    {
                        link = jsonobject.getString("link");

                        // Spaces are encoded for use in a URL, so "/docs/unit 1.pdf" becomes
                        // "/docs/unit%201.pdf" before the host check below.
                        link = link.replaceAll(" ", "%20");

                        // relative links get the portal host prepended
                        if (!link.contains("https://portal.exampl"))
                        {
                            link = "https://portal.example" + link;
                        }
                    }
                    // An absent link stays null. Title, status, date and result are required and
                    // throw if absent.
                    choices.add(new Choice(jsonobject.getString("title"), jsonobject.getInt("status"), jsonobject.getString("date"), jsonobject.getString("result"), link));
                }
                for (int x = 0; x < chords.length(); x++)
                {
                    jsonobject = chords.getJSONObject(x);

                    // Digital labels count from zero, so the first entry is named "Digital 0" and
                    // the third "Digital 2".
                    digitals.add(new DigitalActivity("Digital " + x, jsonobject.getString("link"), jsonobject.getString("score"), jsonobject.getString("date")));
                }
                Course m = new Course(num, name, choices, digitals);

                // Courses are appended one at a time. On a later parse error, the ones already
                // added stay in the list and are broadcast alongside -1.
                modules.add(m);
            }
        }
        catch (JSONException e)
        {
            return -1;
        }
        return 1;
    }

}
