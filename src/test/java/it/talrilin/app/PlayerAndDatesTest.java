/*
 * Tests the podcast player's handling of audio focus and the dates chosen for the adult home's
 * check-in pop-up. The player test takes the focus listener from the shadow `AudioManager` and
 * calls it as the system would. It then checks playback through both the service and the
 * play/pause icon, and counts ExoPlayer playback threads to see whether a stopped player was
 * released. The dates test edits the stub student before logging in. It then finds the level page
 * that shows a unit, and opens its check-ins pop-up from the revision row.
 */
package it.talrilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import app.fragments2.LevelPageFragment;
import it.talrilin.app.Activities.Act_Home;
import it.talrilin.app.Services.RadioService;
import stubserver.StubServer;

/** The podcast player around audio focus, and the dates of the adult home's check-ins and focus events. */
@Config(qualifiers = "h1600dp")
public class PlayerAndDatesTest extends AppTestBase {
    /**
     * Wait limit in milliseconds for the home and level-page loads.
     */
    private static final long LONG = 60000;
    private RadioService radio;

    @After
    public void stopPlayer() {
        // Null when the test never reached playback, as in the dates test.
        if (radio != null) radio.onDestroy();
    }

    private boolean playing() {
        // Playback counts only when the service reports playing and the screen shows the pause
        // icon.
        return radio.isPlaying() && app.screen().contains("#single_podcast_play_pause [icon_pause]");
    }

    private static long playbackThreads() {
        // ExoPlayer runs one thread with this name per player instance that has not been released,
        // so the count tracks live players.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ExoPlayer:Playback")).count();
    }

    @Test
    public void focusRegainedAfterDuckingKeepsPlayingAndAReplayReleasesTheStoppedPlayer() throws Exception {
        loginAs("S1001", "alpha1");
        assertTrue(app.waitFor(() -> app.current() instanceof Act_Home, 30000));
        openSection("radio");
        assertTrue(app.waitFor(() -> app.viewWithText("Coffee break") != null, 15000));
        app.tap("Coffee break");
        // Dismisses the phone-state explanation dialog with its OK button, after which playback
        // starts.
        app.tap(app.current().getString(R.string.ok));
        radio = (RadioService) app.services.get(RadioService.class);
        assertTrue(app.waitFor(this::playing, 15000));
        AudioManager audio = (AudioManager) app.current().getSystemService(Context.AUDIO_SERVICE);
        // The listener of the last focus request the app made, so the test can deliver focus
        // changes directly.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest.getOnAudioFocusChangeListener();

        // a notification sound ducks the podcast for a moment; it plays on
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Focus comes back right after a duck; a second later the podcast must still be playing.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        app.settle(1000);
        assertTrue(app.screen(), playing());

        // another app takes the audio, then the user plays the podcast again: one player is left
        long threads = playbackThreads();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // Waits for the state value the service reports after a full focus loss, before the user
        // replays.
        assertTrue(app.waitFor(() -> radio.getPlaybackState() == 5, 5000));
        app.click("single_podcast_play_pause");
        assertTrue(app.waitFor(this::playing, 15000));
        // The thread count drops back to the baseline, so starting the replay released the stopped
        // player instead of leaving a second one.
        assertTrue(app.waitFor(() -> playbackThreads() == threads, 5000));
    }

    /** The view of the level page that shows the text. */
    private View page(FragmentManager fm, String text) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof LevelPageFragment && f.getView() != null && in(f.getView(), null, text) != null) return f.getView();
            View v = f.isAdded() ? page(f.getChildFragmentManager(), text) : null;
            if (v != null) return v;
        }
        return null;
    }

    @Test
    public void theNextCheckInIsTheNearestUpcomingAndAFocusEventWithAnotherDateFormatIsListed() throws Exception {
        // Launched without `loginAs` so the stub data can be changed before login loads it.
        app = AppDriver.launch(null);
        JSONObject student = StubServer.student("S1001");
        // Adds a second, later check-in to lesson 13's in-school list; the pop-up must still pick
        // the nearer one already in the stub.
        student.getJSONObject("lessons").getJSONObject("13").getJSONObject("cp").getJSONArray("inschool").put(new JSONObject()
                .put("idattivita", "6302").put("data ", "10/06/2030").put("ora ", "16:00").put("lezione", "C2")
                .put("descrizione", "Writing check-in").put("risultato", JSONObject.NULL).put("vototype", "0"));
        // Gives the first focus event a year-month-day date, another format than the
        // day/month/year of the check-ins, and expects it listed all the same.
        student.getJSONArray("focus").getJSONObject(0).put("data ", "2030-05-20");
        app.type("editTextStudentCode", "S1001");
        app.type("editTextPsswd", "alpha1");
        app.click("buttonLogin");
        assertTrue(app.screen(), app.waitFor(() -> app.current() instanceof Act_Home && app.viewWithText("Revision and checkpoints") != null, LONG));

        assertTrue(app.screen(), app.waitFor(() -> app.viewWithText("Pronunciation workshop") != null
                && app.viewWithText("Grammar focus: past tenses") != null, LONG));

        // the level page's revision row, once it is laid out
        assertTrue(app.screen(), app.waitFor(() -> in(page(((FragmentActivity) app.current()).getSupportFragmentManager(), "Unit 2"), null, "Revision and checkpoints") != null, LONG));
        View checks = in(page(((FragmentActivity) app.current()).getSupportFragmentManager(), "Unit 2"), null, "Revision and checkpoints");
        while (!(checks.getParent() instanceof RecyclerView)) checks = (View) checks.getParent();
        // The header indicator is clicked before the check-ins area, with a short settle after
        // each click for the views to update.
        in(checks, "headerIndicatorCheck", null).performClick();
        app.settle(300);
        in(checks, "layout_tap_checkIns", null).performClick();
        app.settle(300);
        // The pop-up shows the nearest upcoming check-in, the speaking one, not the added writing
        // one.
        assertEquals("Booked \u2022 25/05/2030", app.text("flTxtStatusLesson"));
        assertEquals("Speaking check-in", app.text("textViewDescriptionLesson"));
    }
}
