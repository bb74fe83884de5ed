/*
 * Hosts SettingsFragment in a container under a toolbar whose home button and title are hidden.
 * The screen closes through its own close image or the home item. Closing plays a slide-down exit
 * over a still screen, the reverse of the slide-up that Act_Notification plays when it opens this
 * screen.
 */
package it.talrilin.app.Activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.extra.SettingsFragment;

import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.R;

/**
 * Settings screen for phones and tablets.
 */
public class Act_settings extends AppCompatActivity {
    //views
    private Toolbar toolbar;
    private FrameLayout container;
    private ImageView closeButton;


    @Override
    public void finish() {
        super.finish();
        // This has to follow super.finish so that the slide-down replaces the default exit.
        overridePendingTransition(R.anim.do_not_move,R.anim.slide_out_down_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings);

        toolbar = (Toolbar) findViewById(R.id.settings_toolbar);
        container = (FrameLayout) findViewById(R.id.settings_container);

        closeButton = (ImageView) findViewById(R.id.settings_img_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The tablet check is passed as the flag, so the orientation lock depends on the device
        // type.
        AppUtils.lockLandscape(this, AppUtils2.isTablet(getApplicationContext()));

        // replace drops any fragment already in the container, such as one restored after
        // recreation, so only this new instance remains.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(container.getId(), new SettingsFragment(), null);
        transaction.commit();

        // The built-in home button and title are turned off, and the layout's close image takes
        // their place.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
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
