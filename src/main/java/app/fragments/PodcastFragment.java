/*
 * Shows one podcast from a list and controls its playback through a bound RadioService.
 * newInstance packs the list and starting index into arguments, onCreate reads them back, and
 * onCreateView builds the player screen, sizes the cover card and wires the buttons and seek bars.
 * onStart binds the service and starts a half-second polling loop for position and duration.
 * onResume listens for the service's status, prepared and changed-podcast broadcasts. The shared
 * fields index, podcast and isReady are kept in step with the service, and onStop either stops the
 * service or leaves it playing before unbinding.
 */
package app.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.Picasso;

import app.model.Topic;

import it.talrilin.app.R;
import it.talrilin.app.Services.RadioService;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;

import java.util.ArrayList;

/**
 * One onClick handles all five buttons, telling them apart by view id, so every button registers
 * this fragment as its listener.
 */
public class PodcastFragment extends Fragment implements View.OnClickListener {
    private LinearLayout itemLayout;
    private CardView card;
    private ImageView cardImage;
    private View bottomLine;
    private AppCompatTextView levelText, titleText;
    private AppCompatSeekBar progressBar, volumeBar;
    private ImageView volumeMinButton, volumeMaxButton;
    private AppCompatTextView timePassedText, timeRemainedText;
    private ImageView playPauseButton, previousButton, nextButton;

    /**
     * Position of the shown item in podcasts; every place that changes it also reloads podcast
     * from the list at the new index.
     */
    private int index;
    private ArrayList<Topic> podcasts;
    private Topic podcast;

    // --- for music service ---
    private RadioService radioService;
    private BroadcastReceiver statusReceiver;
    private AudioManager audioManager;
    /**
     * pendingStart starts true so the first connection hands the playlist to the service; isReady
     * gates both user seeking and the progress polling until the service has prepared or is
     * already on this podcast.
     */
    private boolean isBound = false, stopServiceOnDisconnect = false, pendingStart = true, isReady = false;
    private Handler progressHandler;
    private Runnable progressRunnable;

    /**
     * Receives the RadioService instance from its binder and decides whether the service needs
     * this fragment's playlist or the fragment should follow the service.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            RadioService.RadioBinder rbinder = (RadioService.RadioBinder) binder;
            radioService = rbinder.getService();

            // On a fresh start the service gets this fragment's playlist, unless the current podcast
            // already has this podcast's title. In that case the service is treated as
            // already holding it, and seeking is enabled at once.
            if(pendingStart) {
                if(AppUtils2.getCurrentPodcast(getActivity().getApplication()) != null) {
                    String currentTitle = AppUtils2.getCurrentPodcastTitle(getActivity().getApplication());
                    if(!podcast.getTitle().equals(currentTitle)) {
                        radioService.setPlaylist(podcasts, index, true);
                        isReady = false;
                    }
                    else isReady = true;
                }
                else {
                    radioService.setPlaylist(podcasts, index, true);
                    isReady = false;
                }
            }
            else {
                // Without a pending start the service already has a playlist, so the fragment
                // adopts the service's current index instead of its own argument.
                index = radioService.getCurrentIndex();
                podcast = podcasts.get(index);
                isReady = true;
                updatePodcastView();
            }

            pendingStart = false;
            // setPackage confines this broadcast to receivers in this app.
            isBound = true;
            Intent intent = new Intent("it.talrilin.app.ACTION_ON_REOPEN");
            intent.setPackage(getActivity().getPackageName());
            getActivity().sendBroadcast(intent);

            // Syncs the play/pause icon with the service at once rather than waiting for the next
            // status broadcast.
            updatePlayState(radioService.getPlaybackState());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the connection is lost unexpectedly, not on
            // unbindService, so the normal teardown happens in onStop.
            isBound = false;

            if(stopServiceOnDisconnect) {
                radioService.stopSelf();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The list is deserialized Topic objects stored by newInstance under the same keys.
            podcasts = (ArrayList<Topic>) getArguments().getSerializable("podcasts");
            index = getArguments().getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_podcast, container, false);

        itemLayout = rootView.findViewById(R.id.single_podcast_layout);
        card = rootView.findViewById(R.id.single_podcast_card);
        cardImage = rootView.findViewById(R.id.single_podcast_card_img);
        bottomLine = rootView.findViewById(R.id.single_podcast_bottom_line);
        levelText = rootView.findViewById(R.id.single_podcast_txt_level);
        titleText = rootView.findViewById(R.id.single_podcast_txt_title);

        volumeMinButton = rootView.findViewById(R.id.single_podcast_img_volume_min);
        volumeMaxButton = rootView.findViewById(R.id.single_podcast_img_volume_max);

        progressBar = rootView.findViewById(R.id.single_podcast_seekbar);
        volumeBar = rootView.findViewById(R.id.single_podcast_seekbar_volume);

        timePassedText = rootView.findViewById(R.id.single_podcast_time_passed);
        timeRemainedText = rootView.findViewById(R.id.single_podcast_time_remained);

        playPauseButton = rootView.findViewById(R.id.single_podcast_play_pause);
        previousButton = rootView.findViewById(R.id.single_podcast_previous);
        nextButton = rootView.findViewById(R.id.single_podcast_next);

        // Size the card from the screen; on tablets the layout takes half the screen width
        int cardWidth = (int) (AppUtils.getRealScreenHeight(getActivity()) / 3.5);
        if(!AppUtils2.isTablet(getActivity())) {
            if(AppUtils2.isTallScreen(getActivity())) {
                cardWidth = AppUtils.getRealScreenWidth(getActivity()) / 2;
            }
            else cardWidth = (int) (AppUtils.getRealScreenWidth(getActivity()) / 2.3);
        }
        else {
            // Only on tablets the surrounding layout is narrowed to half the screen width.
            ViewGroup.LayoutParams params =  itemLayout.getLayoutParams();
            params.width = AppUtils.getRealScreenWidth(getActivity()) / 2;
        }

        // Width and height are set to the same value, so the card is always square.
        card.getLayoutParams().width = cardWidth;
        card.getLayoutParams().height = cardWidth;
        podcast = podcasts.get(index);

        playPauseButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        volumeMinButton.setOnClickListener(this);
        volumeMaxButton.setOnClickListener(this);

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(radioService != null) {
                    if(isReady) {
                        if(fromUser) {
                            // The bar counts seconds (polling sets its max to duration / 1000), so
                            // progress 75 seeks to 75000 ms. Checking fromUser keeps the polling
                            // loop's own setProgress calls from seeking.
                            radioService.seekTo(progress * 1000);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Init the volume bar
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The bar's range is the stream's own volume index range, so its progress can be passed to
        // setStreamVolume unchanged.
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Flag 0 changes the volume without showing the system volume panel. This also
                // runs for programmatic setProgress calls, which is how the min/max buttons and
                // handleVolumeKey reach the real volume.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // On the first visit without the permission an explanation dialog is shown and it makes
        // the request; on later visits the permission is requested directly.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            SharedPreferences preferences = AppUtils.getPreferences(getActivity());
            if(!preferences.getBoolean("shown_read_phone_dialog", false)) {
                showPhoneStateDialog();
            }
            else requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 342);
        }

        updatePodcastView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // Each start creates a fresh Handler and runnable; onStop removes the callbacks of the
        // current pair.
        bindRadioService();
        startProgressUpdates();
        super.onStart();
    }

    @Override
    public void onStop() {
        // If nothing is playing, the service is stopped outright; if audio is playing, it keeps
        // running and only an ACTION_ON_CLOSE broadcast is sent.
        if(radioService != null && isBound) {
            if(!radioService.isPlaying()) {
                if(isBound) {
                    radioService.stopForeground(true);
                    radioService.stopSelf();
                }
            }
            else {
                Intent intent = new Intent("it.talrilin.app.ACTION_ON_CLOSE");
                intent.setPackage(getActivity().getPackageName());
                getActivity().sendBroadcast(intent);
            }
        }

        // Standard case: Fragment is stopping, we must free resources
        if (isBound) {
            // Unbinding comes after the stop decision because it clears the radioService reference
            // that decision needs.
            getActivity().unbindService(serviceConnection);
            radioService = null;
            isBound = false;
        }

        // Stop handlers and reset flags
        if(progressHandler != null && progressRunnable != null) {
            progressHandler.removeCallbacks(progressRunnable);
        }

        // Cleared so seeking and polling stay off until the next connection or ACTION_PREPARED.
        isReady = false;
        super.onStop();
    }

    @Override
    public void onResume() {
        // The receiver exists only between onResume and onPause, so the UI takes service updates
        // only while resumed.
        String[] actions = {
                "it.talrilin.app.ACTION_RADIO_STATUS_UPDATE",
                "it.talrilin.app.ACTION_CHANGED_PODCAST",
                "it.talrilin.app.ACTION_PREPARED"
        };

        // Register the filters
        IntentFilter intentFilter = new IntentFilter();
        for (String action : actions) {
            intentFilter.addAction(action);
        }

        // Receive updates from the radio service for UI update purposes
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Receive is ready, so I can enable seek bar
                if(intent.getAction().equals("it.talrilin.app.ACTION_PREPARED")) {
                    // A newly set playlist leaves isReady false; this broadcast is what enables
                    // seeking and progress polling for it.
                    isReady = true;
                }

                // Receive the play pause status update
                if(intent.getAction().equals("it.talrilin.app.ACTION_RADIO_STATUS_UPDATE")) {
                    // The default of -1 matches no case in updatePlayState, so a missing extra
                    // leaves the icon unchanged.
                    int state = intent.getIntExtra("status", -1); // If playing or paused
                    updatePlayState(state);
                }

                // Update the podcast info
                if(intent.getAction().equals("it.talrilin.app.ACTION_CHANGED_PODCAST")) {
                    // The service moved to another track on its own, so the fragment follows its
                    // index and redraws.
                    index = intent.getIntExtra("index", -1);
                    podcast = podcasts.get(index);
                    updatePodcastView();
                }
            }
        };

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, intentFilter);

        // Update icon state
        if(radioService != null) updatePlayState(radioService.getPlaybackState());
        else updatePlayState(1);

        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Toggles only when a service is bound and the player is active; otherwise
        // bindRadioService starts the service with pendingStart set, so the connection hands over
        // the playlist.
        if (view.getId() == playPauseButton.getId()) {
            if(radioService != null) {
                if(AppUtils2.isPlayerActive(getActivity().getApplication())) {
                    radioService.togglePlayPause();
                }
                else bindRadioService();
            }
            else bindRadioService();
        }

        // The view updates at once, then the service gets the new index and the whole playlist.
        // updateNavButtons disables next on the last item and previous on the first.
        if (view.getId() == nextButton.getId()) {
            index = ++index;
            podcast = podcasts.get(index);
            updatePodcastView();

            if(radioService != null) {
                radioService.setIndex(index);
                radioService.setPlaylist(podcasts, index, true);
            }
            else bindRadioService();
        }

        if (view.getId() == previousButton.getId()) {
            index = --index;
            podcast = podcasts.get(index);
            updatePodcastView();

            if(radioService != null) {
                radioService.setIndex(index);
                radioService.setPlaylist(podcasts, index, true);
            }
            else bindRadioService();
        }
        
        // Moving the volume bar triggers its listener, which applies the value to the music
        // stream.
        if(view.getId() == volumeMinButton.getId()) {
            volumeBar.setProgress(0);
        }

        if(view.getId() ==  volumeMaxButton.getId()) {
            volumeBar.setProgress(volumeBar.getMax());
        }
    }

    /**
     * The flag is saved before the dialog shows, so later visits request the permission directly
     * even if this dialog is dismissed without pressing OK.
     */
    public void showPhoneStateDialog() {
        // Tells you've already used this, so is not the first time anymore
        SharedPreferences.Editor editor = AppUtils.getPreferencesEditor(getActivity());
        editor.putBoolean("shown_read_phone_dialog", true).apply();

        String message = getString(R.string.to_pause_streaming_when_receiving_call_listen);
        AlertDialog.Builder builder = AppUtils.createDialogBuilder(getActivity(), message);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 342);
                dialogInterface.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * If the player is inactive, the service is also started, not just bound, so it keeps running
     * after onStop unbinds; onStop's stopSelf is what ends it when nothing plays.
     */
    public void bindRadioService() {
        Intent serviceIntent = new Intent(getActivity(), RadioService.class);
        if(AppUtils2.isPlayerActive(getActivity().getApplication())) {
            getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        else {
            pendingStart = true;
            getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            getActivity().startService(serviceIntent);
        }
    }

    /**
     * Fields are used as the model names them: getAudio fills the level text, getSubtitle is
     * rendered as HTML, getFooter is the cover URL and getImage is a colour string for the bottom
     * line.
     */
    public void updatePodcastView() {
        levelText.setText(podcast.getAudio());
        titleText.setText(AppUtils.fromHtml(podcast.getSubtitle()));

        if(podcast.getFooter() != null) {
            Picasso.get().load(Uri.parse(podcast.getFooter())).into(cardImage);
        } else {
            // a podcast without an image shows the placeholder, not the previous podcast's image
            Picasso.get().load(R.drawable.placeholder).into(cardImage);
        }

        if(podcast.getImage() != null) {
            // Color.parseColor expects a form such as "#RRGGBB"; a null value leaves the previous
            // podcast's colour in place.
            bottomLine.setBackgroundColor(Color.parseColor(podcast.getImage()));
        }

        updateNavButtons();
    }

    // Playback states reported by the radio service
    public void updatePlayState(int state) {
        // States 1 and 3 show the pause icon and states 0, 2, 4 and 5 the play icon; any other
        // value leaves the icon as it was.
        switch (state) {
            case 0: {
                playPauseButton.setImageResource(R.drawable.icon_play);
                break;
            }
            case 1: {
                playPauseButton.setImageResource(R.drawable.icon_pause);
                break;
            }
            case 2: {
                playPauseButton.setImageResource(R.drawable.icon_play);
                break;
            }
            case 3: {
                playPauseButton.setImageResource(R.drawable.icon_pause);
                break;
            }
            case 4: {
                playPauseButton.setImageResource(R.drawable.icon_play);
                break;
            }
            case 5: {
                playPauseButton.setImageResource(R.drawable.icon_play);
                break;
            }
        }
    }

    /**
     * Both buttons are first re-enabled so one disabled at an earlier index comes back. For a list
     * of 3 at index 2 only next is dimmed to 0.40; for a one-item list both are.
     */
    public void updateNavButtons() {
        previousButton.setAlpha((float) 1.00);
        previousButton.setClickable(true);
        previousButton.setEnabled(true);

        nextButton.setAlpha((float) 1.00);
        nextButton.setClickable(true);
        nextButton.setEnabled(true);

        if(index == 0) {
            previousButton.setAlpha((float) 0.40);
            previousButton.setClickable(false);
            previousButton.setEnabled(false);
        }

        if(index == podcasts.size() - 1) {
            nextButton.setAlpha((float) 0.40);
            nextButton.setClickable(false);
            nextButton.setEnabled(false);
        }
    }

    public void startProgressUpdates() {
        // The no-argument Handler uses the calling thread's looper, which is the main thread in
        // onStart, so the runnable may touch views.
        progressHandler = new Handler();

        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Update if radio is set and is ready
                if (radioService != null && isReady) {
                    try {
                        long duration = radioService.getDuration();
                        long position = radioService.getPosition();

                        // Either value being -1 is treated as not yet known, and the texts and bar
                        // are left untouched.
                        if (duration != -1 && position != -1) {
                            timePassedText.setText(AppUtils2.formatDuration(position));
                            timeRemainedText.setText(AppUtils2.formatRemainingTime(duration, position));

                            // Integer division truncates to whole seconds: a duration of 185400 ms
                            // with position 61900 ms gives a bar max of 185 and progress 61.
                            int maxSeconds = (int) (duration / 1000);
                            int progressSeconds = (int) (position / 1000);

                            progressBar.setMax(maxSeconds);
                            progressBar.setProgress(progressSeconds);
                        }
                    }
                    catch (Exception e) {}
                }

                progressHandler.postDelayed(this, 500); // controlla ogni 0.5 secondi
            }
        };

        // Called on the UI thread, this runs the first tick immediately; each tick then
        // reschedules itself.
        getActivity().runOnUiThread(progressRunnable);
    }

    /**
     * Creates the fragment with the list and starting index stored in its arguments, which
     * onCreate reads.
     */
    public static PodcastFragment newInstance(ArrayList<Topic> podcasts, int index) {
        PodcastFragment fragment = new PodcastFragment();
        Bundle args = new Bundle();

        args.putSerializable("podcasts", podcasts);
        args.putInt("index", index);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Steps the volume bar by one and lets its listener set the stream volume; ProgressBar clamps
     * the value to 0..max, so pressing up at max changes nothing. Returns 0 when the key was a
     * volume key and -1 otherwise.
     */
    public int handleVolumeKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            volumeBar.setProgress(volumeBar.getProgress() + 1);
            return 0;
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volumeBar.setProgress(volumeBar.getProgress() - 1);
            return 0;
        }

        return -1;
    }
}
