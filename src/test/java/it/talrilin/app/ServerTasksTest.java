/*
 * Runs the app's network tasks and login against the stub server under Robolectric, then checks
 * four things. Result broadcasts must be addressed to the app's own package. Login and relog URLs
 * must carry the identity but neither the password nor the token. A level entry with no id must be
 * dropped while the other levels still become tabs. The user lookup must leave nothing open. Each
 * test but the last reaches the home screen through `home()` or its own login, using the driver
 * that the base class holds in `app`.
 */
package it.talrilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import app.model.Exercise;
import app.network.MasterclassTask;
import app.network.UnbookedTask;
import app.network.YearTask;
import app.userdb.UserDatabase;
import it.talrilin.app.Activities.Act_Home;
import it.talrilin.app.common.AppConstants;
import stubserver.StubServer;

/** The server tasks: what they send, how they read the replies and whom their results reach. */
public class ServerTasksTest extends AppTestBase {
    /**
     * Robolectric's application; its shadow records every broadcast sent during the test, which
     * the first test scans afterwards.
     */
    private final Application ctx = RuntimeEnvironment.getApplication();
    /** The JDK's HTTP client logs each request it writes here (at FINE); kept so its level stays set. */
    private static final Logger HTTP_LOG = Logger.getLogger("sun.net.www.protocol.http.HttpURLConnection");

    private void home(String code, String password) throws Exception {
        loginAs(code, password);
        // The screen dump is the failure message, so a timeout shows where the app stopped instead
        // of on the home screen.
        assertTrue(app.screen(), app.waitFor(() -> app.current() instanceof Act_Home, 30000));
    }

    @Test
    public void taskResultsAreBroadcastToTheAppAlone() throws Exception {
        home("S1001", "alpha1");
        // The three tasks are started from the logged-in home with the same arguments, so their
        // broadcasts join the ones the login produced.
        new MasterclassTask(app.current(), "1001", "MI").execute();
        new YearTask(app.current(), "1001", "MI").execute();
        new UnbookedTask(app.current(), "1001", "MI", new Exercise("A1", "", 0, "", "", "", "", "", "", false, null)).execute();
        // Lets the tasks' replies arrive and be handled before the recorded broadcasts are read.
        app.settleQuiet(10000);
        // Login-time actions plus the three tasks' actions; two are written as literal strings,
        // and each must appear at least once below.
        List<String> actions = Arrays.asList(AppConstants.ACTION_LOGIN, AppConstants.ACTION_LEVEL_RANGE, AppConstants.ACTION_LEVELS,
                AppConstants.ACTION_DATA_FOCUS, AppConstants.ACTION_DATA_LESSON, AppConstants.ACTION_SUB_LEVELS,
                "it.talrilin.app.ACTION_MASTERCLASS", "it.talrilin.app.ACTION_YEAR", AppConstants.ACTION_ACT_BOOK);
        List<String> seen = new ArrayList<>();
        // Broadcasts with other actions are ignored, so system or unrelated intents cannot fail
        // the test.
        for (Intent sent : shadowOf(ctx).getBroadcastIntents()) {
            if (actions.contains(sent.getAction())) {
                // A broadcast whose package is not set fails here, with the intent itself as the
                // message.
                assertEquals(sent.toString(), ctx.getPackageName(), sent.getPackage());
                seen.add(sent.getAction());
            }
        }
        // Order and duplicates do not matter, only that every listed action was sent with the
        // app's package.
        assertTrue(seen.toString(), seen.containsAll(actions));
    }

    @Test
    public void loginAndRelogSendNoPasswordOrTokenInTheUrl() throws Exception {
        List<String> requests = new ArrayList<>();
        // Collects each logged message, one entry per request line the HTTP client writes.
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { requests.add(String.valueOf(record.getMessage())); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        // The level has to be FINE before any request is made, or the client's records are dropped
        // and the log stays empty.
        HTTP_LOG.setLevel(Level.FINE);
        HTTP_LOG.addHandler(handler);
        try {
            home("S1001", "alpha1");
            String token = StubServer.student("S1001").getString("token");
            // Starting again from the launcher reaches home without typing anything, which is what
            // makes the relog request happen.
            app = app.restart();
            assertTrue(app.screen(), app.waitFor(() -> app.current() instanceof Act_Home, 30000));
            String log = String.join("\n", requests);
            // Both calls must name the identity in the query string.
            assertTrue(log, log.contains("/v2/api/login?identity=S1001") && log.contains("/v2/api/relog?identity=S1001"));
            // Neither the password nor the stored token may appear anywhere in the logged
            // requests.
            assertFalse(log, log.contains("alpha1"));
            assertFalse(log, log.contains(token));
        } finally {
            // Runs even on failure, so later tests do not keep this handler or the raised level; a
            // null level makes the logger inherit its parent's.
            HTTP_LOG.removeHandler(handler);
            HTTP_LOG.setLevel(null);
        }
    }

    @Test
    public void aLevelWithoutIdIsLeftOutAndTheOthersShow() throws Exception {
        // Launched with no intent and no session, so it stops on the login screen and the level
        // list can be edited before login reads it.
        app = AppDriver.launch(null);
        JSONArray levels = StubServer.data().getJSONArray("levels");
        JSONArray withNoId = new JSONArray();
        for (int i = 0; i < levels.length(); i++) {
            // Before the original third entry, an object with a name, color and number but no id
            // key is inserted; the original entries keep their order around it.
            if (i == 2) withNoId.put(new JSONObject().put("level_name", "Business").put("color", "#FF9800").put("number", 8));
            withNoId.put(levels.get(i));
        }
        StubServer.data().put("levels", withNoId);
        app.type("editTextStudentCode", "S1001");
        app.type("editTextPsswd", "alpha1");
        app.click("buttonLogin");
        // Tabs are added after home opens, so this waits for at least one before counting.
        assertTrue(app.screen(), app.waitFor(() -> app.current() instanceof Act_Home && app.view("tabLevels") != null
                && ((TabLayout) app.view("tabLevels")).getTabCount() > 0, 30000));
        // The inserted entry must not be counted, and no original level may be lost with it.
        assertEquals(5, ((TabLayout) app.view("tabLevels")).getTabCount());
        assertTrue(app.viewWithText("Upper-Intermediate") != null);
    }

    @Test
    public void findingTheUserClosesWhatItOpens() {
        // Clears leak reports from earlier tests so only this lookup's resources are checked.
        ShadowCloseGuard.reset();
        // An empty code still goes through the lookup, which has to close what it opens whatever
        // it finds.
        new UserDatabase(ctx).findUser("");
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            // A report fails the test only when its allocation stack passes through `findUser`.
            for (StackTraceElement e : open.getStackTrace()) {
                assertFalse(open.toString(), e.getMethodName().equals("findUser"));
            }
        }
    }
}
