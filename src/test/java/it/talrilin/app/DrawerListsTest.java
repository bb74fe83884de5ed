/*
 * Tests that log in, wait for Act_Home and then change StubServer's JSON in place, so the app's
 * next request sees the change. A reload is made by pulling a swipe layout, or a load is made to
 * fail by stopping the server. The test then checks the empty text, the rows, the loader and the
 * spinner. The last two tests cover the teen home's year request, once when it fails and once when
 * its reply comes back while another screen is in front.
 */
package it.talrilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import it.talrilin.app.Activities.Act_Home;
import it.talrilin.app.common.LoadingDialog;
import stubserver.StubServer;

/** The lists' states after a reload (extra material, messages, archive) and the teen home's wait for its year. */
public class DrawerListsTest extends AppTestBase {

    /**
     * Logs in and waits up to 30 s for the home activity.
     */
    private void home(String code, String password) throws Exception {
        loginAs(code, password);
        assertTrue(app.waitFor(() -> app.current() instanceof Act_Home, 30000));
    }

    /** The view with this id name on the screen, shown or not. */
    private View any(String idName) {
        // The id name is resolved at run time in the current activity's package, so after a screen
        // change it searches the screen now in front.
        return app.current().findViewById(app.current().getResources().getIdentifier(idName, "id", app.current().getPackageName()));
    }

    /** The user pulls the list down and releases it. */
    private void pull(String idName) throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) any(idName);
        // mListener is private in SwipeRefreshLayout. Reflection reaches the listener the app
        // registered, which a real drag would call.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first, as the gesture does, so a later !refreshing check proves
        // the app turned it off. Without this line that check would pass before the app did
        // anything.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private boolean refreshing(String idName) {
        return ((SwipeRefreshLayout) any(idName)).isRefreshing();
    }

    private boolean loading() {
        // Any LoadingDialog among the driver's open dialogs counts.
        for (Dialog d : app.dialogs()) if (d instanceof LoadingDialog) return true;
        return false;
    }

    @Test
    public void extraMaterialReloadsToAnEmptyListAndBackToItems() throws Exception {
        home("S1001", "alpha1");
        openSection("extra");
        assertTrue(app.waitFor(() -> app.viewWithText("Everyday verbs") != null, 15000));
        // The original array is kept so the items can be served again after the empty round.
        JSONArray extras = StubServer.data().getJSONArray("extras");

        // Replacing "extras" in the shared data makes the next reload receive an empty array.
        StubServer.data().put("extras", new JSONArray());
        pull("swipeLayoutExtra");
        assertTrue(app.waitFor(() -> !refreshing("swipeLayoutExtra"), 15000));
        assertNotNull(app.viewWithText("No extra material"));
        assertNull(app.viewWithText("Everyday verbs"));

        StubServer.data().put("extras", extras);
        pull("swipeLayoutExtra");
        assertTrue(app.waitFor(() -> app.viewWithText("Everyday verbs") != null, 15000));
        assertNull(app.viewWithText("No extra material"));
        // Once the items are back, the spinner must already have stopped, not only the rows have
        // come back.
        assertFalse(refreshing("swipeLayoutExtra"));
    }

    @Test
    public void extraMaterialThatFailsToLoadHidesTheLoader() throws Exception {
        home("S1001", "alpha1");
        // Stopping the server before the section opens makes its first load fail, not a reload.
        StubServer.stop(); // the network is gone
        openSection("extra");
        assertTrue(app.waitFor(() -> app.viewWithText("No extra material") != null, 15000));
        // An extra second lets late callbacks run, so a loader shown again after the failure would
        // still be caught.
        app.settle(1000);
        assertNull(app.view("extra_loader_view"));
    }

    @Test
    public void messagesAndArchiveReloadToEmptyListsAndBackToItems() throws Exception {
        home("S1001", "alpha1");
        // Messages and archive are both on the home, so both texts must show before the data is
        // changed.
        assertTrue(app.waitFor(() -> app.viewWithText("Teacher Anna") != null && app.viewWithText("Well done on unit 1.") != null, 30000));
        JSONArray messages = StubServer.student("S1001").getJSONArray("messages");
        JSONArray feedback = StubServer.student("S1001").getJSONArray("feedback");

        // put returns the same JSONObject, so both lists are emptied in one chain.
        StubServer.student("S1001").put("messages", new JSONArray()).put("feedback", new JSONArray());
        // Both pulls come before a single wait, so the two refreshes run at the same time.
        pull("swipeLayoutMessages");
        pull("swipeLayoutArchive");
        assertTrue(app.waitFor(() -> !refreshing("swipeLayoutMessages") && !refreshing("swipeLayoutArchive"), 15000));
        assertNotNull(app.viewWithText("No messages"));
        assertNotNull(app.viewWithText("The archive is empty"));
        assertNull(app.viewWithText("Teacher Anna"));
        assertNull(app.viewWithText("Well done on unit 1."));

        StubServer.student("S1001").put("messages", messages).put("feedback", feedback);
        pull("swipeLayoutMessages");
        pull("swipeLayoutArchive");
        assertTrue(app.waitFor(() -> app.viewWithText("Teacher Anna") != null && app.viewWithText("Well done on unit 1.") != null, 15000));
        assertNull(app.viewWithText("No messages"));
        assertNull(app.viewWithText("The archive is empty"));
    }

    @Test
    public void aLevelPageThatFailsToReloadStopsItsSpinner() throws Exception {
        home("S1001", "alpha1");
        assertTrue(app.waitFor(() -> app.viewWithText("Unit 2") != null, 30000));
        StubServer.stop(); // the network is gone
        // With the server gone, the level page's reload fails, and its spinner must still stop.
        pull("swipeLayoutLevel");
        assertTrue(app.waitFor(() -> !refreshing("swipeLayoutLevel"), 15000));
    }

    @Test
    public void aTeenWhoseYearFailsToLoadSeesTheErrorNotTheLoader() throws Exception {
        // The driver is launched directly, not through loginAs, because the student's data must
        // change before the login request.
        app = AppDriver.launch(null);
        // Without "year" in the student's data, the year request after login fails.
        StubServer.student("T2001").remove("year");
        app.type("editTextStudentCode", "T2001");
        app.type("editTextPsswd", "teen1");
        app.click("buttonLogin");
        assertTrue(app.waitFor(() -> app.viewWithText("An error occurred. Please try again.") != null, 30000));
        assertTrue(app.current() instanceof Act_Home);
        // The error is shown on the home itself, and no LoadingDialog is left open.
        assertFalse(loading());
    }

    @Test
    public void aTeenHomeGetsItsYearThatArrivedWhileAnotherScreenWasOpen() throws Exception {
        app = AppDriver.launch(null);
        // a slow network: the server answers the year only once the user has opened the notifications
        java.util.concurrent.CountDownLatch opened = new java.util.concurrent.CountDownLatch(1);
        // The T2001 entry is replaced by a copy (through toString) that overrides getJSONObject.
        // Reading "year" blocks for up to 20 s until the latch opens, so the reply is delayed but
        // the same data is served.
        JSONArray students = StubServer.data().getJSONArray("students");
        for (int i = 0; i < students.length(); i++) {
            if (!students.getJSONObject(i).getString("code").equals("T2001")) continue;
            students.put(i, new JSONObject(students.getJSONObject(i).toString()) {
                @Override
                public JSONObject getJSONObject(String name) throws JSONException {
                    if (name.equals("year")) {
                        try {
                            opened.await(20, java.util.concurrent.TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            // The interrupt flag is restored; the year is still returned below.
                            Thread.currentThread().interrupt();
                        }
                    }
                    return super.getJSONObject(name);
                }
            });
        }
        app.type("editTextStudentCode", "T2001");
        app.type("editTextPsswd", "teen1");
        app.click("buttonLogin");
        assertTrue(app.waitFor(() -> app.current() instanceof Act_Home, 30000));
        // The home has opened and is waiting for the year with its loading dialog up.
        assertTrue(loading());
        // Notifications are opened first, and the latch is released only afterwards, so the year
        // arrives while the home is not in front.
        app.menu("notification");
        assertFalse(app.current() instanceof Act_Home);
        opened.countDown();
        // Lets the delayed reply arrive and be handled while the other screen is open.
        app.settleQuiet(10000);
        app.back();
        assertTrue(app.waitFor(() -> app.current() instanceof Act_Home && app.view("home_teen_top_txt_level") != null, 15000));
        // The year's level text must reach the home once it is in front again, and the loading
        // dialog must be gone.
        assertEquals("Explorers", app.text("home_teen_top_txt_level"));
        assertFalse(loading());
    }
}
