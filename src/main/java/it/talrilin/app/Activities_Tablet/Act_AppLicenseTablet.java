/*
 * Screen that hosts LicensesFragment under a toolbar showing the app name and version, and closes
 * with a slide-down animation. onCreate binds the views, wires the close button, places the
 * fragment into the container and sets the toolbar as action bar with home and title hidden. It
 * then fills in the version text. The close button and the home menu item both call finish.
 */
package it.talrilin.app.Activities_Tablet;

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

public class Act_AppLicenseTablet extends AppCompatActivity {

    private Toolbar toolbar;
    private FrameLayout container;
    private ImageView closeButton;
    private TextView versionText;

    @Override
    public void finish() {
        super.finish();
        // The leaving screen slides down while the one below stays still, on every device.
        overridePendingTransition(R.anim.do_not_move, R.anim.slide_out_down_activity);
    }

    /**
     * Builds app name + " V." + versionName, e.g. versionName 2.3 gives "<app name> V.2.3". If the
     * package lookup fails, the stack trace is printed and the text keeps its layout value.
     */
    public void showAppVersion(){
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(),0);
            String version = pInfo.versionName;
            String vstring = getString(R.string.app_name) + " V." + version;
            versionText.setText(vstring);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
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
            public void onClick(View view) {
                finish();
            }
        });

        // Orientation is locked using AppUtils2's tablet check rather than the resource flag.
        AppUtils.lockLandscape(this, AppUtils2.isTablet(getApplicationContext()));

        LicensesFragment licensesFragment = new LicensesFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment replaces whatever is in the container, with no tag and no back stack entry.
        fragmentTransaction.replace(container.getId(), licensesFragment, null);
        fragmentTransaction.commit();

        // Home, up arrow and title are all turned off, so the toolbar shows none of the default
        // action bar content.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Runs after versionText is bound above; called earlier, setText would hit a null field.
        showAppVersion();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The home item closes the screen just as the close button does.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
