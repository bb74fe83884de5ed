/*
 * Plays a list of audio tracks with ExoPlayer, keeping a media session, a notification and audio
 * focus in step with playback. Clients bind through RadioBinder, hand over a list with
 * setPlaylist, and drive playback with togglePlayPause, seekTo and the skip paths. Notification
 * buttons, phone-call events and the audio-becoming-noisy broadcast arrive as intents and all pass
 * through handleAction. Media-button commands come in through mediaSessionCallback. Every player
 * state change reaches onPlayerStateChanged, which turns it into the playbackState code, gives up
 * audio focus when playback stops, and calls broadcastStatus so the notification and local
 * listeners see the change.
 */
package it.talrilin.app.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.media.MediaBrowserServiceCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import app.model.Line;
import app.model.Topic;
import app.telephony.PhoneCallListener;

import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.common.NotificationController;
import it.talrilin.app.R;

import java.util.ArrayList;
import java.util.List;

public class RadioService extends MediaBrowserServiceCompat implements Player.EventListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Published through setSessionToken in onCreate. Its callback handles media-button and
     * transport commands, and the session is released in onDestroy.
     */
    private MediaSessionCompat mediaSession;
    /**
     * Replaced by play whenever a new track or a rebuilt stream is needed; null before the first
     * play and after onDestroy.
     */
    private SimpleExoPlayer player;
    private AudioFocusRequest focusRequest;
    /**
     * The track last passed to play with a new title. togglePlayPause replays it, and play
     * compares titles against it to decide whether to reuse the player.
     */
    private Topic currentPodcast;
    private NotificationController notificationHelper;
    private BroadcastReceiver actionReceiver;
    private com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector sessionConnector;
    private ArrayList<Topic> podcasts;
    /**
     * Position in podcasts. The skip paths move it by one and call setPlaylist, and hasPrevious
     * and hasNext read it.
     */
    private int index;
    private AudioManager audioManager;
    /**
     * wasPlaying records whether playback was running before a phone call. onPlayerStateChanged
     * updates it only while inCall is false, so pausing for a call leaves it set.
     */
    private boolean wasPlaying = false;
    private boolean inCall = false;
    private IBinder binder = new RadioBinder();
    // 0 paused, 1 playing, 2 error, 4 ended, 5 idle
    private int playbackState = 0;
    /**
     * Set by ACTION_ON_CLOSE and cleared by ACTION_ON_REOPEN; passed to every notification
     * refresh.
     */
    private boolean appClosed = false;
    private boolean loadingNewTrack = false;
    private TelephonyManager telephonyManager;
    private PhoneCallListener phoneListener;

    /**
     * Returns false at the first index, with no list, or with a one-item list. For example, index
     * 2 in a list of 5 gives true.
     */
    public boolean hasPrevious() {
        if(index == 0){
            return false;
        }else{
            if(podcasts != null){
                return podcasts.size() != 1;
            }else{
                return false;
            }
        }
    }

    /**
     * True unless index is the last position. With 3 tracks, index 0 or 1 gives true and index 2
     * gives false.
     */
    public boolean hasNext() {
        if(podcasts != null){
            return index != podcasts.size()-1;
        }else{
            return false;
        }
    }

    public int getCurrentIndex(){
        return index;
    }

    /**
     * Both getters return -1 when no player exists yet or after onDestroy; otherwise they return
     * the player's values in milliseconds.
     */
    public long getDuration(){
        if (player != null) {
            return player.getDuration();
        }
        return -1;
    };

    public long getPosition(){
        if (player != null) {
            return player.getCurrentPosition();
        }
        return -1;
    }

    public int getPlaybackState(){
        return playbackState;
    }

    /**
     * Handed out by onBind to clients that are not media browsers, giving them direct calls on
     * this instance.
     */
    public class RadioBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    /**
     * Called once from onCreate. The receiver registered here is removed in onDestroy, where the
     * phone listener is also switched off with LISTEN_NONE.
     */
    public void registerReceivers(){
        phoneListener = new PhoneCallListener(getApplicationContext());
        telephonyManager = (TelephonyManager)getApplicationContext().getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        String action_play = "it.talrilin.app.ACTION_NOTIF_PLAY";
        String action_pause = "it.talrilin.app.ACTION_NOTIF_PAUSE";
        String action_close = "it.talrilin.app.ACTION_NOTIF_CLOSE";
        String action_previous = "it.talrilin.app.ACTION_NOTIF_PREVIOUS";
        String action_next = "it.talrilin.app.ACTION_NOTIF_NEXT";
        String action_on_close = "it.talrilin.app.ACTION_ON_CLOSE";
        String action_on_reopen = "it.talrilin.app.ACTION_ON_REOPEN";
        String phone_call_ended = "it.talrilin.app.ACTION_PHONE_CALL_ENDED";
        String phone_call = "it.talrilin.app.ACTION_PHONE_CALL";
        String audio_becoming_noisy = "android.media.AUDIO_BECOMING_NOISY";
        // Every action, including the system AUDIO_BECOMING_NOISY broadcast, is routed to
        // handleAction by the single receiver below.
        String[] actions = {action_play, action_pause, action_close, action_previous, action_next, action_on_close, action_on_reopen, phone_call_ended, phone_call, audio_becoming_noisy};
        IntentFilter filter = new IntentFilter();
        for(String action : actions){
            filter.addAction(action);
        }
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleAction(intent);
            }
        };
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions to the receiver.
        registerReceiver(actionReceiver,filter,Context.RECEIVER_NOT_EXPORTED);
    }

    public boolean isPlaying() {
        return playbackState == 1;
    }

    /**
     * Pausing only clears playWhenReady, so the player stays READY and onPlayerStateChanged moves
     * the code to 0. Any other code, including 2, 4 and 5, replays currentPodcast through the
     * focus request, and play decides whether to reuse or rebuild the player.
     */
    public void togglePlayPause(){
        if(playbackState == 1){
            player.setPlayWhenReady(false);
        }else{
            requestFocusAndPlay(currentPodcast);
        }
    }

    /**
     * Called after every player state change and every error, so the notification buttons and
     * listeners of ACTION_RADIO_STATUS_UPDATE follow the current state code.
     */
    public void broadcastStatus(){
        notificationHelper.refreshNotification(appClosed,hasPrevious(),hasNext());
        Intent intent = new Intent("it.talrilin.app.ACTION_RADIO_STATUS_UPDATE");
        intent.putExtra("status", playbackState);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // stop() sends the player to IDLE, so the code becomes 5, and a later resume through
        // togglePlayPause makes play build a fresh player for the same track. A transient loss
        // stops playback only while it is playing, and a regained focus resumes only if not
        // already playing.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                player.stop();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if(isPlaying()) player.stop();
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if(!isPlaying()) togglePlayPause();
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        // Connections from media browsers get the MediaBrowserServiceCompat binder; all other
        // binds get RadioBinder.
        if ("android.media.browse.MediaBrowserService".equals(action)) {
            return super.onBind(intent);
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // The session must exist and its token must be set before NotificationController is built,
        // because the controller receives the session.
        mediaSession = new MediaSessionCompat(this,"MyesRadioService");
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        mediaSession.setCallback(mediaSessionCallback);
        sessionConnector = new com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector(mediaSession);
        setSessionToken(mediaSession.getSessionToken());
        registerReceivers();
        AppUtils2.createPlayerChannel(getApplicationContext());
        notificationHelper = new NotificationController(this, mediaSession, getApplicationContext());
        AppUtils2.installSecurityProvider(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        AppUtils2.setCurrentPodcast(getApplication(),null);
        // The connector is detached before the session is released, and phone-state listening is
        // turned off. Listeners then hear ACTION_CHANGED_RADIO before the receiver is unregistered
        // and the player-active flag is cleared.
        sessionConnector.setPlayer(null);
        mediaSession.setActive(false);
        mediaSession.release();
        TelephonyManager manager = (TelephonyManager)getApplicationContext().getSystemService(TELEPHONY_SERVICE);
        if(manager!=null){
            manager.listen(phoneListener,PhoneStateListener.LISTEN_NONE);
        }
        Intent intent = new Intent("it.talrilin.app.ACTION_CHANGED_RADIO");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        unregisterReceiver(actionReceiver);
        AppUtils2.setPlayerActive(getApplication(),false);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification is shown on every start command, not just the first.
        notificationHelper.show();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task drops the notification and stops the service, and onDestroy then
        // stops and releases the player.
        stopForeground(true);
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    public void requestFocusAndPlay(Topic track) {
        int result;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(playbackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build();
            result = audioManager.requestAudioFocus(focusRequest);
            // Playback starts when focus is granted and also when the request fails outright. Only
            // AUDIOFOCUS_REQUEST_DELAYED, which is possible here because delayed gain is accepted,
            // skips it. The later AUDIOFOCUS_GAIN then goes to onAudioFocusChange, which calls
            // togglePlayPause.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED || result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                play(track);
            }
        }else{
            // Before Android 8.0 the listener is passed directly, and the same granted-or-failed
            // rule applies.
            result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED || result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                play(track);
            }
        }
    }

    /**
     * Tracks are matched by title only. For the same title, a new player is built only when there
     * is none, or the last one ended (4) or went idle (5), which is then released. Otherwise the
     * existing player and its position are kept. loadingNewTrack makes the next READY state send
     * ACTION_PREPARED.
     */
    public void play(Topic track) {
        if(currentPodcast != null){
            if(currentPodcast.getTitle().equals(track.getTitle())){
                if(player == null){
                    player = AppUtils2.createExoPlayer(getApplicationContext(), track.getIntro());
                    loadingNewTrack = true;
                }else{
                    if(playbackState == 4 || playbackState == 5){
                        player.release();
                        player = AppUtils2.createExoPlayer(getApplicationContext(), track.getIntro());
                        loadingNewTrack = true;
                    }
                }
            }else{
                // A different title replaces currentPodcast, saves it through
                // AppUtils2.setCurrentPodcast and builds a new player.
                currentPodcast = track;
                AppUtils2.setCurrentPodcast(getApplication(),track);
                player = AppUtils2.createExoPlayer(getApplicationContext(), track.getIntro());
                loadingNewTrack = true;
            }
        }else{
            currentPodcast = track;
            AppUtils2.setCurrentPodcast(getApplication(),track);
            player = AppUtils2.createExoPlayer(getApplicationContext(), track.getIntro());
            loadingNewTrack = true;
        }
        // playWhenReady makes the player start once prepared. Reaching READY then reports code 1
        // and, for a newly built player, ACTION_PREPARED.
        player.setPlayWhenReady(true);
        player.addListener(this);
        // The notification shows the track's subtitle, audio and footer, with the previous and
        // next flags computed from the current index.
        notificationHelper.updateTrack(new Line(track.getSubtitle(),track.getAudio(),track.getFooter()),appClosed,hasPrevious(),hasNext());
        AppUtils2.setPlayerActive(getApplication(),true);
    }

    /**
     * Any existing player is stopped and released first. With shouldPlay false only the list and
     * index change, so the next togglePlayPause plays currentPodcast, not the track at the new
     * index. An index outside the list throws from get after the list and index are already
     * stored.
     */
    public void setPlaylist(ArrayList<Topic> tracks, int currentIndex, boolean shouldPlay) {
        if(player != null){
            player.stop();
            player.release();
        }
        podcasts = tracks;
        index = currentIndex;
        Topic track = tracks.get(currentIndex);
        if(shouldPlay){
            requestFocusAndPlay(track);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Maps ExoPlayer states to the codes: READY while playing is 1, READY while paused is 0,
        // ENDED is 4 and IDLE is 5. BUFFERING matches no branch, so the code keeps its last value,
        // yet the status is still broadcast.
        if(playWhenReady && playbackState == Player.STATE_READY){
            this.playbackState = 1;
            if(!inCall){
                wasPlaying = true;
            }
            // ACTION_PREPARED is sent only for the first READY after play built a player. The flag
            // is then cleared, so later pauses and resumes do not send it again.
            if(loadingNewTrack){
                Intent intent = new Intent("it.talrilin.app.ACTION_PREPARED");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
            loadingNewTrack = false;
        }else if(!playWhenReady && playbackState == Player.STATE_READY){
            this.playbackState = 0;
            if(!inCall){
                wasPlaying = false;
            }
            // Focus is given up on pause, end and idle, so the next play always goes through a
            // fresh focus request.
            abandonAudioFocus();
        }else if(playbackState == Player.STATE_ENDED){
            this.playbackState = 4;
            if(!inCall){
                wasPlaying = false;
            }
            abandonAudioFocus();
        }else if(playbackState == Player.STATE_IDLE){
            this.playbackState = 5;
            if(!inCall){
                wasPlaying = false;
            }
            abandonAudioFocus();
        }
        broadcastStatus();
    }

    @Override
    public void onRepeatModeChanged(int mode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean enabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Code 2 is broadcast before the notification text changes. The text tells a missing
        // network apart from other failures and takes the place of the current track's subtitle.
        playbackState = 2;
        wasPlaying = false;
        broadcastStatus();
        String message = getString(R.string.error_try_again);
        if(!AppUtils.isNetworkAvailable(getApplicationContext())){
            message = getString(R.string.no_connection_error);
        }
        Line line = new Line(message,currentPodcast.getAudio(),currentPodcast.getFooter());
        notificationHelper.updateTrack(line,appClosed,hasPrevious(),hasNext());
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    /*MEDIA BROWSING SERVICE*/

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // A null root makes MediaBrowserServiceCompat refuse every browser connection, leaving
        // playback to the session and RadioBinder.
        return null;
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {

    }

    public void abandonAudioFocus(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses the request built by the latest requestFocusAndPlay.
            audioManager.abandonAudioFocusRequest(focusRequest);
        } else {
            audioManager.abandonAudioFocus(this);
        }
    }

    /**
     * Play and pause both toggle, so each command acts on the current state rather than on the
     * command received; a pause while already paused starts playback.
     */
    final MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            togglePlayPause();
        }

        @Override
        public void onPause() {
            togglePlayPause();
        }

        @Override
        public void onSkipToNext() {
            if(hasNext()){
                // The index moves first, and setPlaylist then plays the track at that position.
                // ACTION_CHANGED_PODCAST then tells listeners the new index.
                index++;
                setPlaylist(podcasts,index,true);
                Intent intent = new Intent("it.talrilin.app.ACTION_CHANGED_PODCAST");
                intent.putExtra("index",index);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }

        @Override
        public void onSkipToPrevious() {
            if(hasPrevious()){
                index--;
                setPlaylist(podcasts,index,true);
                Intent intent = new Intent("it.talrilin.app.ACTION_CHANGED_PODCAST");
                intent.putExtra("index",index);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }
    };

    public void handleAction(Intent intent){
        // Each action is compared in turn against the current intent; the play and pause buttons
        // both toggle.
        if(intent.getAction().equals("it.talrilin.app.ACTION_NOTIF_PLAY")){
            togglePlayPause();
        }else if(intent.getAction().equals("it.talrilin.app.ACTION_NOTIF_PAUSE")){
            togglePlayPause();
        }else if(intent.getAction().equals("it.talrilin.app.ACTION_NOTIF_PAUSE")){
            togglePlayPause();
        }else if(intent.getAction().equals("it.talrilin.app.ACTION_NOTIF_CLOSE")){
            // Closing from the notification drops it and requests a stop of the service, which
            // leads to onDestroy.
            stopForeground(true);
            stopSelf();
        }else if(intent.getAction().equals("it.talrilin.app.ACTION_NOTIF_PREVIOUS")){
            // Besides hasPrevious, the index must lie between 1 and podcasts.size(). For example,
            // index 3 in a 5-item list steps back to 2 and plays that track.
            if(hasPrevious() && index > 0 && index <= podcasts.size()){
                index--;
                setPlaylist(podcasts,index,true);
                Intent i = new Intent("it.talrilin.app.ACTION_CHANGED_PODCAST");
                i.putExtra("index",index);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
            }
        }else if(intent.getAction().equals("it.talrilin.app.ACTION_NOTIF_NEXT")){
            // hasNext is checked first, which also keeps the size call away from a null list. For
            // example, index 1 of 5 steps to 2.
            if(hasNext() && index >= -1 && index < podcasts.size()-1){
                index++;
                setPlaylist(podcasts,index,true);
                Intent i = new Intent("it.talrilin.app.ACTION_CHANGED_PODCAST");
                i.putExtra("index",index);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
            }
        }else if(intent.getAction().equals("it.talrilin.app.ACTION_ON_CLOSE")){
            // Only the notification changes with the closed flag; playback goes on.
            appClosed = true;
            notificationHelper.refreshNotification(true,hasPrevious(),hasNext());
        }else if(intent.getAction().equals("it.talrilin.app.ACTION_ON_REOPEN")){
            appClosed = false;
            notificationHelper.refreshNotification(false,hasPrevious(),hasNext());
        }else if(intent.getAction().equals("it.talrilin.app.ACTION_PHONE_CALL")){
            // Trace: while playing, wasPlaying is true. The call sets inCall and pauses, and code
            // 0 leaves wasPlaying true. ACTION_PHONE_CALL_ENDED then clears inCall and toggles
            // back to playing. A call while not playing clears both flags, so nothing resumes.
            if(playbackState == 1) {
                if(wasPlaying){
                    inCall = true;
                    togglePlayPause(); // STOP PLAYING AND WASPLAYING STAYS TRUE
                }
            }else{
                inCall = false;
                wasPlaying = false;
            }
        }else if(intent.getAction().equals("it.talrilin.app.ACTION_PHONE_CALL_ENDED")){
            inCall = false;
            if(wasPlaying){
                togglePlayPause(); // RESUME PLAYING IF WASPLAYING IS TRUE
            }
        }else if(intent.getAction().equals("android.media.AUDIO_BECOMING_NOISY")){
            // AUDIO_BECOMING_NOISY, sent for example when headphones are unplugged, pauses only
            // while playing, so it never starts playback.
            if(isPlaying()){
                togglePlayPause();
            }
        }
    }

    /**
     * Ignored when no player exists.
     */
    public void seekTo(long position) {
        if(player != null){
            player.seekTo(position);
        }
    }

    /**
     * Changes only the index read by the skip paths and the has-next and has-previous checks.
     * Playback and currentPodcast stay as they are, and no bounds check is done.
     */
    public void setIndex(int i) {
        index = i;
    }
}
