package it.talrilin.app.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import it.talrilin.app.common.AppUtils2;

/**
 * Never shows any UI. It always finishes at once and starts Act_splash only when the app is not
 * already running.
 */
public class Act_dummy extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(AppUtils2.isAppRunning(getApplication())) {
            finish();
        }else{
           Intent intent = new Intent(getApplicationContext(), Act_splash.class);
           intent.putExtras(getIntent());
            startActivity(intent);
            finish();
        }
    }
}
