/*
 * Runs the main phone screen: a navigation drawer whose entries swap fragments into the content
 * frame, and a header filled from the session user. currentTab holds the selected section (0 home,
 * 1 news, 2 extra material, 3 magazine, 4 radio). The click and back handlers set currentTab, and
 * showSelectedTab redraws the fragment, title, notification icon and bold label from it. onStart
 * starts and binds CloseService after a delay, onStop unbinds it, and finish stops it while bound,
 * so serviceBound and closeService are shared by these callbacks. Logging out clears the
 * preferences and returns to Act_LogIn.
 */
package it.talrilin.app.Activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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

import it.talrilin.app.common.App;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.common.CustomAlertDialog;
import it.talrilin.app.R;
import it.talrilin.app.Services.CloseService;
import app.extra.RadioFragment;
import app.extra.MagazineFragment;
import app.extra.ExtrasFragment;
import app.extra.NewsFragment;
import app.extra.HomeFragment;
import app.network.DeviceRegisterTask;

public class Act_Home extends AppCompatActivity implements OnClickListener {
    
    /**
     * Valid values are 0 to 4, matching the cases in showSelectedTab. Any other value leaves the
     * content frame as it is.
     */
    private int          currentTab = 0;
    private DrawerLayout   drawerLayout;
    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;
    private RelativeLayout startLayoutDrawer;
    private FrameLayout contentFrame;
    private User studentData;
    private LinearLayout studentDataLayout, radioLayout, newsLayout, extraLayout, magazineLayout, sosLayout;
    private ImageView logoutButton, titleImage, headerImage, settingsButton;
    private TextView studentDataText, radioText, newsText, extraText, magazineText, sosText, titleText, studentCodeText, nameText, courseTypeText, endDateText;
    private android.app.Activity activity;
    private SharedPreferences preferences;
    private MenuItem notificationItem;
    private CloseService closeService;

    /**
     * Set by a successful bindService request or by onServiceConnected, and cleared when onStop
     * unbinds or the service disconnects. Both onStop and finish test it.
     */
    boolean serviceBound=false;
    /**
     * Receives the binder of CloseService and keeps the service instance in closeService, so
     * finish can stop it later.
     */
    private ServiceConnection serviceConnection=new ServiceConnection(){

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            CloseService.CloseBinder binder= (CloseService.CloseBinder) service;
            closeService=binder.getService();
            serviceBound=true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceBound=false;
        }
    };

    private void closeDrawerIfOpen() {
        // Se il drawer è aperto lo chiudo
        if (drawerLayout.isDrawerOpen(startLayoutDrawer)) {
            drawerLayout.closeDrawer(startLayoutDrawer);
        }
    }
    
    /**
     * Clears every stored preference with commit, which writes synchronously, so the login screen
     * opened next reads an empty store. finish then also stops the bound service.
     */
    private void logout() {
        // Espelle l'utente
        preferences = AppUtils.getPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
        Intent intent = new Intent(this, Act_LogIn.class);
        startActivity(intent);
        finish();
    }

    /**
     * Stops CloseService only when a connection has delivered its instance and the binding is
     * still marked active, then finishes as usual.
     */
    @Override
    public void finish() {
        if(closeService!=null){
            if(serviceBound){
                closeService.stopSelf();
            }
        }
        super.finish();
    }

    // Reset the text style of each label
    public void resetTabStyles() {
        studentDataText.setTypeface(null, Typeface.NORMAL);
        radioText.setTypeface(null, Typeface.NORMAL);
        newsText.setTypeface(null, Typeface.NORMAL);
        extraText.setTypeface(null, Typeface.NORMAL);
        magazineText.setTypeface(null, Typeface.NORMAL);
        sosText.setTypeface(null, Typeface.NORMAL);
    }
    
    // Visualizza la sezione selezionata del drawer
    public void showSelectedTab() {
        // Labels are reset first, so only the label of the new section ends up bold.
        resetTabStyles();
        // Each case replaces whatever fragment is in the content frame with a new instance, tagged
        // with the section's string. Home shows the logo image and the notification icon; every
        // other section hides both and shows its name in titleText.
        switch (currentTab) {
            case 0: // Home
                FragmentTransaction homeTransaction = getSupportFragmentManager().beginTransaction();
                homeTransaction.replace(contentFrame.getId(), new HomeFragment(), getString(R.string.app_name));
                homeTransaction.commit();
                titleImage.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.GONE);
                // notificationItem stays null until onCreateOptionsMenu runs, which can be after
                // the first call from onCreate.
                if(notificationItem!=null){
                    notificationItem.setVisible(true);
                }
                // The Home section is reached from the student data entry, so that label is the
                // one bolded.
                studentDataText.setTypeface(null, Typeface.BOLD);
                break;
            case 1: // News
                FragmentTransaction newsTransaction = getSupportFragmentManager().beginTransaction();
                newsTransaction.replace(contentFrame.getId(), new NewsFragment(), getString(R.string.news));
                newsTransaction.commit();
                titleImage.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(R.string.news);
                if(notificationItem!=null){
                    notificationItem.setVisible(false);
                }
                newsText.setTypeface(null, Typeface.BOLD);
                break;
            case 2: // Extra material
                FragmentTransaction extraTransaction = getSupportFragmentManager().beginTransaction();
                extraTransaction.replace(contentFrame.getId(), new ExtrasFragment(), getString(R.string.extra_material));
                extraTransaction.commit();
                titleImage.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(R.string.extra_material);
                if(notificationItem!=null){
                    notificationItem.setVisible(false);
                }
                extraText.setTypeface(null, Typeface.BOLD);
                break;
            case 3: // Magazine
                FragmentTransaction magazineTransaction = getSupportFragmentManager().beginTransaction();
                magazineTransaction.replace(contentFrame.getId(), new MagazineFragment(), getString(R.string.magazine));
                magazineTransaction.commit();
                titleImage.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(R.string.magazine);
                if(notificationItem!=null){
                    notificationItem.setVisible(false);
                }
                magazineText.setTypeface(null, Typeface.BOLD);
                break;
            case 4: // Radio
                FragmentTransaction radioTransaction = getSupportFragmentManager().beginTransaction();
                radioTransaction.replace(contentFrame.getId(), new RadioFragment(), getString(R.string.myes_radio));
                radioTransaction.commit();
                titleImage.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(R.string.myes_radio);
                if(notificationItem!=null){
                    notificationItem.setVisible(false);
                }
                radioText.setTypeface(null, Typeface.BOLD);
                break;
            // A value outside 0 to 4 replaces no fragment, and all labels stay normal.
            default:
                break;
        }

        if (drawerLayout.isDrawerOpen(startLayoutDrawer)) {
            drawerLayout.closeDrawer(startLayoutDrawer);
        }
        closeDrawerIfOpen();
    }

    /**
     * Builds a two-button confirmation. The "no" label is passed with the negative listener before
     * the "yes" label with the positive one, and only the positive button logs out.
     */
    public void showLogoutDialog(){
        final CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.attachActivity(this);
        OnClickListener positiveButton = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // logout finishes the activity before the dialog is dismissed.
                logout();
                dialog.dismiss();
            }
        };
        OnClickListener negativeButton = new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        dialog.setupContent(getString(R.string.warning), getString(R.string.really_wish_logout), getString(R.string.no), getString(R.string.yes), negativeButton, positiveButton);
        dialog.show();
    }
    
    @Override 
    public void  onBackPressed(){
        // Back first closes an open drawer. From any other section it returns to Home, and only on
        // Home does it fall through to the default behavior that ends the activity.
        if (drawerLayout.isDrawerOpen(startLayoutDrawer)) {
            drawerLayout.closeDrawer(startLayoutDrawer);
            return;
        }
        else if (currentTab == 0)
            super.onBackPressed();
        else {
            currentTab = 0;
            showSelectedTab();
        }
    }
    
    /**
     * Compares the clicked view's id with each drawer and header view in turn. A section entry
     * switches to its tab, or only closes the drawer when that tab is already shown; e.g. tapping
     * the news entry while currentTab is 0 sets it to 1 and redraws.
     */
    public void onClick(View v) {
        if(v.getId()==studentDataLayout.getId()){
            if (currentTab != 0) {
                currentTab = 0;
                showSelectedTab();
            } else
                drawerLayout.closeDrawer(startLayoutDrawer);
        }
        if(v.getId()==radioLayout.getId()){
            if (currentTab != 4) {
                currentTab = 4;
                showSelectedTab();
            } else
                drawerLayout.closeDrawer(startLayoutDrawer);
        }
        if(v.getId()==newsLayout.getId()){
            if (currentTab != 1) {
                currentTab = 1;
                showSelectedTab();
            } else
                drawerLayout.closeDrawer(startLayoutDrawer);
        }
        if(v.getId()==magazineLayout.getId()){
            if (currentTab != 3) {
                currentTab = 3;
                showSelectedTab();
            } else
                drawerLayout.closeDrawer(startLayoutDrawer);
        }
        if(v.getId()==extraLayout.getId()){
            if (currentTab != 2) {
                currentTab = 2;
                showSelectedTab();
            } else
                drawerLayout.closeDrawer(startLayoutDrawer);
        }
        // The sos entry changes no tab; it calls the AppUtils2 helper and then closes the drawer.
        if(v.getId()==sosLayout.getId()){
            AppUtils2.openFacebookGroup(this);
            drawerLayout.closeDrawer(startLayoutDrawer);
        }
        if(v.getId()==logoutButton.getId()){
            showLogoutDialog();
        }
        // Settings opens over this screen with a slide-up animation, while this screen stays in
        // place.
        if(v.getId()==settingsButton.getId()){
            startActivity(new Intent(getApplicationContext(), Act_settings.class));
            overridePendingTransition(R.anim.slide_in_up, R.anim.do_not_move);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must receive configuration changes too, so its indicator matches the new
        // configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        
        // Get references from xml
        activity = this;
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        startLayoutDrawer = (RelativeLayout) findViewById(R.id.start_layout_drawer);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        titleImage = (ImageView) findViewById(R.id.imageTitle);
        titleText = (TextView) findViewById(R.id.textViewTitleSection);
        headerImage = (ImageView) findViewById(R.id.imageHeader);
        studentCodeText = (TextView) findViewById(R.id.textViewStudentCode);
        nameText = (TextView) findViewById(R.id.textViewName);
        courseTypeText = (TextView) findViewById(R.id.home_txt_course_type);
        endDateText = (TextView) findViewById(R.id.home_txt_end_date);
        studentDataLayout = (LinearLayout) findViewById(R.id.studentData);
        radioLayout = (LinearLayout) findViewById(R.id.radio);
        newsLayout = (LinearLayout) findViewById(R.id.news);
        extraLayout = (LinearLayout) findViewById(R.id.extra);
        magazineLayout = (LinearLayout) findViewById(R.id.magazine);
        sosLayout = (LinearLayout) findViewById(R.id.sos);
        studentDataText = (TextView) findViewById(R.id.studentData_txt);
        radioText = (TextView) findViewById(R.id.radio_txt);
        newsText = (TextView) findViewById(R.id.news_txt);
        extraText = (TextView) findViewById(R.id.extra_txt);
        magazineText = (TextView) findViewById(R.id.magazine_txt);
        sosText = (TextView) findViewById(R.id.sos_txt);
        logoutButton = (ImageView) findViewById(R.id.logout);
        settingsButton = (ImageView) findViewById(R.id.settings);

        // The header is filled only when the application holds a session user. With none, the
        // header texts keep their layout values and no device registration runs.
        App app = (App) getApplication();
        studentData = app.getSession();
        if(studentData!=null){
            nameText.setText(studentData.getName());
            // Course type 1 shows the course name, 2 and 3 show fixed labels, and any other value
            // leaves the course-type text unchanged.
            switch(studentData.getCourseType()){
                case 1:
                    courseTypeText.setText(studentData.getCourseName());
                    break;
                case 2:
                    courseTypeText.setText(R.string.teens);
                    break;
                case 3:
                    courseTypeText.setText(R.string.master);
                    break;
                default:
                    break;
            }
            endDateText.setText(studentData.getEndDate());
            // The code is the prefix followed by the number, e.g. "AB" and 12 give "AB12".
            studentCodeText.setText(studentData.getCodePrefix()+studentData.getCodeNumber());
            // Registers this device in the background, passing the student number as text along
            // with the prefix.
            DeviceRegisterTask task = new DeviceRegisterTask(getApplicationContext(), Integer.toString(studentData.getCodeNumber()), studentData.getCodePrefix());
            task.execute();
        }

        // Set on click listeners
        studentDataLayout.setOnClickListener(this);
        radioLayout.setOnClickListener(this);
        newsLayout.setOnClickListener(this);
        extraLayout.setOnClickListener(this);
        magazineLayout.setOnClickListener(this);
        sosLayout.setOnClickListener(this);

        // The logout and settings buttons get the listener only when both were found in the
        // inflated layout.
        if(logoutButton!=null && settingsButton!=null){
            logoutButton.setOnClickListener(this);
            settingsButton.setOnClickListener(this);
        }

        // On 7-inch tablets the drawer takes 67% of the real screen width; e.g. 1200 px gives 804
        // px.
        if(AppUtils2.isTablet7(this)){
            startLayoutDrawer.getLayoutParams().width=(int) (float) (AppUtils.getRealScreenWidth(this)*0.67);
        }
        
        // The header image is sized from the screen height: 1920 px gives a height of 240 and a
        // width of 1920 / 4.5 = 426.67, truncated to 426.
        headerImage.getLayoutParams().height = AppUtils.getRealScreenHeight(activity)/8;
        headerImage.getLayoutParams().width = (int) (AppUtils.getRealScreenHeight(activity)/4.5);
        // Links the drawer to the toolbar's navigation button. The onDrawerOpened override only
        // calls the default.
        drawerToggle = new ActionBarDrawerToggle(
                this, 
                drawerLayout, 
                toolbar,
                R.string.drawer_open, 
                R.string.drawer_close
            ) { 
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }
        };

        // The toolbar becomes the action bar, so the options menu and drawer toggle appear on it.
        // Its title is hidden because titleImage and titleText show the section instead.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        
        // On recreation the fragment manager restores the shown fragment, so replacing it here would
        // throw the restored one away for a fresh copy.
        if (savedInstanceState == null)
            showSelectedTab();
        AppUtils2.markAppRunning(getApplication());
        // Configures the AppRate prompt: no waiting days after install, five launches, a reminder
        // interval of two, a "later" button and debug off. monitor counts this launch before the
        // conditions are checked.
        hotchemi.android.rate.AppRate config = hotchemi.android.rate.AppRate.with(this);
        config.setInstallDays(0);
        config.setLaunchTimes(5);
        config.setRemindInterval(2);
        config.setShowLaterButton(true);
        config.setDebug(false);
        config.monitor();
        hotchemi.android.rate.AppRate.showRateDialogIfMeetsConditions(this);

        // The magazine entry is hidden when AppUtils2 reports France as the country, and shown
        // otherwise.
        if(AppUtils2.isCountryFrance(getApplicationContext())){
            magazineLayout.setVisibility(View.GONE);
        }else{
            magazineLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        // Kept so that showSelectedTab can show this icon only on Home.
        notificationItem = menu.findItem(R.id.notification);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        // Se ho cliccato su una voce nell'Actionbar che corrisponde al bottone del drawer non faccio nulla
        if (drawerToggle.onOptionsItemSelected(item))
            return true;

        // Handle action buttons
        if(item.getItemId()==R.id.notification){
            // The notification entry opens Act_Notification with the same slide-up animation as
            // settings. The item still falls through to the default handling below.
            Intent intent = new Intent(activity, Act_Notification.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_up, R.anim.do_not_move);
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Aligns the drawer indicator with the drawer state once restoration is done.
        drawerToggle.syncState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Any exception while posting is caught and ignored, so onStart always completes.
        try {
            // The start is delayed by 450 ms. isFinishing() skips it when logout or back has
            // already ended the activity during the wait, and the state check when onStop has
            // already run.
            new Handler().postDelayed(() -> {
                if (!isFinishing() && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    Intent intent=new Intent(Act_Home.this, CloseService.class);
                    // Started before binding so the service outlives the unbind in onStop. The flag
                    // is set on the request, so onStop unbinds even before the connection arrives.
                    startService(intent);
                    serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
            }, 450);
        }catch (Exception e){}
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinds only when marked bound, and clears the flag, so a later finish does not stop the
        // service.
        if(serviceBound) {
            unbindService(serviceConnection);
            serviceBound=false;
        }
    }
}
