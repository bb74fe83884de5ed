/*
 * Shows the open-source licenses screen. onCreate places LicensesFragment in the container and
 * sets the toolbar as the action bar with home and title hidden. It then writes the app name and
 * version into the toolbar text. The close image and the home item both finish with a slide-down
 * exit.
 */
package it.talrilin.app.Activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.extra.LicensesFragment;

import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.R;

public class Act_appLicense extends AppCompatActivity {
    /**
     * Builds the label from the app_name string and the package's versionName; for example, app
     * name "Demo" and version "2.1" give "Demo V.2.1". It must run after versionText is bound in
     * onCreate. If the package lookup fails, only the stack trace is printed and the text keeps
     * its layout value.
     */
    public void showVersionName() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String Version = pInfo.versionName;
            String Appname = getString(R.string.app_name);
            versionText.setText(Appname + " V." + Version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    //views
    private Toolbar toolbar;
    private ImageView closeButton;
    private FrameLayout container;
    private TextView versionText;

    @Override
    public void finish() {
        super.finish();
        // The screen beneath stays still while this one slides down.
        overridePendingTransition(R.anim.do_not_move,R.anim.slide_out_down_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_app_license);

        toolbar = (Toolbar) findViewById(R.id.license_toolbar);
        container = (FrameLayout) findViewById(R.id.license_container);
        closeButton = (ImageView) findViewById(R.id.license_img_close);
        versionText = (TextView) findViewById(R.id.license_txt_toolbar);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        AppUtils.lockLandscape(this, AppUtils2.isTablet(getApplicationContext()));

        // replace discards any fragment already in the container, such as one restored after
        // recreation, so only this new instance remains.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(container.getId(), new LicensesFragment(), null);
        transaction.commit();

        // The built-in home button and title are turned off; the layout's close image and
        // versionText take their place.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        showVersionName();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is still handled here, although display-home is turned off in onCreate.
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }
}
