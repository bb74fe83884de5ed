/*
 * Takes a student code and password and runs a two-step login driven by broadcasts. LoginTask
 * reports on ACTION_LOGIN, and a success starts CourseInfoTask, whose ACTION_PROFILE report leads
 * to loading the stored user. The found user becomes the application session, push topics are
 * registered when push is on, and the tablet or phone home screen replaces this one. loadingDialog
 * is shown when a login starts and dismissed at each end of the flow, whether success or error.
 */
package it.talrilin.app.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.model.User;
import app.network.LoginTask;
import app.network.CourseInfoTask;
import app.dialog.PasswordDialogFragment;
import app.userdb.UserDatabase;

import it.talrilin.app.Activities_Tablet.Act_HomeTablet;
import it.talrilin.app.common.App;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.common.LoadingDialog;
import it.talrilin.app.Push.TopicRegistrar;
import it.talrilin.app.R;

import org.json.JSONArray;

public class Act_LogIn extends AppCompatActivity {

	private EditText passwordInput;
	private EditText studentCodeInput;
	private View logView;
    private TextView forgotPasswordText;
	private ImageView logoImage;
    private Button loginButton;

	private FragmentManager fragmentManager;
	private BroadcastReceiver receiver;
	private Activity activity;
	private boolean pushEnabled;
	private LoadingDialog loadingDialog;
	private TopicRegistrar pushManager;
	private boolean isTablet;

	/**
	 * Used only on tablets. With a real screen width of 1080 px, the logo is 540 wide and 135
	 * high, the inputs and button are 432 wide, and logView is 216 wide.
	 */
	private void resizeViews(){
		this.logoImage.getLayoutParams().width = ((AppUtils.getRealScreenWidth(this)) / 2);
		this.logoImage.getLayoutParams().height = this.logoImage.getLayoutParams().width / 4;
		passwordInput.getLayoutParams().width = (int) (AppUtils.getRealScreenWidth(this) / 2.5d);
		studentCodeInput.getLayoutParams().width = (int) (AppUtils.getRealScreenWidth(this) / 2.5d);
		loginButton.getLayoutParams().width = (int) (AppUtils.getRealScreenWidth(this) / 2.5d);
		logView.getLayoutParams().width = (AppUtils.getRealScreenWidth(this)) / 5;
	}

	/**
	 * Both fields must be non-empty; then LoginTask runs with the code and password, and the
	 * loading dialog stays up until the receiver reacts. The result arrives only as a broadcast,
	 * not from this method.
	 */
	public void attemptLogin(){
		String studentCode = studentCodeInput.getText().toString();
		String password = passwordInput.getText().toString();
		if (!studentCode.isEmpty() && !password.isEmpty()) {
			LoginTask loginTask = new LoginTask(activity, studentCodeInput.getText().toString(), passwordInput.getText().toString(), false);
			loginTask.execute();
			loadingDialog.show();
		} else {
			AppUtils2.showWarningDialog(this, getString(R.string.please_provide_student_code_password));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_log_in);
		activity = this;
		isTablet = getResources().getBoolean(R.bool.isTablet);
		fragmentManager = getSupportFragmentManager();
		passwordInput = (EditText) findViewById(R.id.editTextPsswd);
		studentCodeInput = (EditText) findViewById(R.id.editTextStudentCode);
        forgotPasswordText = (TextView) findViewById(R.id.textPsswdForgot);
        loginButton = (Button) findViewById(R.id.buttonLogin);
		logoImage = (ImageView) findViewById(R.id.imageLogin);
		logView = findViewById(R.id.viewLog);
        AppUtils.lockLandscape(activity, isTablet);
		// Push is taken as on when the preference was never set. It is read again when the profile
		// arrives.
		pushEnabled = AppUtils.getPreferences(activity).getBoolean("propPushOn", true);
		if (isTablet) {
			resizeViews();
		}

		passwordInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// Only the Done action starts a login. Returning false leaves other actions to the
				// default handling.
				if (id != EditorInfo.IME_ACTION_DONE) {
					return false;
				}
				attemptLogin();
				return true;
			}
		});

		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// On success, the user's number and prefix go to CourseInfoTask and the loading
				// dialog stays up. REQUEST_FAILED shows the login error, and any other code shows
				// the generic error.
				if (intent.getAction().equals(AppConstants.ACTION_LOGIN)) {
					int response = intent.getIntExtra(AppConstants.RESPONSE_LOGIN, -1);
					if (response == AppConstants.LOGIN_SUCCESS) {
						User user = (User) intent.getSerializableExtra(AppConstants.EXTRA_USER);
						CourseInfoTask task = new CourseInfoTask(getApplicationContext(), Integer.toString(user.getCodeNumber()), user.getCodePrefix());
						task.execute();
						return;
					} else if (response == AppConstants.REQUEST_FAILED) {
						AppUtils2.showWarningDialog(activity, getString(R.string.login_error));
						loadingDialog.dismiss();
						return;
					} else {
						AppUtils2.showWarningDialog(activity, getString(R.string.generic_error));
						loadingDialog.dismiss();
						return;
					}
				}
				if (intent.getAction().equals(AppConstants.ACTION_PROFILE)) {
					int responseKey = intent.getIntExtra(AppConstants.RESPONSE_KEY, 1);
					if (responseKey != AppConstants.NO_VALUE) {
						// The user is looked up in the local database by the token saved in
						// preferences, or by an empty string when none is stored.
						User student = new UserDatabase(getApplicationContext()).findUser(AppUtils.getPreferences(getApplicationContext()).getString(AppConstants.SP_TOKEN_KEY, ""));
						if (student != null) {
							((App) Act_LogIn.this.activity.getApplicationContext()).setSession(student);
							pushEnabled = AppUtils.getPreferences(activity).getBoolean("propPushOn", true);
							if (pushEnabled) {
								pushManager = new TopicRegistrar(getApplicationContext());
								JSONArray topics = new JSONArray();
								// Each topic is the prefix in lower or upper case joined with the
								// number; e.g. prefix "Ab" and 12 give "ab12" and "AB12". One
								// fixed topic is added as well.
								topics.put(student.getCodePrefix().toLowerCase() + student.getCodeNumber());
								topics.put(student.getCodePrefix().toUpperCase() + student.getCodeNumber());
								topics.put("com.mumble.app.myes");
								pushManager.register(topics);
							}
							// AppUtils2.isTablet picks the home screen, and this screen finishes
							// so that back does not return to it.
							if (AppUtils2.isTablet(getApplicationContext())) {
								Intent tabletIntent = new Intent(Act_LogIn.this, Act_HomeTablet.class);
								activity.startActivity(tabletIntent);
								finish();
							} else {
								Intent homeIntent = new Intent(Act_LogIn.this, Act_Home.class);
								activity.startActivity(homeIntent);
								finish();
							}
							loadingDialog.dismiss();
							return;
						}
						// Reached when no stored user matches the token.
						AppUtils2.showWarningDialog(activity, getString(R.string.generic_error));
						loadingDialog.dismiss();
						return;
					}
					// Reached when the profile reply carries NO_VALUE.
					AppUtils2.showWarningDialog(activity, getString(R.string.generic_error));
					loadingDialog.dismiss();
				}
			}
		};

		forgotPasswordText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Shows the password dialog with an empty tag.
				PasswordDialogFragment fragment = new PasswordDialogFragment();
				fragment.show(fragmentManager, "");
			}
		});
		loadingDialog = new LoadingDialog(this);
		// Registered for the whole life of the screen, so a login result that arrives while the user
		// is away still completes the login.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AppConstants.ACTION_LOGIN);
		intentFilter.addAction(AppConstants.ACTION_PROFILE);
		// From Android 13 the receiver is registered as not exported, so other apps cannot send it
		// these actions. Older versions use the plain call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate.
		unregisterReceiver(receiver);
	}
}
