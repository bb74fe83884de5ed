/*
 * Startup screen that plays a Lottie animation, checks Google Play Services, then either opens
 * login or logs in again with the stored token. After a 3-second delay checkPlayServices runs, and
 * once Play Services are available or cannot be fixed, onSplashDone chooses between goToLogin and
 * a LoginTask. A broadcast receiver registered in onCreate handles the rest. An ACTION_LOGIN
 * result either starts CourseInfoTask or wipes local data. An ACTION_PROFILE broadcast loads the
 * user from the database into the app session, subscribes push topics and opens the tablet or
 * phone home screen. The token and studentCode fields are read once in onCreate and feed
 * onSplashDone.
 */
package it.talrilin.app.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.model.User;
import app.network.CourseInfoTask;
import app.network.LoginTask;
import app.userdb.UserDatabase;

import io.fabric.sdk.android.Fabric;

import it.talrilin.app.Activities_Tablet.Act_HomeTablet;
import it.talrilin.app.common.App;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.Push.TopicRegistrar;
import it.talrilin.app.R;

import org.json.JSONArray;

public class Act_splash extends AppCompatActivity{

    /**
     * Same object as this; the anonymous Runnables and the receiver use it for preferences, the
     * application and starting activities.
     */
    private Activity activity;
    private LottieAnimationView animationView;

    /**
     * Stored login token; holds NO_RELOG_KEY when none is saved or the saved one is empty, which
     * onSplashDone treats as a reason to open login.
     */
    private String token;
    private String studentCode;
    private boolean isTablet;
    private TopicRegistrar pushManager;
    /**
     * Read once in onCreate, so a change to the preference while the splash is open does not
     * affect the topic subscription.
     */
    private boolean pushEnabled;
    private BroadcastReceiver intentReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app is already running: a tap on a notification only brings it to the front
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            if (getIntent().getBooleanExtra("fromNotification", false)){
                finish();
                return;
            }
        }

        Fabric.with(this, new Crashlytics());

        // Resource flag chosen per device configuration; used here for sizing and orientation,
        // while the receiver asks AppUtils2.isTablet instead.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        AppUtils.lockLandscape(this, isTablet);

        setContentView(R.layout.act_splash);
        activity = this;
        animationView = (LottieAnimationView) findViewById(R.id.animation_view);
        if (isTablet) {
            // On tablets the animation is a square half the real screen height, e.g. a 1600-pixel
            // height gives 800 by 800.
            animationView.getLayoutParams().width = AppUtils.getRealScreenHeight(this)/2;
            animationView.getLayoutParams().height = AppUtils.getRealScreenHeight(this)/2;
        } else {
            // On phones only the width changes, to two thirds of the real screen width: 1080 / 1.5
            // = 720, and the cast drops any fraction.
            animationView.getLayoutParams().width = (int)( AppUtils.getRealScreenWidth(this) / 1.5 );
        }
        animationView.setAnimation("splash_anim.json");

        Handler h = new Handler();
        // Playback starts 200 ms after onCreate rather than immediately.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                animationView.playAnimation();
            }
        }, 200);


        SharedPreferences mSharedPref = AppUtils.getPreferences(activity);
        // Both values default to NO_RELOG_KEY when the key is absent.
        token = mSharedPref.getString(AppConstants.SP_TOKEN_KEY, AppConstants.NO_RELOG_KEY);
        studentCode = mSharedPref.getString(AppConstants.SP_STUDENT_CODE, AppConstants.NO_RELOG_KEY);

        pushEnabled = AppUtils.getPreferences(activity).getBoolean("propPushOn", true);

        // An empty saved token is treated like a missing one, so onSplashDone sends the user to
        // login instead of calling LoginTask with it.
        if (token.equals(""))
            token = AppConstants.NO_RELOG_KEY;

          // The Play Services check, and with it all navigation, waits 3 seconds, posted on the
          // animation view.
          animationView.postOnAnimationDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPlayServices();
                }
            }, 3000);

        // Registered below for the whole life of the splash, so a result that arrives while the
        // user is away still reaches it.
        intentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(AppConstants.ACTION_LOGIN)){
                    int result = intent.getIntExtra(AppConstants.RESPONSE_LOGIN,-1);
                    // Only LOGIN_SUCCESS counts as success. Any other code, including -1 when the
                    // extra is absent, deletes the local user database and clears every
                    // preference, so the next start goes to login.
                    if (result == AppConstants.LOGIN_SUCCESS) {
                        User user = (User) intent.getSerializableExtra(AppConstants.EXTRA_USER);
                        // The course info request takes the code number as a decimal string plus
                        // the prefix.
                        CourseInfoTask infoTask = new CourseInfoTask(getApplicationContext(), Integer.toString(user.getCodeNumber()), user.getCodePrefix());
                        infoTask.execute();
                    } else {
                        UserDatabase userdb = new UserDatabase(getApplicationContext());
                        userdb.deleteDatabaseFile(getApplicationContext());
                        SharedPreferences.Editor ed = AppUtils.getPreferences(activity).edit();
                        ed.clear();
                        ed.apply();
                        goToLogin();
                        Toast.makeText(Act_splash.this, R.string.problem_please_login, Toast.LENGTH_LONG).show();
                    }
                } else if (intent.getAction().equals(AppConstants.ACTION_PROFILE)) {
                    UserDatabase userDatabase = new UserDatabase(getApplicationContext());
                    SharedPreferences mSharedPref = AppUtils.getPreferences(getApplicationContext());
                    // This local token shadows the field and defaults to an empty string; the user
                    // is looked up by whatever token preferences hold at this moment.
                    String token = mSharedPref.getString(AppConstants.SP_TOKEN_KEY, "");
                    User user = userDatabase.findUser(token);

                    (((App) activity.getApplication())).setSession(user);
                    // Subscribe to the user's push topics
                    if (pushEnabled) {
                        pushManager = new TopicRegistrar(getApplicationContext());
                        JSONArray topics = new JSONArray();
                        // Both cases are subscribed, e.g. prefix "Ab" with number 3 gives "ab3"
                        // and "AB3".
                        topics.put(user.getCodePrefix().toLowerCase() + user.getCodeNumber());
                        topics.put(user.getCodePrefix().toUpperCase() + user.getCodeNumber());
                        // A fixed topic is added alongside the two per-user ones.
                        topics.put("com.mumble.app.myes");
                        pushManager.register(topics);
                    }

                    if (AppUtils2.isTablet(getApplicationContext())){
                        Intent i = new Intent(Act_splash.this, Act_HomeTablet.class);
                        activity.startActivity(i);
                    } else {
                        Intent intent1 = new Intent(Act_splash.this, Act_Home.class);
                        activity.startActivity(intent1);
                    }
                    // Finishing removes the splash, and onDestroy then unregisters this receiver.
                    finish();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.ACTION_LOGIN);
        filter.addAction(AppConstants.ACTION_PROFILE);
        // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching this receiver.
        activity.registerReceiver(intentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);


        AppUtils2.markAppRunning(getApplication());
        AppUtils2.createDefaultChannel(this);
        AppUtils2.createPlayerChannel(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate finished early for a notification launch.
        if (intentReceiver != null) {
            unregisterReceiver(intentReceiver);
        }
    }

    /**
     * The stored token is passed as the appCode argument. Nothing returns here; the splash stays
     * open until a broadcast handled by the receiver moves on.
     */
    private void login(String studentCode, String appCode){
        LoginTask lTask = new LoginTask(activity, studentCode, appCode, true);
        lTask.execute();
    }

    /**
     * Opens Act_LogIn and finishes the splash so back does not return to it.
     */
    private void goToLogin(){
        Intent intent = new Intent(Act_splash.this, Act_LogIn.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult (int requestCode,
                                     int resultCode,
                                     Intent data) {
        // 522 is the request code given to the Play Services error dialog. After the user leaves
        // it, availability is checked again whatever the resultCode, so an error that can still be
        // resolved shows the dialog again.
        switch (requestCode) {
            case 522:
                checkPlayServices();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result == ConnectionResult.SUCCESS) {
            // On success, navigation waits a further 300 ms.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onSplashDone();
                }
            }, 300);
        } else {
            // When the error is not user-resolvable, no dialog can help, so the app goes on
            // without Play Services.
            if(googleAPI.isUserResolvableError(result)) {
                // The dialog's outcome comes back through onActivityResult with request code 522.
                googleAPI.getErrorDialog(this, result, 522).show();
            } else {
                onSplashDone();
            }
        }
    }

    public void onSplashDone() {
        // NO_RELOG_KEY means there is no usable token; any other value is sent to LoginTask
        // together with the student code.
        if (token.equals(AppConstants.NO_RELOG_KEY) ) {
            goToLogin();
        } else {
            login(studentCode, token);
        }

    }

}
