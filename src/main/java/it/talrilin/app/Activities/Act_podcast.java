/*
 * Hosts a PodcastFragment built from the "podcasts" list and the starting "index" extra. The
 * toolbar's home arrow uses icon_left and closes the screen. Key presses go first to the
 * fragment's handleVolumeKey. With no extras, the activity finishes before it inflates anything.
 */
package it.talrilin.app.Activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.fragments.PodcastFragment;
import app.model.Topic;

import it.talrilin.app.R;

import java.util.ArrayList;

public class Act_podcast extends AppCompatActivity {

    private Toolbar toolbar;
    private FrameLayout container;

    private ArrayList<Topic> podcasts;
    private int index;

    /**
     * Kept so that onKeyDown can reach it; it is set in onCreate.
     */
    private PodcastFragment fragment;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent().getExtras() == null) {
            finish();
            return;
        }
        // A missing "podcasts" extra leaves a null list, which is passed to the fragment
        // unchanged; "index" defaults to 0.
        podcasts = (ArrayList<Topic>) getIntent().getSerializableExtra("podcasts");
        index = getIntent().getIntExtra("index", 0);
        setContentView(R.layout.act_podcast);

        toolbar = (Toolbar) findViewById(R.id.podcast_toolbar);
        container = (FrameLayout) findViewById(R.id.podcast_container);

        // replace drops any fragment already in the container, so a recreated activity shows only
        // this new instance.
        fragment = PodcastFragment.newInstance(podcasts, index);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(container.getId(), fragment, null);
        transaction.commit();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_left);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }


    @Override
    public void onRequestPermissionsResult(final int permsRequestCode, String[] permissions, final int[] grantResults) {
        // Only forwards to the default handling.
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A return of 0 consumes the key by returning true. Any other value passes the key on to
        // the default handling, so keys the fragment rejects still behave as usual.
        int action = fragment.handleVolumeKey(keyCode);
        return action != 0 ? super.onKeyDown(keyCode, event) : true;
    }
}
