/*
 * Builds the foreground media notification for RadioService and keeps its MediaSessionCompat in
 * step. Each public entry point ends in showNotification. That method reads the stored track and
 * the service's playing flag, writes session metadata and playback state, and assembles the action
 * buttons. It then posts the result through service.startForeground under one fixed id, so each
 * call replaces the previous notification. Until updateTrack sets a track, the radio title and app
 * icon are shown. The buttons fire broadcasts built by createActionIntent, and tapping the body
 * opens Act_dummy.
 */
package it.talrilin.app.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import app.model.Line;

import it.talrilin.app.Activities.Act_dummy;
import it.talrilin.app.R;
import it.talrilin.app.Services.RadioService;

import java.io.FileNotFoundException;
import java.io.IOException;

public class NotificationController {

    private Context context;
    private MediaSessionCompat mediaSession;
    private RadioService service;
    /**
     * The same id serves startForeground and the content PendingIntent request code. Reusing it
     * makes each refresh update the one notification instead of adding another.
     */
    private int notificationId = 1226;
    /**
     * This stays null until updateTrack supplies a line, and it keeps that line until updateTrack
     * is called again.
     */
    private Line track;

    public NotificationController(RadioService service, MediaSessionCompat mediaSession,
                                  Context context) {
        this.service = service;
        this.context = context;
        this.mediaSession = mediaSession;
    }

    public void show() {
        // With every flag false, only the play/pause button is added, and the compact view shows
        // that single action at index 0.
        showNotification(false, false, false);
    }

    public void refreshNotification(boolean closeVisible, boolean previousVisible, boolean nextVisible) {
        showNotification(closeVisible, previousVisible, nextVisible);
    }

    public void updateTrack(Line line, boolean closeVisible, boolean previousVisible, boolean nextVisible) {
        // The track is stored before refreshing so that the rebuilt notification uses its texts
        // and artwork.
        track = line;
        refreshNotification(closeVisible, previousVisible, nextVisible);

    }

    public void showNotification(boolean closeVisible, boolean previousVisible,
                                       boolean nextVisible) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getString(R.string.notif_player_channel_id_push));
        // The app icon is the fallback art. If loading the track's image from the Uri throws, the
        // exception is printed and this icon is kept.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
        if (track != null) {
            try {
                icon = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(track.getNote()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (track != null) {

            mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, icon)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, icon)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, context.getString(R.string.app_name))
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.getEnglish())
                    .build());
        } else {
            mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, icon)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, icon)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, context.getString(R.string.app_name))
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, context.getString(R.string.myes_radio))
                    .build());
        }

        // playback actions supported by the session
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT);

        mediaSession.setActive(true);
        // Position 0 and speed 1 are passed in both branches; only the state switches, between
        // playing and stopped, according to the service.
        if (service.isPlaying()) {
            stateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, 0, 1);
        } else {
            stateBuilder.setState(PlaybackStateCompat.STATE_STOPPED, 0, 1);
        }

        mediaSession.setPlaybackState(stateBuilder.build());


        // play/pause comes after "previous" when that is shown, and close comes last
        int playPause = previousVisible ? 1 : 0;
        // Indices follow the order in which actions are added below: previous, play/pause, next,
        // close. With all four shown, playPause is 1 and close is 1 + 2 = 3; with only play and
        // close shown, they are 0 and 1. Without close, only play/pause appears in the compact
        // view.
        MediaStyle mediaStyle = closeVisible ? new MediaStyle().setMediaSession(mediaSession.getSessionToken()).setShowActionsInCompactView(playPause, playPause + (nextVisible ? 2 : 1))
                : new MediaStyle().setMediaSession(mediaSession.getSessionToken()).setShowActionsInCompactView(playPause);


        // setOngoing and setAutoCancel(false) keep the notification from being swiped or tapped
        // away, and setOnlyAlertOnce stops each refresh from alerting again.
        notificationBuilder
                .setSmallIcon(R.drawable.icon_notif_podcast)
                .setStyle(mediaStyle)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                .setAutoCancel(false);

        if (track != null) {
            // The content text is the track's getEnglish value and the title is its getItalian
            // value. Without a track, both show the radio string.
            notificationBuilder.setContentText(track.getEnglish())
                    .setSubText(context.getString(R.string.app_name))
                    .setContentTitle(track.getItalian())
                .setLargeIcon(icon);
        } else {

            notificationBuilder.setContentText(context.getString(R.string.myes_radio))
                    .setSubText(context.getString(R.string.app_name))
                    .setContentTitle(context.getString(R.string.myes_radio))
                    .setLargeIcon(icon);
        }

        // action codes: 1 play, 2 pause, 3 close, 4 previous, 5 next
        if (previousVisible)
            notificationBuilder.addAction(R.drawable.vt_icon_previous, context.getString(R.string.previous), createActionIntent(4));

        // Pause is offered while playing and play otherwise, so the button always offers the
        // opposite of the current state.
        if (service.isPlaying()) {
            notificationBuilder.addAction(R.drawable.vt_icon_pause, context.getString(R.string.pause), createActionIntent(2));
        } else {
            notificationBuilder.addAction(R.drawable.vt_icon_play, context.getString(R.string.play), createActionIntent(1));
        }
        if (nextVisible)
            notificationBuilder.addAction(R.drawable.vt_icon_next, context.getString(R.string.next), createActionIntent(5));
        if (closeVisible)
            notificationBuilder.addAction(R.drawable.vt_icon_close, context.getString(R.string.close), createActionIntent(3));

        Intent notifyIntent = new Intent(context, Act_dummy.class);
        notifyIntent.putExtra("onNotificationStart", true);
        // The flag is needed because the activity may be started from a non-activity context such
        // as the service.
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, notifyIntent, 0);
        notificationBuilder.setContentIntent(pendingIntent);
        Notification mNotification = notificationBuilder.build();
        // Promotes the service to the foreground with this notification. Calling it again with the
        // same id replaces the notification already shown.
        service.startForeground(notificationId, mNotification);
    }

    private PendingIntent createActionIntent(int actionCode) {
        Intent actionIntent;

        // Maps each code to a broadcast intent carrying one of the app's action strings. Any code
        // outside 1 to 5 falls through and returns null.
        switch (actionCode) {
            case 1:
                actionIntent = new Intent("it.talrilin.app.ACTION_NOTIF_PLAY");
                return PendingIntent.getBroadcast(context, 1, actionIntent, 0);
            case 2:
                actionIntent = new Intent("it.talrilin.app.ACTION_NOTIF_PAUSE");
                return PendingIntent.getBroadcast(context, 2, actionIntent, 0);
            case 3:
                actionIntent = new Intent("it.talrilin.app.ACTION_NOTIF_CLOSE");
                return PendingIntent.getBroadcast(context, 3, actionIntent, 0);
            case 4:
                actionIntent = new Intent("it.talrilin.app.ACTION_NOTIF_PREVIOUS");
                return PendingIntent.getBroadcast(context, 3, actionIntent, 0);
            case 5:
                actionIntent = new Intent("it.talrilin.app.ACTION_NOTIF_NEXT");
                return PendingIntent.getBroadcast(context, 3, actionIntent, 0);
        }
        return null;
    }
}
