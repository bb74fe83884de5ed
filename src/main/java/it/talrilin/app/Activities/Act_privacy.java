/*
 * Shows the policy text from the EXTRA_PRIVACY extra under the privacyPolicy title, in a toolbar
 * layout with a close image. onCreate binds the views, passes the tablet check to lockLandscape,
 * and calls showPolicy last. showPolicy needs titleText, policyText and policy to be set already.
 * The close image and the home item both finish with a slide-down exit.
 */
package it.talrilin.app.Activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.R;

public class Act_privacy extends AppCompatActivity {
    //views
    private Toolbar toolbar;
    private ImageView closeButton;
    private TextView titleText;
    private TextView policyText;

    /**
     * Null when the extra is missing; TextView.setText then shows empty text.
     */
    private String policy;


    private void showPolicy(){
        titleText.setText(R.string.privacyPolicy);
        policyText.setText(policy);
    }

    @Override
    public void finish() {
        super.finish();
        // The screen beneath stays still while this one slides down; this has to follow
        // super.finish.
        overridePendingTransition(R.anim.do_not_move, R.anim.slide_out_down_activity);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_privacy);

        policy = getIntent().getStringExtra(AppConstants.EXTRA_PRIVACY);

        toolbar = (Toolbar) findViewById(R.id.privacy_toolbar);
        policyText = (TextView) findViewById(R.id.privacy_text);
        closeButton = (ImageView) findViewById(R.id.privacy_img_close);
        titleText = (TextView) findViewById(R.id.privacy_txt_toolbar);


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        AppUtils.lockLandscape(this, AppUtils2.isTablet(getApplicationContext()));

        // The built-in home button and title are hidden; titleText and the close image stand in
        // for them.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        showPolicy();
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
