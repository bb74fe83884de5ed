/*
 * Tests the podcast player's screen controls and the service's reactions to the media
 * notification, phone calls and unplugged headphones. Each test plays a podcast through the same
 * path: log in, open Radio, tap the podcast, then confirm the dialog. Results are checked on both
 * the play/pause icon and the `RadioService` state. The service is destroyed after each test.
 */
package it.talrilin.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.SeekBar;


import org.junit.After;
import org.junit.Test;

import it.talrilin.app.Activities.Act_Home;
import it.talrilin.app.Services.RadioService;

/** The podcast player: its screen's controls, the media notification's buttons, calls and unplugged headphones. */
public class PodcastPlayerTest extends AppTestBase {
    private RadioService radio;

    /** Logs in, opens Radio from the drawer, taps the podcast and lets the phone-state explanation go. */
    private void play(String podcast) throws Exception {
        loginAs("S1001", "alpha1");
        assertTrue(app.waitFor(() -> app.current() instanceof Act_Home, 30000));
        openSection("radio");
        assertTrue(app.waitFor(() -> app.viewWithText(podcast) != null, 15000));
        app.tap(podcast);
        app.tap(app.current().getString(R.string.ok));
        radio = (RadioService) app.services.get(RadioService.class);
        // Waits until the screen's icon and the service agree that playback has started.
        assertTrue(app.waitFor(() -> showsIcon("icon_pause") && radio.isPlaying(), 15000));
    }

    private boolean showsIcon(String icon) {
        // Looks for the play/pause button's entry in the driver's screen dump, which names the
        // icon it currently shows.
        return app.screen().contains("#single_podcast_play_pause [" + icon + "]");
    }

    private boolean passed(String time) {
        // A string comparison works because times are zero-padded "mm:ss": "00:09" is below
        // "00:20" because '0' sorts before '2'.
        return app.text("single_podcast_time_passed").compareTo(time) >= 0;
    }

    @After
    public void stopPlayer() {
        if (radio != null) radio.onDestroy();
    }

    @Test
    public void playsPausesSkipsAndSeeks() throws Exception {
        play("Coffee break");
        // Two seconds in, more than twenty seconds remain of the podcast.
        assertTrue(app.waitFor(() -> passed("00:02") && app.text("single_podcast_time_remained").startsWith("-00:2"), 10000));

        SeekBar bar = (SeekBar) app.view("single_podcast_seekbar");
        // The bar's maximum is 30, the podcast's length in the bar's units.
        assertEquals(30, bar.getMax());
        // Two thirds of the track width inside the padding, so the tap lands on 2/3 of 30 = 20,
        // which is why the time passed must reach "00:20".
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 2f / 3;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap on the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        assertTrue(app.waitFor(() -> passed("00:20"), 10000));

        app.click("single_podcast_play_pause");
        // After a pause the icon turns to play and the service reports state 0.
        assertTrue(app.waitFor(() -> showsIcon("icon_play") && radio.getPlaybackState() == 0, 5000));
        String pausedAt = app.text("single_podcast_time_passed");
        // The time passed must not move during two seconds of pause.
        app.settle(2000);
        assertEquals(pausedAt, app.text("single_podcast_time_passed"));

        // Next changes the title and level at once; playback of the second podcast, index 1,
        // follows asynchronously.
        app.click("single_podcast_next");
        assertEquals("City life", app.text("single_podcast_txt_title"));
        assertEquals("2-4", app.text("single_podcast_txt_level"));
        assertTrue(app.waitFor(() -> showsIcon("icon_pause") && radio.isPlaying() && radio.getCurrentIndex() == 1, 15000));
        app.click("single_podcast_next"); // the last podcast: its next button is disabled
        assertEquals("City life", app.text("single_podcast_txt_title"));
        // Previous goes back to the first podcast and plays it again.
        app.click("single_podcast_previous");
        assertEquals("Coffee break", app.text("single_podcast_txt_title"));
        assertTrue(app.waitFor(() -> radio.isPlaying() && radio.getCurrentIndex() == 0, 15000));
    }

    @Test
    public void notificationButtonsCallsAndUnpluggedHeadphonesActOnThePlayer() throws Exception {
        play("City life");
        // The notification the service last put in the foreground, read through its shadow.
        Notification shown = shadowOf(radio).getLastForegroundNotification();
        assertEquals("City life", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // the collapsed notification keeps play/pause, which follows "previous"
        assertArrayEquals(new int[] {1}, shown.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));

        // Notification buttons are found by their labels, taken from the app's string resources.
        app.notificationButton(app.current().getString(R.string.pause));
        assertTrue(app.waitFor(() -> showsIcon("icon_play") && radio.getPlaybackState() == 0, 5000));
        app.notificationButton(app.current().getString(R.string.play));
        assertTrue(app.waitFor(() -> showsIcon("icon_pause") && radio.isPlaying(), 5000));
        app.notificationButton(app.current().getString(R.string.previous));
        assertTrue(app.waitFor(() -> "Coffee break".equals(app.text("single_podcast_txt_title")) && radio.isPlaying(), 15000));

        TelephonyManager phone = (TelephonyManager) app.current().getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses the player; going back to idle resumes it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "555 0100");
        assertTrue(app.waitFor(() -> showsIcon("icon_play") && radio.getPlaybackState() == 0, 5000));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(app.waitFor(() -> showsIcon("icon_pause") && radio.isPlaying(), 5000));

        // The "becoming noisy" broadcast, sent when headphones are unplugged, pauses the player
        // without resuming it.
        app.current().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertTrue(app.waitFor(() -> showsIcon("icon_play") && radio.getPlaybackState() == 0, 5000));
    }
}
