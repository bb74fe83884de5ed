/*
 * Hosts PodcastFragment for the list of Topic items in the "podcasts" extra, starting at the
 * "index" extra, which is 0 when absent. The toolbar's up arrow finishes the screen, and each key
 * press goes first to the fragment, whose result decides whether the default key handling runs.
 */
package it.talrilin.app.Activities_Tablet;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.fragments.PodcastFragment;
import app.model.Topic;

import it.talrilin.app.R;

import java.util.ArrayList;

public class Act_podcast_tablet extends AppCompatActivity {
    private Toolbar toolbar;
    private FrameLayout container;
    private ArrayList<Topic> podcasts;
    private int index;
    private PodcastFragment podcastFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without any extras the screen finishes at once, and the return keeps the rest of
        // onCreate from running.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        podcasts = (ArrayList<Topic>) getIntent().getSerializableExtra("podcasts");
        index = getIntent().getIntExtra("index", 0);
        setContentView(R.layout.act_podcast);
        toolbar = findViewById(R.id.podcast_toolbar);
        container = findViewById(R.id.podcast_container);
        // The fragment is built from the list and start index and added without a tag; the
        // activity keeps its reference for key handling.
        podcastFragment = PodcastFragment.newInstance(podcasts, index);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(container.getId(), podcastFragment, null);
        transaction.commit();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_left);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // A result of 0 from handleVolumeKey means the fragment consumed the key, so true is
        // returned and the system does nothing more; any other value passes the key to the default
        // handling.
        if (!(podcastFragment.handleVolumeKey(keyCode) == 0)) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow, drawn with icon_left, finishes this screen rather than navigating to a
            // parent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
