/*
 * Shows one message passed in the "message" extra, with its body rendered through
 * AppUtils.fromHtml. After the views are set up, it starts FlagCheckTask with the session user's
 * code number and prefix and the message id. With no extras at all, the activity finishes before
 * it inflates any layout.
 */
package it.talrilin.app.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import app.model.User;
import app.model.Message;
import app.network.FlagCheckTask;

import it.talrilin.app.common.App;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.R;

public class Act_message extends AppCompatActivity {
    //views
    private Toolbar toolbar;
    private ImageView closeButton;
    private AppCompatTextView messageText;

    //Data
    private Message message;
    private User user;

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
        // The return after finish keeps onCreate from reading the message or touching views that
        // were never inflated.
        if(getIntent().getExtras() == null) {
            finish();
            return;
        }
        // Once extras exist, "message" is expected to be present, since getMessage and getId are
        // called on it below.
        message = (Message) getIntent().getSerializableExtra("message");

        setContentView(R.layout.act_message);

        toolbar = (Toolbar) findViewById(R.id.message_toolbar);
        closeButton = (ImageView) findViewById(R.id.message_img_close);
        messageText = (AppCompatTextView) findViewById(R.id.message_txt);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        messageText.setText(AppUtils.fromHtml(message.getMessage()));

        // The session user is needed only for the FlagCheckTask call at the end.
        user = ((App)getApplication()).getSession();

        // The built-in home button and title are hidden, so the close image is the way out.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The int values are sent as strings by concatenation, e.g. 3 becomes "3". This runs
        // on every creation of the activity, recreation included.
        new FlagCheckTask(this, "" + user.getCodeNumber(), user.getCodePrefix(), "" + message.getId()).execute();
    }
}
