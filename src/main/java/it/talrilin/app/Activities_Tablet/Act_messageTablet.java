/*
 * Reads a Message from the "message" intent extra, renders its text as HTML under a toolbar with
 * no title or home button, then starts FlagCheckTask with the session user's code number and
 * prefix and the message id. The close button finishes with a slide-down exit.
 */
package it.talrilin.app.Activities_Tablet;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * Shows the text of a message.
 */

public class Act_messageTablet extends AppCompatActivity{
    private Toolbar toolbar;
    private ImageView closeButton;
    private AppCompatTextView messageText;

    private Message message;
    private User user;
    @Override
    public void finish(){
        super.finish();
        overridePendingTransition(R.anim.do_not_move, R.anim.slide_out_down_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Without any extras the screen finishes before inflating a layout, and the return keeps
        // the rest of onCreate from touching views.
        if(getIntent().getExtras()==null){
            finish();
            return;
        }

        message = (Message)getIntent().getSerializableExtra("message");
        setContentView(R.layout.act_message);
        toolbar = (Toolbar) findViewById(R.id.message_toolbar);
        closeButton = (ImageView) findViewById(R.id.message_img_close);
        messageText = (AppCompatTextView)findViewById(R.id.message_txt);

        closeButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });

        messageText.setText(AppUtils.fromHtml(message.getMessage()));
        user = ((App) getApplication()).getSession();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Numbers become strings by concatenation with an empty string, so code number 42 is sent
        // as "42".
        new FlagCheckTask(this, "" + user.getCodeNumber(), user.getCodePrefix(), "" + message.getId()).execute();
    }
}
