/*
 * Signs a user in, either as a first login with username and password or as a relogin for a user
 * whose token is already saved, and broadcasts the outcome within the app. doInBackground loads
 * preferences and, for a relogin, the saved token, then posts the password and passes the response
 * to parseLogin, which reads those same fields. A first login stores the new User in UserDatabase
 * and saves the token, student code and several settings in SharedPreferences. A relogin instead
 * updates the stored user's course type. onPostExecute attaches the User only when the result is
 * LOGIN_SUCCESS.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.User;
import app.userdb.UserDatabase;
import it.talrilin.app.common.ApiUrls;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;

public class LoginTask extends AsyncTask<Void, Void, Integer> {
    private Context context;
    private String username;
    private String password;
    /**
     * True selects the relogin path in both doInBackground and parseLogin, so the URL chosen and
     * the response shape expected always match.
     */
    private boolean authenticated;
    /**
     * Set only on the relogin path in doInBackground, and read again by parseLogin to look up the
     * stored user.
     */
    private String token;
    /**
     * Assigned only on the success branches of parseLogin. onPostExecute puts it in the Intent.
     */
    private User student;
    private SharedPreferences prefs;

    public LoginTask(Context context, String username, String password, boolean authenticated){
        this.context = context;
        this.username = username;
        this.password = password;
        this.authenticated = authenticated;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Loaded here, before parseLogin runs, because the first-login branch writes through
        // prefs.edit().
        prefs = AppUtils.getPreferences(context);
        Integer result;
        try {
            URL url = null;
            // A relogin sends the stored user's code prefix as the center, or an empty center if no
            // user matches the saved token.
            if(authenticated){
                token = prefs.getString(AppConstants.SP_TOKEN_KEY, "");
                UserDatabase dbHandler = new UserDatabase(context);
                User s = dbHandler.findUser(token);
                String center;

                if (s != null) {
                    center = s.getCodePrefix();
                } else{
                    center = "";
                }
                url = new URL(ApiUrls.relogUrl(username, center));

            }else{
                // A first login puts only the username in the URL; the password follows in the
                // body.
                url = new URL(ApiUrls.loginUrl(username));
            }

            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(AppConstants.TIMEOUT_MILLIS);
            urlConnection.setReadTimeout(AppConstants.TIMEOUT_MILLIS);
            // The password is sent as a form body, so it stays out of the URL that logs record.
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream body = urlConnection.getOutputStream();
            // URL-encoding stops characters such as & and = in the password from splitting the
            // form fields. For example, a&b is sent as password=a%26b.
            body.write(("password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
            body.close();

            String json = AppUtils.readResponse(urlConnection);
            result = parseLogin(json);
        } catch(Exception e) {
            Log.e("ERROR", e.getMessage(), e);
            return AppConstants.REQUEST_FAILED;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {

        Intent intent = new Intent(AppConstants.ACTION_LOGIN);
        intent.setPackage(context.getPackageName());
        // The code goes under RESPONSE_LOGIN, not the RESPONSE_KEY used by the other tasks, so
        // receivers must read this key.
        intent.putExtra(AppConstants.RESPONSE_LOGIN, result);

        if(result == AppConstants.LOGIN_SUCCESS){
            intent.putExtra(AppConstants.EXTRA_USER, student);
        }

        context.sendBroadcast(intent);
    }

    private int parseLogin(String json) {
        int code = -1;

        try{
            JSONObject jObject = new JSONObject(json);
            UserDatabase dbHandler = new UserDatabase(context);

            // Non-relogin
            if(!authenticated){
                String jToken = null;
                String jCentro = "";
                int jIdStudent = 0;
                String jName = "";
                String jStato = "";
                // These defaults apply when a key is absent or null: push on, course type 1, and
                // no mail or country.
                boolean jPush = true;
                int courseType = 1;
                String jCentroMail = null;
                String countryCode = null;

                if(AppUtils.hasNonNullValue(jObject, "result")){
                    jToken = jObject.getString("result");
                }
                if(AppUtils.hasNonNullValue(jObject, "idstudente")){
                    jIdStudent = jObject.getInt("idstudente");
                }
                if(AppUtils.hasNonNullValue(jObject, "name")){
                    jName = jObject.getString("name");
                }
                if(AppUtils.hasNonNullValue(jObject, "centro")){
                    jCentro = jObject.getString("centro");
                }
                if(AppUtils.hasNonNullValue(jObject, "stato")){
                    jStato = jObject.getString("stato");
                }
                if(AppUtils.hasNonNullValue(jObject, "push")){
                    jPush = jObject.getBoolean("push");
                }
                if(AppUtils.hasNonNullValue(jObject, "email")){
                    jCentroMail = jObject.getString("email");
                }
                if(AppUtils.hasNonNullValue(jObject, "country")){
                    countryCode = jObject.getString("country");
                }
                if(AppUtils.hasNonNullValue(jObject, "course_type")){
                    courseType = jObject.getInt("course_type");
                }

                // Two cases count as a refusal: a missing result, and a result equal to
                // STRING_FALSE in any letter case. Any other value is treated as the token.
                if(jToken != null){
                    if(jToken.equalsIgnoreCase(AppConstants.STRING_FALSE)){
                        code = AppConstants.REQUEST_FAILED;
                    }else{
                        student = new User(jToken, jIdStudent, jName, jCentro, jStato, null, null, courseType);
                        // The user row is written under this token, and a later relogin looks the
                        // user up by the same token.
                        dbHandler.addUser(student);

                        // Salvataggi nelle SharedPreferences
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(AppConstants.SP_TOKEN_KEY, jToken);
                        editor.putString(AppConstants.SP_STUDENT_CODE, username);
                        editor.putBoolean("propPushOn", jPush);
                        editor.putString("propCenterMail", jCentroMail);
                        editor.putString("country", countryCode);
                        // commit writes synchronously, so the token is stored before the broadcast
                        // goes out.
                        editor.commit();

                        code = AppConstants.LOGIN_SUCCESS;
                    }
                }else{
                    code = AppConstants.REQUEST_FAILED;
                }

                // Relogin
            }else{
                // A relogin needs a boolean result and, when it is true, a course_type. If either
                // key is missing, JSONException leaves code at -1.
                boolean jResult = jObject.getBoolean("result");

                if(jResult){
                    int courseType = jObject.getInt("course_type");
                    student = dbHandler.findUser(token);
                    student.setCourseType(courseType);
                    // addUser is called again to store the user with the new course type.
                    dbHandler.addUser(student);

                    code = AppConstants.LOGIN_SUCCESS;
                }else{
                    code = AppConstants.REQUEST_FAILED;
                }
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        // -1 means the response did not have the expected JSON shape. This is distinct from
        // REQUEST_FAILED, which covers a refusal or a network failure.
        return code;
    }

}
