/*
 * Runs the tablet home screen, where a side drawer of section items swaps fragments in the content
 * frame and the toolbar shows either a title image with a notification action or a section title.
 * Drawer clicks and the back key set currentSection, and showSection then replaces the fragment,
 * bolds the matching label and closes the drawer. onCreate sizes the header, the drawer and the
 * item padding from the real screen size, fills in the session user's name and code, registers the
 * device and sets up the rating prompt. onStart binds CloseService after a delay and onStop
 * unbinds it, while serviceBound is shared by those two methods, the connection callbacks and
 * finish.
 */
package it.talrilin.app.Activities_Tablet;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import app.model.User;
import app.network.DeviceRegisterTask;
import app.extra.ExtrasFragment;
import app.extra.MagazineFragment;
import app.extra.NewsFragment;
import app.extra.RadioFragment;
import app.extra.HomeFragment;

import it.talrilin.app.Activities.Act_LogIn;
import it.talrilin.app.Activities.Act_Notification;
import it.talrilin.app.Activities.Act_settings;
import it.talrilin.app.common.App;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.common.CustomAlertDialog;
import it.talrilin.app.R;
import it.talrilin.app.Services.CloseService;

public class Act_HomeTablet extends AppCompatActivity implements OnClickListener {
    private Activity activity;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private RelativeLayout drawerStartLayout;
    private ActionBarDrawerToggle drawerToggle;

    private FrameLayout contentFrame;
    private LinearLayout studentDataItem;
    private LinearLayout radioItem;
    private LinearLayout newsItem;
    private LinearLayout extraItem;
    private LinearLayout magazineItem;
    private LinearLayout sosItem;
    private ImageView logoutButton;
    private ImageView settingsButton;
    private ImageView titleImage;
    private ImageView headerImage;
    private TextView sectionTitleText;
    private TextView studentDataText;
    private TextView radioText;
    private TextView newsText;
    private TextView extraText;
    private TextView magazineText;
    private TextView sosText;
    private TextView nameText;
    private TextView studentCodeText;
    private SharedPreferences preferences;
    private User user;
    // 0 student data, 1 news, 2 extra material, 3 magazine, 4 radio
    private int currentSection = 0;
    private MenuItem notificationItem;
    /**
     * Filled by onServiceConnected from the binder and never cleared, so it stays set after
     * unbinding, which is why finish also checks serviceBound.
     */
    private CloseService closeService;

    /**
     * Set when the bind is requested and by serviceConnection; onStop unbinds while it is true.
     * finish stops the service only when this is true and a binder has been received.
     */
    boolean serviceBound = false;
    // receives the CloseService binder
    private ServiceConnection serviceConnection;

    /**
     * The connection is built once, so the same instance goes to bindService and unbindService;
     * Android needs that same ServiceConnection object to unbind.
     */
    public Act_HomeTablet() {

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName componentName, final IBinder service) {
                // The cast holds only when the service hands back a CloseBinder; any other binder
                // type would throw ClassCastException here.
                final CloseService.CloseBinder binder = (CloseService.CloseBinder)service;
                closeService = binder.getService();
                serviceBound = true;
            }

            @Override
            public void onServiceDisconnected(final ComponentName componentName) {
                serviceBound = false;
            }
        };
    }

    // closes the drawer if it is open
    private void closeDrawer() {
        if (drawerLayout.isDrawerOpen(drawerStartLayout)) {
            drawerLayout.closeDrawer(drawerStartLayout);
        }
    }

    /**
     * Removes every stored preference with a synchronous commit before the login screen starts;
     * finish then also stops CloseService when it is bound.
     */
    private void logout() {
        preferences = AppUtils.getPreferences(activity);
        final Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
        startActivity(new Intent(this, Act_LogIn.class));
        finish();
    }

    @Override
    public void finish() {
        // closeService stays non-null after unbinding, so both checks are needed for stopSelf to
        // run only while a bind is live.
        if (closeService != null && serviceBound) {
            closeService.stopSelf();
        }
        super.finish();
    }

    /**
     * Sets every drawer label back to Typeface.NORMAL so that showSection can bold only the current
     * one.
     */
    public void resetMenuTypefaces() {
        studentDataText.setTypeface(null, Typeface.NORMAL);
        radioText.setTypeface(null, Typeface.NORMAL);
        newsText.setTypeface(null, Typeface.NORMAL);
        extraText.setTypeface(null, Typeface.NORMAL);
        magazineText.setTypeface(null, Typeface.NORMAL);
        sosText.setTypeface(null, Typeface.NORMAL);
    }

    // setups the correct screen
    public void showSection() {
        // Unbolding every label first leaves exactly one bold label after the switch; a
        // currentSection outside 0 to 4 leaves all labels normal and the fragment unchanged.
        resetMenuTypefaces();
        switch (currentSection) {
            case 0:
                final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // Each fragment is tagged with its localized title string, so a lookup by tag must
                // use the same getString value; the home fragment uses the app name.
                fragmentTransaction.replace(contentFrame.getId(), new HomeFragment(), getString(R.string.app_name));
                fragmentTransaction.commit();
                // Only the home section shows the title image and the notification action; the
                // other four cases hide both and show sectionTitleText with their own title.
                // notificationItem is null until onCreateOptionsMenu has run, hence the checks.
                titleImage.setVisibility(View.VISIBLE);
                sectionTitleText.setVisibility(View.GONE);
                if (notificationItem != null) {
                    notificationItem.setVisible(true);
                }
                studentDataText.setTypeface(null, Typeface.BOLD);
                break;

            case 1:
                final FragmentTransaction newsTransaction = getSupportFragmentManager().beginTransaction();
                newsTransaction.replace(contentFrame.getId(), new NewsFragment(), getString(R.string.news));
                newsTransaction.commit();
                titleImage.setVisibility(View.GONE);
                sectionTitleText.setVisibility(View.VISIBLE);
                sectionTitleText.setText(R.string.news);
                if (notificationItem != null) {
                    notificationItem.setVisible(false);
                }
                newsText.setTypeface(null, Typeface.BOLD);
                break;

            case 2:
                final FragmentTransaction extraTransaction = getSupportFragmentManager().beginTransaction();
                extraTransaction.replace(contentFrame.getId(), new ExtrasFragment(), getString(R.string.extra_material));
                extraTransaction.commit();
                titleImage.setVisibility(View.GONE);
                sectionTitleText.setVisibility(View.VISIBLE);
                sectionTitleText.setText(R.string.extra_material);
                if (notificationItem != null) {
                    notificationItem.setVisible(false);
                }
                extraText.setTypeface(null, Typeface.BOLD);
                break;

            case 3:
                final FragmentTransaction magazineTransaction = getSupportFragmentManager().beginTransaction();
                magazineTransaction.replace(contentFrame.getId(), new MagazineFragment(), getString(R.string.magazine));
                magazineTransaction.commit();
                titleImage.setVisibility(View.GONE);
                sectionTitleText.setVisibility(View.VISIBLE);
                sectionTitleText.setText(R.string.magazine);
                if (notificationItem != null) {
                    notificationItem.setVisible(false);
                }
                magazineText.setTypeface(null, Typeface.BOLD);
                break;

            case 4:
                final FragmentTransaction radioTransaction = getSupportFragmentManager().beginTransaction();
                radioTransaction.replace(contentFrame.getId(), new RadioFragment(), getString(R.string.myes_radio));
                radioTransaction.commit();
                titleImage.setVisibility(View.GONE);
                sectionTitleText.setVisibility(View.VISIBLE);
                sectionTitleText.setText(R.string.myes_radio);
                if (notificationItem != null) {
                    notificationItem.setVisible(false);
                }
                radioText.setTypeface(null, Typeface.BOLD);
                break;
        }

        if (drawerLayout.isDrawerOpen(drawerStartLayout)) {
            drawerLayout.closeDrawer(drawerStartLayout);
        }
        closeDrawer();
    }

    /**
     * Only the positive button logs out, and logout finishes this activity; both buttons dismiss
     * the dialog.
     */
    public void showLogoutDialog() {
        final CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.attachActivity(this);

        final OnClickListener positiveButtonListener = new OnClickListener() {
            @Override
            public void onClick(final View view) {
                Act_HomeTablet.this.logout();
                dialog.dismiss();
            }
        };

        final OnClickListener negativeButtonListener = new OnClickListener() {
            @Override
            public void onClick(final View view) {
                dialog.dismiss();
            }
        };

        final String title = getString(R.string.warning);
        final String message = getString(R.string.really_wish_logout);
        final String buttonNegative = getString(R.string.no);
        final String buttonPositive = getString(R.string.yes);

        dialog.setupContent(title, message, buttonNegative, buttonPositive, negativeButtonListener, positiveButtonListener);
        dialog.show();
    }

    @Override
    //it chooses to go one activity back or to change the layout to the home screen
    public void onBackPressed() {
        // Back is consumed in order: an open drawer closes first, then any section other than home
        // returns to home, and only from home does the default handling run. Example: from news
        // with the drawer open, the first press closes the drawer, the second shows home and the
        // third leaves, which through finish also stops a bound CloseService.
        if (drawerLayout.isDrawerOpen(drawerStartLayout)) {
            drawerLayout.closeDrawer(drawerStartLayout);
        }
        else if (currentSection == 0) {
            super.onBackPressed();
        }
        else {
            currentSection = 0;
            showSection();
        }
    }

    @Override
    public void onClick(final View view) {

        // Each drawer item either switches to its section or, when it is already the current one,
        // only closes the drawer, so the fragment is not rebuilt. The checks are separate ifs
        // comparing view ids.
        if (view.getId() == studentDataItem.getId()) {
            if (currentSection != 0) {
                currentSection = 0;
                showSection();
            }
            else {
                drawerLayout.closeDrawer(drawerStartLayout);
            }
        }

        if (view.getId() == radioItem.getId()) {
            if (currentSection != 4) {
                currentSection = 4;
                showSection();
            }
            else {
                drawerLayout.closeDrawer(drawerStartLayout);
            }
        }

        if (view.getId() == newsItem.getId()) {
            if (currentSection != 1) {
                currentSection = 1;
                showSection();
            }
            else {
                drawerLayout.closeDrawer(drawerStartLayout);
            }
        }

        if (view.getId() == magazineItem.getId()) {
            if (currentSection != 3) {
                currentSection = 3;
                showSection();
            }
            else {
                drawerLayout.closeDrawer(drawerStartLayout);
            }
        }

        if (view.getId() == extraItem.getId()) {
            if (currentSection != 2) {
                currentSection = 2;
                showSection();
            }
            else {
                drawerLayout.closeDrawer(drawerStartLayout);
            }
        }

        if (view.getId() == logoutButton.getId()) {
            showLogoutDialog();
        }

        // Opens an external group page through AppUtils2 and closes the drawer without changing
        // currentSection.
        if (view.getId() == sosItem.getId()) {
            AppUtils2.openFacebookGroup(this);
            drawerLayout.closeDrawer(drawerStartLayout);
        }

        if (view.getId() == settingsButton.getId()) {

            // Tablets and phones both get Act_settings. In both cases the new screen slides up over
            // an unmoving home screen.
            if(AppUtils2.isTablet(getApplicationContext())) {
                startActivity(new Intent(getApplicationContext(), Act_settings.class));
                overridePendingTransition(R.anim.slide_in_up, R.anim.do_not_move);
            }
            else {
                startActivity(new Intent(getApplicationContext(), Act_settings.class));
                overridePendingTransition(R.anim.slide_in_up, R.anim.do_not_move);

            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarding the new configuration keeps the toggle's drawer indicator in step after
        // rotation and similar changes.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);

        activity = this;

        // The name text and the logout and settings buttons are null-checked below before use; the
        // other views found here are used directly.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerStartLayout = (RelativeLayout) findViewById(R.id.start_layout_drawer);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);

        titleImage = (ImageView) findViewById(R.id.imageTitle);
        sectionTitleText = (TextView) findViewById(R.id.textViewTitleSection);
        headerImage = (ImageView) findViewById(R.id.imageHeader);
        studentCodeText = (TextView) findViewById(R.id.textViewStudentCode);
        nameText = (TextView) findViewById(R.id.textViewName);

        studentDataItem = (LinearLayout) findViewById(R.id.studentData);
        radioItem = (LinearLayout) findViewById(R.id.radio);
        newsItem = (LinearLayout) findViewById(R.id.news);
        extraItem = (LinearLayout) findViewById(R.id.extra);
        magazineItem = (LinearLayout) findViewById(R.id.magazine);
        sosItem = (LinearLayout) findViewById(R.id.sos);

        studentDataText = (TextView) findViewById(R.id.studentData_txt);
        radioText = (TextView) findViewById(R.id.radio_txt);
        newsText = (TextView) findViewById(R.id.news_txt);
        extraText = (TextView) findViewById(R.id.extra_txt);
        magazineText = (TextView) findViewById(R.id.magazine_txt);
        sosText = (TextView) findViewById(R.id.sos_txt);

        logoutButton = (ImageView) findViewById(R.id.logout);
        settingsButton = (ImageView) findViewById(R.id.settings);

        user = ((App) activity.getApplicationContext()).getSession();
        // The code label is the prefix, then the number, then the lowercased caption in brackets:
        // prefix "AB" and number 123 give "AB123 (student code)" when the caption resource reads
        // "Student Code".
        if (nameText != null) {
            nameText.setText(user.getName());
            studentCodeText.setText(user.getCodePrefix() + user.getCodeNumber() + " (" + getString(R.string.studentCode).toLowerCase() + ")");
        }


        studentDataItem.setOnClickListener(this);
        radioItem.setOnClickListener(this);
        newsItem.setOnClickListener(this);
        extraItem.setOnClickListener(this);
        magazineItem.setOnClickListener(this);
        sosItem.setOnClickListener(this);

        // Logout and settings listeners are attached only when both views exist in the inflated
        // layout.
        if (logoutButton != null && settingsButton != null) {
            logoutButton.setOnClickListener(this);
            settingsButton.setOnClickListener(this);
        }

        // The header size follows the real screen height: on a screen 1600 px tall the height is
        // 1600 / 8 = 200 px and the width is (int) (1600 / 4.5) = 355 px.
        headerImage.getLayoutParams().height = AppUtils.getRealScreenHeight(activity) / 8;
        headerImage.getLayoutParams().width = (int) (AppUtils.getRealScreenHeight(activity) / 4.5);

        // ActionBarDrawerToggle ties together the proper interactions
        // between the sliding drawer and the action bar app icon
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close){
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        // The drawer takes a third of the real screen width: on a screen 2560 px wide that is 853
        // px.
        drawerStartLayout.getLayoutParams().width = AppUtils.getRealScreenWidth(this) / 3;


        // Each item gets a start padding of a twelfth of the screen width (2560 / 12 = 213 px) and
        // padding_x_small on its other three sides.
        int padding = AppUtils.getRealScreenWidth(this) / 12;
        int defaultPadding = getResources().getDimensionPixelSize(R.dimen.padding_x_small);

        studentDataItem.setPadding(padding, defaultPadding, defaultPadding, defaultPadding);
        radioItem.setPadding(padding, defaultPadding, defaultPadding, defaultPadding);
        newsItem.setPadding(padding, defaultPadding, defaultPadding, defaultPadding);
        extraItem.setPadding(padding, defaultPadding, defaultPadding, defaultPadding);
        magazineItem.setPadding(padding, defaultPadding, defaultPadding, defaultPadding);
        sosItem.setPadding(padding, defaultPadding, defaultPadding, defaultPadding);

        // setSupportActionBar must come before getSupportActionBar, which otherwise may return
        // null.
        setSupportActionBar(toolbar);

        // The toolbar's own title is hidden because titleImage or sectionTitleText shows the title
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Only a fresh start builds the first section, so a recreated activity does not replace
        // the fragment that the fragment manager restores.
        if(savedInstanceState == null) {
            showSection();
        }

        // registers the device, as the phone home does
        if (user != null) {
            // Sends the code number as a string together with the prefix; this runs on every
            // onCreate, including after recreation.
            new DeviceRegisterTask(getApplicationContext(), Integer.toString(user.getCodeNumber()), user.getCodePrefix()).execute();
        }

        AppUtils2.markAppRunning(getApplication());

        // The prompt is configured before showRateDialogIfMeetsConditions runs: no wait after
        // install, at least five launches, a two-day remind interval and a later button, with
        // debug off so those conditions apply. monitor counts this launch.
        hotchemi.android.rate.AppRate promptConfig = hotchemi.android.rate.AppRate.with(this);
        promptConfig.setInstallDays(0);
        promptConfig.setLaunchTimes(5);
        promptConfig.setRemindInterval(2);
        promptConfig.setShowLaterButton(true);
        promptConfig.setDebug(false);
        promptConfig.monitor();
        hotchemi.android.rate.AppRate.showRateDialogIfMeetsConditions(this);
        // Visibility is set in both branches, so the magazine item does not depend on the layout
        // default.
        if(AppUtils2.isCountryFrance(getApplicationContext())) {
            magazineItem.setVisibility(View.GONE);
        }
        else {
            magazineItem.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        notificationItem = menu.findItem(R.id.notification);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The drawer toggle handles the home button first, and returning true stops further
        // handling. For the notification item, tablets open Act_NotificationTablet and phones
        // Act_Notification, and both slide up over an unmoving screen before the call falls
        // through to super.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.notification) {

            if(AppUtils2.isTablet(getApplicationContext())) {
                startActivity(new Intent(activity, Act_NotificationTablet.class));
            }
            else {
                startActivity(new Intent(activity, Act_Notification.class));
            }
            overridePendingTransition(R.anim.slide_in_up, R.anim.do_not_move);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after state restore so the toggle's indicator matches whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the main thread 650 ms after each onStart, and every start posts a new one; it
        // binds only while the screen is still started, since onStop unbinds. The service is
        // started as well as bound, so it stays alive apart from the binding until finish calls
        // stopSelf.
        new Handler().postDelayed(() -> {
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                final Intent intent = new Intent(Act_HomeTablet.this, CloseService.class);
                startService(intent);
                // bindService's return value sets serviceBound before onServiceConnected runs, so
                // onStop unbinds even if the callback has not arrived yet.
                serviceBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            }
        },650);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinding a connection that is not registered throws IllegalArgumentException, so the
        // flag guards the call; clearing it keeps a later stop from unbinding twice.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }
}
