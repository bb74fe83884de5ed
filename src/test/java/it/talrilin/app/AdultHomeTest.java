/*
 * Checks the adult home screen end to end. Each test logs in as one of the stub server's students
 * and waits for the home activity to show a known text. It then reads and taps views through the
 * driver and compares what is shown with fixed expected values. Several tests also read the stub
 * server's student record afterwards, which proves that a tap reached the server: a feedback gets
 * when_read, a booking leaves last, a message's is_read becomes 1. The helpers wrap these steps:
 * log in and wait, click inside a found view, detect a dialog class, resolve a colour and read a
 * server list.
 */
package it.talrilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;

import app.fragments.HomeFragment;
import app.fragments.FocusFragment;
import app.fragments.NextActivitiesFragment;
import app.fragments.SmartDetailsFragment;
import app.fragments2.ArchiveFragment;
import app.fragments2.LevelPageFragment;
import app.fragments2.MessagesFragment;
import it.talrilin.app.Activities.Act_Home;
import it.talrilin.app.Activities.Act_message;
import it.talrilin.app.Activities.Act_webview_landscape;
import it.talrilin.app.common.LoadingDialog;
import stubserver.StubServer;

/**
 * The adult (course type 1) home on a phone: Home, MySmart, Next activities, Focus and Messages tabs.
 * A tall phone screen, so each list's rows are laid out without scrolling.
 */
@Config(qualifiers = "h1600dp")
public class AdultHomeTest extends AppTestBase {
    /**
     * Upper bound in milliseconds for each waitFor here. waitFor checks once per 50 ms step of app
     * time, so this allows 1200 steps before it gives up and returns false.
     */
    private static final long LONG = 60000;

    /**
     * Passes only once the current activity is Act_Home and a visible view shows exactly `shown`.
     * The screen dump, taken when the assertion is built, becomes the failure message.
     */
    private void home(String code, String password, String shown) throws Exception {
        loginAs(code, password);
        assertTrue(app.screen(), app.waitFor(() -> app.current() instanceof Act_Home && app.viewWithText(shown) != null, LONG));
    }

    /**
     * Fails with the id name and a screen dump when nothing is found under `root`. After the click
     * it lets 300 ms of app time pass, six 50 ms steps, so listeners, started activities and
     * dialogs act before the next assertion.
     */
    private void clickIn(View root, String idName) throws Exception {
        View v = in(root, idName, null);
        assertNotNull(idName + "\n" + app.screen(), v);
        v.performClick();
        app.settle(300);
    }

    /**
     * isInstance also matches subclasses. Only dialogs that dialogs() reports, showing with a
     * visible decor view, count.
     */
    private boolean showing(Class<? extends Dialog> cls) {
        for (Dialog d : app.dialogs()) if (cls.isInstance(d)) return true;
        return false;
    }

    /**
     * Resolves the colour against the current activity. It is compared below with the
     * ColorDrawable colour of the real-progress line.
     */
    private int color(int id) {
        return ContextCompat.getColor(app.current(), id);
    }

    /**
     * Reads the stub server's own student record, so assertions see what the app's requests
     * changed there, not what the app displays.
     */
    private JSONArray server(String code, String list) throws Exception {
        return StubServer.student(code).getJSONArray(list);
    }

    @Test
    public void homeShowsProgressAndBannersAndTheReadBannerLeaves() throws Exception {
        // S1001 has a real value of 55%, below the ideal 60%, and the line is expected red. S1002
        // in the next test has 80% against 70% and expects green.
        home("S1001", "alpha1", "Great progress in speaking!");
        assertEquals("60%", app.text("textViewValueideal"));
        assertEquals("55%", app.text("textViewValueReal"));
        assertEquals(color(R.color.EsaRed), ((ColorDrawable) app.view("home_real_line").getBackground()).getColor());
        assertEquals("Teacher", app.text("textViewTitlleN1"));
        assertEquals("Centre", app.text("textViewTitlleN2"));
        assertEquals("Remember to book your check-in.", app.text("textViewDescriptionN2"));

        // Opening the first banner shows its sender and date in a pop-up. Its button closes the
        // pop-up and marks the banner read.
        app.tap("Great progress in speaking!");
        assertEquals("Teacher", app.text("textViewTitleBannerPopUp"));
        assertEquals("03/05/2024", app.text("textViewDatePopUpBanner"));
        app.click("buttonPopUpBanner");
        // Only the first feedback gets when_read. The second stays unread and stays on the home
        // page.
        assertTrue(app.waitFor(() -> in(page(HomeFragment.class, null), null, "Great progress in speaking!") == null, LONG));
        assertFalse(server("S1001", "feedback").getJSONObject(0).isNull("when_read"));
        assertTrue(server("S1001", "feedback").getJSONObject(1).isNull("when_read"));
        assertNotNull(in(page(HomeFragment.class, null), null, "Remember to book your check-in."));
    }

    @Test
    public void closingABannerCardMarksItReadAndItMovesToTheArchive() throws Exception {
        home("S1002", "bravo2", "New business workshops are open.");
        assertEquals("70%", app.text("textViewValueideal"));
        assertEquals("80%", app.text("textViewValueReal"));
        assertEquals(color(R.color.greenDeep), ((ColorDrawable) app.view("home_real_line").getBackground()).getColor());
        // The archive must be empty before the card is closed, so the later archive entry can only
        // come from that close.
        assertNotNull(page(ArchiveFragment.class, "The archive is empty"));

        // S1002 has a single banner, so closing it leaves the "No news for you" empty view.
        app.click("ImageViewCloseN3");
        assertTrue(app.waitFor(() -> app.viewWithText("No news for you") != null, LONG));
        assertFalse(server("S1002", "feedback").getJSONObject(0).isNull("when_read"));
        // The archive page fills in after the server call, hence a wait rather than a direct
        // lookup.
        assertTrue(app.waitFor(() -> page(ArchiveFragment.class, "New business workshops are open.") != null, LONG));
        View archive = page(ArchiveFragment.class, null);
        assertNotNull(in(archive, "textViewTitle", "Centre"));
        assertNull(in(archive, null, "The archive is empty"));
    }

    @Test
    public void mySmartShowsTheLevelsInRangeOnTheCurrentOneWithItsLessonsAndTheirPopUps() throws Exception {
        home("S1001", "alpha1", "Unit 2");
        View smart = page(SmartDetailsFragment.class, null);
        TabLayout tabs = (TabLayout) in(smart, "tabLevels", null);
        // Five level tabs are shown and the pager starts on index 2, the third tab, which is named
        // Pre-Intermediate. The last tab's number is zero-padded as "05".
        assertEquals(5, tabs.getTabCount());
        assertEquals(2, ((ViewPager) in(smart, "flContentLvlPage", null)).getCurrentItem());
        assertNotNull(in(tabs.getTabAt(2).getCustomView(), "textViewName", "Pre-Intermediate"));
        assertNotNull(in(tabs.getTabAt(4).getCustomView(), "textViewNumber", "05"));

        View level = page(LevelPageFragment.class, "Unit 2");
        View unit2 = row(level, "Unit 2");
        assertNotNull(row(level, "Unit 3"));
        // Expanding the unit header reveals its lesson row. The row uses a hyphen in "Booked -
        // date", while the pop-up below uses a bullet.
        clickIn(unit2, "headerIndicatorLevel");
        assertNotNull(in(unit2, "textViewSubTitleSectionLesson", "Booked - 12/05/2030"));
        clickIn(unit2, "layout_tap_lesson");
        assertEquals("Booked \u2022 12/05/2030", app.text("flTxtStatusLesson"));
        assertEquals("Travel", app.text("textViewDescriptionLesson"));
        // Back goes to the lesson pop-up on top, closing it and leaving the home activity with no
        // dialog.
        app.back();
        assertTrue(app.current() instanceof Act_Home && app.dialogs().isEmpty());

        View unit1 = row(level, "Unit 1");
        clickIn(unit1, "headerIndicatorLevel");
        assertNotNull(in(unit1, "textViewPercentWarmup", "90%"));
        assertNotNull(in(unit1, "textViewSubTitleSectionLesson", "Done - 15/02/2024"));
        assertNotNull(in(unit1, "textViewPercentDigitalBook", "65%"));

        View checks = row(level, "Revision and checkpoints");
        clickIn(checks, "headerIndicatorCheck");
        clickIn(checks, "layout_tap_checkIns");
        assertEquals("Booked \u2022 25/05/2030", app.text("flTxtStatusLesson"));
        assertEquals("Speaking check-in", app.text("textViewDescriptionLesson"));
        app.back();

        // The warm-up opens the landscape web view. The URL it loads travels in the intent's "url"
        // extra.
        clickIn(unit1, "layout_tap_warmup");
        assertTrue(app.waitFor(() -> app.current() instanceof Act_webview_landscape, LONG));
        assertEquals("https://portal.example/warmup/13-1", app.current().getIntent().getStringExtra("url"));
        app.back();
        // The level page is looked up again after returning from the web view, instead of reusing
        // `level`.
        View unit3 = row(page(LevelPageFragment.class, "Unit 2"), "Unit 3");
        clickIn(unit3, "headerIndicatorLevel");
        clickIn(unit3, "layout_tap_lesson");
        assertTrue(app.waitFor(() -> app.current() instanceof Act_webview_landscape, LONG));
        // A PDF lesson is not loaded directly. Its address is passed as the url parameter of the
        // Google Docs viewer.
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=https://portal.example/pdf/unit13-3.pdf",
                app.current().getIntent().getStringExtra("url"));
    }

    @Test
    public void nextActivitiesListsTheBookingAndUnbookingItRemovesIt() throws Exception {
        home("S1002", "bravo2", "Lesson 9: meetings");
        View list = page(NextActivitiesFragment.class, null);
        // The date and time are joined by eight spaces inside a single text view.
        assertNotNull(in(list, "textViewActivityDate", "13/05/2030        09:00"));
        assertNotNull(in(list, "textViewRoom", "Room 1"));
        assertNotNull(in(list, "textViewLesson", "9"));

        clickIn(list, "buttonDeleteActivity");
        // "Yes" confirms the unbook question. The row then gives way to the "No activities booked"
        // view.
        app.tap("Yes");
        assertTrue(app.waitFor(() -> in(page(NextActivitiesFragment.class, null), null, "No activities booked") != null, LONG));
        assertNull(in(page(NextActivitiesFragment.class, null), null, "Lesson 9: meetings"));
        // The server's last list is now empty, and the loading dialog shown during the request has
        // been dismissed.
        assertEquals(0, server("S1002", "last").length());
        assertFalse(showing(LoadingDialog.class));
    }

    @Test
    public void aRefusedUnbookWarnsAndTheListShowsTheServersBookings() throws Exception {
        home("S1001", "alpha1", "Lesson 4: travel");
        assertNotNull(in(page(NextActivitiesFragment.class, null), "textViewOverbookingActivity", "Waiting list"));
        server("S1001", "last").remove(0);  // cancelled elsewhere meanwhile: the server refuses
        clickIn(page(NextActivitiesFragment.class, null), "buttonDeleteActivity");
        app.tap("Yes");
        // The refused request shows the generic error text. The list is then reloaded from the
        // server, so the cancelled booking is gone and the server's remaining one appears.
        assertTrue(app.waitFor(() -> app.viewWithText("Something went wrong. Please try again later.") != null, LONG));
        assertTrue(app.waitFor(() -> !showing(LoadingDialog.class)
                && in(page(NextActivitiesFragment.class, null), null, "Lesson 4: travel") == null, LONG));
        assertNotNull(in(page(NextActivitiesFragment.class, null), null, "Speaking club"));
    }

    @Test
    public void focusListsTheEventsNewestFirst() throws Exception {
        home("S1001", "alpha1", "Pronunciation workshop");
        ViewGroup rows = (ViewGroup) in(page(FocusFragment.class, null), "recycleViewActivities", null);
        // Two events are expected, ordered newest first. The 27/05/2030 event heads the list above
        // the workshop.
        assertEquals(2, rows.getChildCount());
        assertNotNull(in(rows.getChildAt(0), "textViewActivityDate", "27/05/2030        17:30"));
        assertNotNull(in(rows.getChildAt(0), "textViewTextActivity", "Grammar focus: past tenses"));
        assertNotNull(in(rows.getChildAt(1), "textViewTextActivity", "Pronunciation workshop"));
    }

    @Test
    public void messagesShowTheUnreadCountAndReadingOneMarksItRead() throws Exception {
        home("S1001", "alpha1", "Teacher Anna");
        // The badge counts unread messages. An unread sender is drawn at alpha 1 and a read one at
        // 0.3.
        assertEquals("1", app.text("badge"));
        View unread = page(MessagesFragment.class, null);
        assertEquals(1f, in(unread, "textViewSender", "Teacher Anna").getAlpha(), 0f);
        assertEquals(0.3f, in(unread, "textViewSender", "Front desk").getAlpha(), 0f);
        assertNotNull(in(page(ArchiveFragment.class, null), "textViewTextArchive", "Well done on unit 1."));

        ((TabLayout) app.view("tabHome")).getTabAt(4).select();
        clickIn(row(unread, "Teacher Anna"), "buttonSeeMore");
        assertTrue(app.waitFor(() -> app.current() instanceof Act_message, LONG));
        assertEquals("Your next lesson has moved to room 2.", app.text("message_txt").trim());
        // Index 1 of the server's messages is the one being read. Its is_read turns 1 only after
        // the message activity's request completes.
        assertTrue(app.waitFor(() -> StubServer.student("S1001").optJSONArray("messages").optJSONObject(1).optInt("is_read") == 1, LONG));

        app.back();
        // Back in the home activity, the read message fades to 0.3. The badge is then gone, so no
        // visible view with that id is found.
        assertTrue(app.waitFor(() -> app.current() instanceof Act_Home
                && in(page(MessagesFragment.class, null), "textViewSender", "Teacher Anna").getAlpha() == 0.3f, LONG));
        assertNull(app.view("badge"));
    }

    @Test
    public void aStudentWithEmptyListsSeesTheEmptyViews() throws Exception {
        // S1003 has every list empty, so each page must show its own empty view.
        home("S1003", "empty3", "No news for you");
        assertEquals("0%", app.text("textViewValueReal"));
        assertTrue(app.waitFor(() -> in(page(NextActivitiesFragment.class, null), null, "No activities booked") != null
                && in(page(FocusFragment.class, null), null, "No activities booked") != null
                && app.viewWithText("No messages") != null && app.viewWithText("The archive is empty") != null, LONG));
        assertNull(app.view("badge"));
        // Even with no level data, two level tabs are expected and no level number view is shown.
        assertEquals(2, ((TabLayout) app.view("tabLevels")).getTabCount());
        assertTrue(app.waitFor(() -> app.viewWithText("Revision and checkpoints") != null, LONG));
        assertNull(app.view("textViewNumberLevel"));
    }
}
