/*
 * Drives the large-tablet screens in landscape against the stub server, plus one phone-sized home
 * for a 7-inch tablet. `home()` logs in and waits for the tablet home's activities frame.
 * `section()` locates a view inside the card around some visible text. `booked()` reads the stub
 * server's record of a student's bookings, so tests can check what the server saw as well as what
 * the screen shows. The tests cover the student card, unbooking, including with the server
 * stopped, the lesson grid, the extra-material web panel, the teen home and refreshing
 * notifications.
 */
package it.talrilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import it.talrilin.app.Activities.Act_webview_landscape;
import it.talrilin.app.Activities_Tablet.Act_HomeTablet;
import it.talrilin.app.Activities_Tablet.Act_NotificationTablet;
import stubserver.StubServer;

/** Jobs only the large tablet's screens have (started as a sw720dp tablet in landscape), and the 7-inch tablet's home. */
@Config(qualifiers = "sw720dp-land")
public class TabletTest extends AppTestBase {

    private void home(String code, String password) throws Exception {
        loginAs(code, password);
        // The activities frame appearing is what marks the tablet home as laid out; the wait is 20
        // s.
        assertTrue(app.waitFor(() -> app.current() instanceof Act_HomeTablet && app.view("flContentActivities") != null, 20000));
    }

    /** The card (ancestor) around the visible text that holds the view with this id. */
    private View section(String text, int id) {
        // The text must be on screen, and the id must sit in an ancestor of it, so the view
        // returned belongs to the same card and not to another card with the same id.
        View v = app.viewWithText(text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    private boolean booked(String code, String idAct) throws Exception {
        // Searches the serialized "last" array for the id in quotes; "7001" does not match a value
        // "17001", because the character before 7 there is 1, not a quote.
        return StubServer.student(code).getJSONArray("last").toString().contains("\"" + idAct + "\"");
    }

    @Test
    public void tabletLoginShowsTheStudentCardAndTheNextActivities() throws Exception {
        home("S1001", "alpha1");
        assertEquals("Giulia Rossi", app.text("home_txt_user_name"));
        assertEquals("MI1001", app.text("home_txt_user_code"));
        assertEquals("General English", app.text("home_txt_course_type"));
        assertEquals("30/06/2030", app.text("home_txt_end_date"));
        // The progress values load after the card, so the real value is waited for and the ideal
        // value is checked once it is there.
        assertTrue(app.waitFor(() -> "55%".equals(app.text("textViewValueReal")), 10000));
        assertEquals("60%", app.text("textViewValueideal"));
        assertNotNull(app.viewWithText("Lesson 4: travel"));
        assertNotNull(app.viewWithText("Speaking club"));
        // The stub's student record gains a "device" key during login.
        assertTrue(StubServer.student("S1001").has("device")); // the tablet home registers the device
    }

    @Test
    public void unbookingFromTheHomePagerCancelsTheBookingAndReloadsThePager() throws Exception {
        home("S1001", "alpha1");
        // Only the first delete button is found, which belongs to the first pager item, "Lesson 4:
        // travel".
        app.click("buttonDeleteActivity");
        app.tap("Yes");
        assertTrue(app.waitFor(() -> app.viewWithText("Lesson 4: travel") == null, 10000));
        // Only that booking is removed on the server; the second one stays.
        assertTrue(!booked("S1001", "7001") && booked("S1001", "7002"));
        assertNotNull(app.viewWithText("Speaking club"));
        // The loading dialog must be closed after the reload.
        assertNull(app.view("myes_pdialog_anim")); // the loading dialog is gone
    }

    @Test
    public void unbookingWithTheConnectionLostDoesNotLeaveTheLoadingDialogUp() throws Exception {
        home("S1001", "alpha1");
        // With the server down, the unbook request fails, and the only requirement is that the
        // loading dialog closes within 20 s.
        StubServer.stop();
        app.click("buttonDeleteActivity");
        app.tap("Yes");
        assertTrue(app.waitFor(() -> app.view("myes_pdialog_anim") == null, 20000));
    }

    @Test
    public void lessonGridLabelsEachSectionAndOpensOnlyWarmupsThatExist() throws Exception {
        home("S1001", "alpha1");
        assertTrue(app.waitFor(() -> app.viewWithText("Unit 3") != null, 20000));
        // Each card's label depends on its kind: a unit reads "Warm up", the revision card
        // "Revision".
        assertEquals("Warm up", ((android.widget.TextView) section("Unit 3", R.id.textViewLbl1)).getText().toString());
        assertEquals("Revision", ((android.widget.TextView) section("REV & CHECK", R.id.textViewLbl1)).getText().toString());

        // Clicking the warm-up area of a unit without one must not leave the home screen, checked
        // after half a second.
        section("Unit 3", R.id.warmUpLayout).performClick(); // this unit has no warm-up
        app.settle(500);
        assertEquals(Act_HomeTablet.class, app.current().getClass());

        section("Unit 2", R.id.warmUpLayout).performClick();
        // A unit that has a warm-up opens the landscape web view.
        assertTrue(app.waitFor(() -> app.current() instanceof Act_webview_landscape, 5000));
    }

    @Test
    public void extraMaterialOpensInTheWebPanelBesideTheList() throws Exception {
        home("S1001", "alpha1");
        assertTrue(app.waitFor(() -> app.viewWithText("Pre-Intermediate") != null, 20000)); // the home knows the level
        // Opens the navigation drawer through the action bar's home button, where the "extra"
        // entry lives.
        app.menu("android:id/home");
        app.click("extra");
        assertTrue(app.waitFor(() -> app.viewWithText("Everyday verbs") != null, 15000));
        // Before anything is opened, the web panel shows its empty placeholder.
        assertNotNull(app.view("ViewEmptyListExtraWeb"));
        app.tap("Open");
        // Opening an item keeps the tablet home in front, replaces the placeholder and loads the
        // item's address in the side web view.
        assertEquals(Act_HomeTablet.class, app.current().getClass());
        assertNull(app.view("ViewEmptyListExtraWeb"));
        assertEquals("https://www.learning-portal.example/magazine/", shadowOf((WebView) app.view("webView")).getLastLoadedUrl());
    }

    @Test
    public void teenTabletHomeShowsTheBadgeAndDismissesABanner() throws Exception {
        home("T2001", "teen1");
        assertEquals("Sara Neri", app.text("home_txt_user_name"));
        assertEquals("Explorers", app.text("home_txt_user_level"));
        // The teen level comes with a badge image, so a drawable must be set.
        assertNotNull(((android.widget.ImageView) app.view("home_img_user_badge")).getDrawable());
        assertEquals("Well done on Module 1!", app.text("textViewDescriptionN1"));

        app.click("ImageViewCloseN1");
        // Closing the banner removes it and, with no other messages, shows the empty-messages
        // layout.
        assertTrue(app.waitFor(() -> app.view("textViewDescriptionN1") == null, 10000));
        assertNotNull(app.view("home_teen_layout_empty_messages"));
        // The server records the dismissal as a read time on the student's first feedback entry.
        assertTrue(!StubServer.student("T2001").getJSONArray("feedback").getJSONObject(0).isNull("when_read"));
    }

    @Test
    public void unbookingFromTheTeenPagerReloadsIt() throws Exception {
        home("T2001", "teen1");
        assertNotNull(app.viewWithText("Teens lesson 3"));
        app.click("buttonDeleteActivity");
        app.tap("Yes");
        assertTrue(app.waitFor(() -> app.view("ViewEmptyListNextActivities") != null, 10000));
        assertNull(app.viewWithText("Teens lesson 3"));
        assertTrue(!booked("T2001", "7201"));
    }

    @Test
    public void tabletNotificationsShowTheListAgainAfterAnEmptyResult() throws Exception {
        // This student starts with no notifications, so the list screen first shows its empty
        // view.
        loginAs("S1003", "empty3");
        assertTrue(app.waitFor(() -> app.current() instanceof Act_HomeTablet, 20000));
        app.menu("notification");
        assertTrue(app.waitFor(() -> app.current() instanceof Act_NotificationTablet && app.view("ViewEmptyListNotifications") != null, 10000));

        // A notification is added on the server only after the empty result has been shown, so the
        // next refresh returns one row.
        StubServer.student("S1003").getJSONArray("notifications").put(new JSONObject()
                .put("category", "lesson").put("date", "2024-06-02 10:00:00").put("id_msg", "n31").put("txt", "Lesson 1 booked"));
        // The layout keeps its refresh listener in the private field `mListener`; it is read by
        // reflection and called directly in place of a pull gesture.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(app.view("notifications_srl"))).onRefresh();
        assertTrue(app.waitFor(() -> "Lesson 1 booked".equals(app.text("row_notification_txt_desc")), 10000));
        // With a row present, the empty placeholder must be gone.
        assertNull(app.view("ViewEmptyListNotifications"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void sevenInchTabletGetsThePhoneHomeWithTheWiderDrawer() throws Exception {
        loginAs("S1001", "alpha1");
        assertTrue(app.waitFor(() -> app.current() instanceof it.talrilin.app.Activities.Act_Home && app.view("tabLevels") != null, 20000));
        // The real screen width is read on the home activity before the drawer opens.
        int screen = it.talrilin.app.common.AppUtils.getRealScreenWidth(app.current());
        app.menu("android:id/home");
        assertTrue(app.waitFor(() -> app.view("start_layout_drawer") != null, 5000));
        // The drawer width is 67% of that width cut to an int; a 1000 px screen gives 670.
        assertEquals((int) (screen * 0.67f), app.view("start_layout_drawer").getLayoutParams().width);
    }
}
