/*
 * Tests of the home pages' lists when the server replies with empty lists, refuses a request or is
 * gone. A tall phone screen is the class default, and the tablet tests override it with
 * sw720dp-land. Each test logs in, edits StubServer's JSON or stops it, and then pulls, clicks or
 * reattaches a view. It then waits up to LONG for the empty text, the error text, or for the
 * spinners and loaders to stop. Fragments are found depth-first through child fragment managers so
 * that a view can be searched within one page.
 */
package it.talrilin.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.victor.loading.rotate.RotateLoading;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import app.fragments.MasterclassHomeFragment;
import app.fragments.FocusFragment;
import app.fragments.NextActivitiesFragment;
import it.talrilin.app.Activities.Act_Home;
import it.talrilin.app.Activities_Tablet.Act_HomeTablet;
import it.talrilin.app.Activities_Tablet.Act_NotificationTablet;
import it.talrilin.app.common.LoadingDialog;
import stubserver.StubServer;

/** The home pages' lists on empty and failed replies: phones (tall screen) and large tablets. */
@Config(qualifiers = "h1600dp")
public class HomeFragmentsTest extends AppTestBase {
    /**
     * Upper wait in ms for the slower steps: the login, the lists and the error texts.
     */
    private static final long LONG = 60000;

    private void home(String code, String password, Class<?> screen, String shown) throws Exception {
        loginAs(code, password);
        // app.screen() is the assertion's message, so a timeout reports what was on screen.
        assertTrue(app.screen(), app.waitFor(() -> screen.isInstance(app.current()) && app.viewWithText(shown) != null, LONG));
    }

    /**
     * Depth-first: a matching fragment is returned only once it has a view, and child managers are
     * searched only for added fragments.
     */
    private Fragment fragment(FragmentManager fm, Class<? extends Fragment> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) return f;
            Fragment in = f.isAdded() ? fragment(f.getChildFragmentManager(), cls) : null;
            if (in != null) return in;
        }
        return null;
    }

    private View page(Class<? extends Fragment> cls) {
        return fragment(((FragmentActivity) app.current()).getSupportFragmentManager(), cls).getView();
    }

    /** The user pulls the list down: the spinner shows and the list's refresh starts. */
    private SwipeRefreshLayout pull(View view) throws Exception {
        SwipeRefreshLayout srl = (SwipeRefreshLayout) view;
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // The spinner is turned on before onRefresh, so a later isRefreshing of false shows the
        // app stopped it.
        srl.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
        return srl;
    }

    private boolean showing(Class<? extends Dialog> cls) {
        for (Dialog d : app.dialogs()) if (cls.isInstance(d)) return true;
        return false;
    }

    @Test
    public void refreshingFocusAndNextActivitiesToEmptyListsDropsTheOldRowsAndStopsTheSpinners() throws Exception {
        home("S1001", "alpha1", Act_Home.class, "Pronunciation workshop");
        // Both the focus list and the "last" list are emptied before the pulls.
        StubServer.student("S1001").put("focus", new JSONArray()).put("last", new JSONArray());
        // Both pages use the id name swipeLayoutNextActivities, so each search is scoped to its
        // own page's view.
        SwipeRefreshLayout focus = pull(in(page(FocusFragment.class), "swipeLayoutNextActivities", null));
        SwipeRefreshLayout next = pull(in(page(NextActivitiesFragment.class), "swipeLayoutNextActivities", null));
        assertTrue(app.waitFor(() -> in(page(FocusFragment.class), null, "No activities booked") != null
                && in(page(NextActivitiesFragment.class), null, "No activities booked") != null, LONG));
        // Extra time lets late row updates land before the old row is checked.
        app.settle(500);
        assertNull(in(page(FocusFragment.class), null, "Pronunciation workshop"));
        assertFalse(focus.isRefreshing());
        assertFalse(next.isRefreshing());
    }

    @Test
    public void aFailedRefreshOfThePhoneHomeStopsTheSpinner() throws Exception {
        home("S1001", "alpha1", Act_Home.class, "Great progress in speaking!");
        StubServer.stop();
        SwipeRefreshLayout home = pull(app.view("swipeLayoutHome"));
        // With the server stopped, the pulled refresh fails and the spinner must still stop.
        assertTrue(app.waitFor(() -> !home.isRefreshing(), 10000));
    }

    @Test
    public void aRefusedUnbookOnTheMasterclassHomeTakesTheLoadingDialogDown() throws Exception {
        home("M3002", "master2", Act_Home.class, "Masterclass: podcasts");
        // Removing the first "last" entry makes the unbook request for that activity fail on the
        // server.
        StubServer.student("M3002").getJSONArray("last").remove(0); // cancelled elsewhere meanwhile: the server refuses
        in(page(NextActivitiesFragment.class), "buttonDeleteActivity", null).performClick();
        app.settle(300);
        // Confirms the app's question before it sends the unbook request.
        app.tap("Yes");
        assertTrue(app.waitFor(() -> app.viewWithText("Something went wrong. Please try again later.") != null, LONG));
        // After the error, the loading dialog must also be dismissed.
        assertTrue(app.waitFor(() -> !showing(LoadingDialog.class), 10000));
    }

    @Test
    public void theMasterclassHomeViewMadeAgainShowsTheCategoryTabs() throws Exception {
        home("M3001", "master1", Act_Home.class, "Public speaking");
        Fragment f = fragment(((FragmentActivity) app.current()).getSupportFragmentManager(), MasterclassHomeFragment.class);
        // Detach then attach, both with commitNow, destroys and rebuilds the fragment's view
        // synchronously; the tabs must be built again in the new view.
        f.getParentFragmentManager().beginTransaction().detach(f).commitNow();
        f.getParentFragmentManager().beginTransaction().attach(f).commitNow();
        assertTrue(app.waitFor(() -> in(f.getView(), null, "Speaking") != null && in(f.getView(), null, "Public speaking") != null, 10000));
    }

    /** On the tablet home, the load-next button gets an empty list, then the list again; gives its loader. */
    private RotateLoading emptyThenFullLoadNext(String code, String password, String shown) throws Exception {
        home(code, password, Act_HomeTablet.class, shown);
        JSONObject student = StubServer.student(code);
        JSONArray last = student.getJSONArray("last");
        // The list is kept in last so it can be put back for the second click.
        student.put("last", new JSONArray());
        app.click("home_btn_load_next_activities");
        // The first click gets an empty list, so the empty-list view must show.
        assertTrue(app.waitFor(() -> app.view("ViewEmptyListNextActivities") != null, LONG));
        student.put("last", last);
        app.click("home_btn_load_next_activities");
        assertTrue(app.waitFor(() -> app.viewWithText(shown) != null, LONG));
        app.settle(500); // the button's icon has faded back in
        // The caller stops the server and checks this loader stops spinning.
        return (RotateLoading) app.view("home_loader_next_activities");
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletHomeShowsActivitiesAgainAfterAnEmptyLoadAndAFailedLoadOrRefreshStopsSpinning() throws Exception {
        RotateLoading loader = emptyThenFullLoadNext("S1001", "alpha1", "Lesson 4: travel");
        StubServer.stop();
        // A load with the server gone and a pulled refresh both fail, and both spinners must stop.
        app.click("home_btn_load_next_activities");
        SwipeRefreshLayout messages = pull(app.view("swipeLayoutHome"));
        assertTrue(app.waitFor(() -> !loader.isStart() && !messages.isRefreshing(), LONG));
        // The button's icon must have no animation left after the failure.
        assertNull(app.view("home_img_load_next_activities").getAnimation());
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void teenTabletHomeShowsActivitiesAgainAfterAnEmptyLoadAndAFailedLoadStopsSpinning() throws Exception {
        RotateLoading loader = emptyThenFullLoadNext("T2001", "teen1", "Teens lesson 3");
        StubServer.stop();
        app.click("home_btn_load_next_activities");
        // The teen tablet shows the no-connection text for the failed load.
        assertTrue(app.waitFor(() -> app.viewWithText("No internet connection. Check your connection and try again.") != null, LONG));
        assertFalse(loader.isStart());
        assertNull(app.view("home_img_load_next_activities").getAnimation());
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletMessagesRefreshedWhileEmptyShowTheListWhenMessagesArriveAndAnEmptyArchiveStopsSpinning() throws Exception {
        home("S1003", "empty3", Act_HomeTablet.class, "No messages");
        // Messages and archive are pulled while the student has none of either.
        pull(app.view("swipeLayoutMessages"));
        SwipeRefreshLayout archive = pull(app.view("swipeLayoutArchive"));
        assertTrue(app.waitFor(() -> !archive.isRefreshing(), 10000));
        // A new message is added only after the empty refreshes.
        StubServer.student("S1003").getJSONArray("messages").put(new JSONObject()
                .put("id", 31).put("msg", "Welcome!").put("sender", "Front desk").put("date", "2024-06-01 09:30:00").put("is_read", 0));
        // Opening notifications and going back makes the home fetch its lists again, so the new
        // message must appear.
        app.menu("notification"); // the home comes back and fetches its lists again
        assertTrue(app.waitFor(() -> app.current() instanceof Act_NotificationTablet, LONG));
        app.back();
        assertTrue(app.waitFor(() -> app.current() instanceof Act_HomeTablet && app.viewWithText("Front desk") != null, LONG));
        assertNull(app.viewWithText("No messages"));
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void masterclassTabletBannersRefreshThatFailsStopsSpinning() throws Exception {
        home("M3002", "master2", Act_HomeTablet.class, "Try the idioms quiz.");
        StubServer.stop();
        // The banners' refresh fails, and the spinner must stop while the banners loaded earlier
        // stay on screen.
        SwipeRefreshLayout banners = pull(app.view("home_master_srl_messages"));
        assertTrue(app.waitFor(() -> app.viewWithText("No internet connection. Check your connection and try again.") != null, LONG));
        assertFalse(banners.isRefreshing());
        assertNotNull(app.viewWithText("Try the idioms quiz."));
    }
}
