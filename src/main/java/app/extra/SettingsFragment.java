/*
 * Builds a settings screen in which each row starts an action. Terms open in a Custom Tab, the
 * version row opens a license activity, help composes an email to the stored center address, and
 * the push switch subscribes or unsubscribes the session's topics and saves the choice. The
 * privacy row depends on a policy code that PrivacyPolicyTask fetches on every resume and that
 * arrives by broadcast. A click before the code arrives sets a pending flag and shows a loading
 * dialog, and the receiver then opens the policy once the code comes in.
 */
package app.extra;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.model.User;
import app.network.GetWithUrlTask;
import app.network.GetUrlTask;
import app.network.PrivacyPolicyTask;

import it.talrilin.app.Activities.Act_appLicense;
import it.talrilin.app.Activities.Act_privacy;
import it.talrilin.app.Activities_Tablet.Act_AppLicenseTablet;
import it.talrilin.app.Push.TopicRegistrar;
import it.talrilin.app.common.App;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.common.LoadingDialog;
import it.talrilin.app.R;

import org.json.JSONArray;

public class SettingsFragment extends Fragment {

    /**
     * Captured once in onCreate and used for preferences, for receiver registration and for the
     * terms tab.
     */
    private Activity activity;

    private User session;
    private String centerMail;
    private TextView termsText, privacyText, helpText, versionText;
    private SwitchCompat pushSwitch;
    private LinearLayout pushLayout;

    /**
     * Stored preference that defaults to true when it has never been saved; it is used only to set
     * the switch's initial state.
     */
    private boolean pushOn;
    private TopicRegistrar pushManager;
    /**
     * Null until the privacy broadcast supplies it; a broadcast without the extra sets it back to
     * null.
     */
    private String privacyCode;
    /**
     * Set when the privacy row is clicked before any code is held; it tells the receiver to open
     * the policy when the code arrives.
     */
    private boolean privacyPending = false;
    private LoadingDialog privacyDialog;

    private BroadcastReceiver privacyReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Requires the application context to be App.
        session = ((App) activity.getApplicationContext()).getSession();
        pushOn = AppUtils.getPreferences(activity).getBoolean("propPushOn", true);
        // Null when no center address is stored, in which case help shows a warning instead of an
        // email chooser.
        centerMail = AppUtils.getPreferences(activity).getString("propCenterMail", null);
        pushManager = new TopicRegistrar(activity);
        privacyDialog = new LoadingDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lay = inflater.inflate(R.layout.frag_settings, container, false);
        pushLayout = lay.findViewById(R.id.settings_layout_push);
        pushSwitch = lay.findViewById(R.id.settings_switch_push);
        termsText = lay.findViewById(R.id.settings_txt_terms);
        privacyText = lay.findViewById(R.id.settings_txt_privacy_policy);
        helpText = lay.findViewById(R.id.settings_txt_need_help);
        versionText = lay.findViewById(R.id.settings_txt_info_version);

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(activity, R.color.EsaBlue));

                builder.build().launchUrl(activity, Uri.parse(AppConstants.GOOGLE_URL));
            }
        });

        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When a code is already held the policy opens at once; otherwise the dialog waits
                // for the receiver, which dismisses it.
                if (privacyCode != null) {
                    openPrivacy();
                } else {
                    privacyPending = true;
                    privacyDialog.show();
                }
            }
        });

        versionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View incoming) {
                if (AppUtils2.isTablet(getActivity())) {
                    Intent intent = new Intent(getActivity(), Act_AppLicenseTablet.class);
                    startActivity(intent);
                } else {
                    Intent i = new Intent(getActivity(), Act_appLicense.class);
                    startActivity(i);
                }

                getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.do_not_move);
            }
        });

        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (centerMail != null) {
                    // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email
                    // addresses.
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", centerMail, null));
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.needHelp)));
                } else {
                    AppUtils2.showWarningDialog(getActivity(), getString(R.string.no_center_associated));
                }
            }
        });

        pushLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on the row flips the switch, which fires the checked-change
                // listener below just as a direct toggle does.
                pushSwitch.setChecked(!pushSwitch.isChecked());
            }
        });

        // The initial state is set before the listener is attached, so restoring it does not
        // register topics again or re-save the preference.
        if (pushOn) {
            pushSwitch.setChecked(true);
        } else {
            pushSwitch.setChecked(false);
        }

        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // push topics: subtitle + level in both cases, plus the app-wide topic
                JSONArray array = new JSONArray();
                // For example, prefix "Ab" and number 12 give the topics "ab12" and "AB12", plus
                // the fixed topic.
                array.put(session.getCodePrefix().toLowerCase() + session.getCodeNumber());
                array.put(session.getCodePrefix().toUpperCase() + session.getCodeNumber());
                array.put("com.mumble.app.myes");

                if (isChecked) {
                    pushManager.register(array);

                    // Both branches send the code number as a string together with the prefix, but
                    // through different tasks; the preference is saved after the request starts.
                    new GetWithUrlTask(getActivity(), Integer.toString(session.getCodeNumber()), session.getCodePrefix()).execute();
                    AppUtils.getPreferences(activity).edit().putBoolean("propPushOn", true).apply();
                } else {
                    pushManager.unregister(getActivity(), array);

                    new GetUrlTask(getActivity(), Integer.toString(session.getCodeNumber()), session.getCodePrefix()).execute();
                    AppUtils.getPreferences(activity).edit().putBoolean("propPushOn", false).apply();
                }
            }
        });

        privacyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                privacyCode = intent.getStringExtra(AppConstants.EXTRA_PRIVACY);
                // The dialog is dismissed even when no click was waiting for the code.
                privacyDialog.dismiss();

                // The pending flag is cleared either way, so one click opens the policy at most
                // once, and only with a policy code.
                if (privacyPending && privacyCode != null) {
                    openPrivacy();
                }
                privacyPending = false;
            }
        };

        return lay;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the
        // fragment is resumed.
        activity.unregisterReceiver(privacyReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered as not exported, so broadcasts from other apps are not delivered to it.
        activity.registerReceiver(privacyReceiver, new IntentFilter(AppConstants.ACTION_PRIVACY), Context.RECEIVER_NOT_EXPORTED);
        // Runs on every resume, so the code is fetched again each time the screen comes back.
        fetchPrivacyPolicy();
    }

    private void fetchPrivacyPolicy() {
        new PrivacyPolicyTask(activity).execute();
    }

    /**
     * Passes the held code to Act_privacy under EXTRA_PRIVACY; both callers check that the code is
     * non-null first.
     */
    public void openPrivacy() {

        if (AppUtils2.isTablet(getActivity())) {
            Intent intent = new Intent(getActivity(), Act_privacy.class);
            intent.putExtra(AppConstants.EXTRA_PRIVACY, privacyCode);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), Act_privacy.class);
            intent.putExtra(AppConstants.EXTRA_PRIVACY, privacyCode);
            startActivity(intent);
        }

        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.do_not_move);
    }
}
