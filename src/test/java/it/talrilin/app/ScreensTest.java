/*
 * Checks how screens behave across their own lifecycle: the splash screen when Play services
 * cannot be resolved, and a login left while it runs. It also covers a notification refresh to an
 * empty list, and the PDF screen and the tablet home across pause, resume and being covered.
 * Lifecycle steps are driven directly through `Instrumentation` calls on the activity, and
 * downloads and bound services are read from Robolectric shadows of the application's context.
 */
package it.talrilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import it.talrilin.app.Activities.Act_Home;
import it.talrilin.app.Activities.Act_LogIn;
import it.talrilin.app.Activities.Act_Notification;
import it.talrilin.app.Activities.Act_pdf;
import it.talrilin.app.Activities_Tablet.Act_HomeTablet;
import it.talrilin.app.Activities_Tablet.Act_NotificationTablet;
import stubserver.StubServer;

/** The screens' own lifecycle: splash, login, notifications, the PDF screen and the homes' service binding. */
public class ScreensTest extends AppTestBase {
    /**
     * The Robolectric application, used for permissions, system services and the shadow's
     * bound-service list.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Used to call lifecycle methods on an activity directly, as the system would.
     */
    private final Instrumentation system = InstrumentationRegistry.getInstrumentation();

    /** A device whose Google Play services are updating: not available, and no dialog can resolve it. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesUpdating {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Reports Play services as updating, a state the splash screen can't resolve with a
            // dialog.
            return ConnectionResult.SERVICE_UPDATING;
        }
    }

    /** Its own sandbox (the extra package does that), as GoogleApiAvailability's instance keeps the shadow it was made with. */
    @Test
    @Config(shadows = PlayServicesUpdating.class, instrumentedPackages = "com.google.android.gms.tasks")
    public void splashGoesOnToLoginWhenPlayServicesCannotBeResolved() throws Exception {
        // Launched with no intent, so the app starts from its launcher screen and must end on
        // login.
        app = AppDriver.launch(null);
        assertEquals(Act_LogIn.class, app.current().getClass());
    }

    /** The user presses Home: the screen pauses and stops. */
    private void leave(Activity a) {
        // Pause comes before stop, as when the system moves a screen to the background.
        system.callActivityOnPause(a);
        system.callActivityOnStop(a);
    }

    /** The user comes back to the screen. */
    private void comeBack(Activity a) {
        system.callActivityOnRestart(a);
        system.callActivityOnStart(a);
        system.callActivityOnResume(a);
    }

    @Test
    public void loginLeftWhileItRunsEndsOnTheHomeWhenTheUserComesBack() throws Exception {
        app = AppDriver.launch(null);
        Activity login = app.current();
        app.type("editTextStudentCode", "S1001");
        app.type("editTextPsswd", "alpha1");
        // The login starts, then the screen is sent to the background at once, while the login is
        // still running.
        app.view("buttonLogin").performClick();
        leave(login);
        // Time for the login to finish while the screen is stopped.
        app.settleQuiet(20000);
        // If the login screen already finished by itself, there is no screen to come back to;
        // either way the home must show.
        if (!login.isFinishing()) comeBack(login);
        assertTrue(app.waitFor(() -> app.current() instanceof Act_Home, 20000));
    }

    private void pullToRefresh() throws Exception {
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(app.view("notifications_srl"))).onRefresh();
    }

    @Test
    public void notificationsRefreshedToAnEmptyListShowOnlyTheEmptyView() throws Exception {
        loginAs("S1001", "alpha1");
        assertTrue(app.waitFor(() -> app.current() instanceof Act_Home, 60000));
        app.menu("notification");
        assertTrue(app.waitFor(() -> app.current() instanceof Act_Notification && app.view("notifications_loader_view") == null, 60000));
        assertEquals("Lesson 4 booked", app.text("row_notification_txt_desc"));

        // Replaces the whole notification array, so the refresh returns no rows.
        StubServer.student("S1001").put("notifications", new JSONArray());
        pullToRefresh();
        assertTrue(app.waitFor(() -> app.view("ViewEmptyListNotifications") != null, 60000));
        assertNull(app.view("row_notification_txt_desc"));
    }

    @Test
    public void pdfScreenDownloadsOnceWhenPausedAndResumed() throws Exception {
        // Storage permissions are granted up front so the PDF screen can download without asking.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        app = AppDriver.launch(new Intent(context, Act_pdf.class).putExtra("url", "https://login.learning-portal.example/pdf/lesson4.pdf"));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        // Opening the screen queues exactly one download request.
        assertTrue(app.waitFor(() -> downloads.getRequestCount() == 1, 60000));
        system.callActivityOnPause(app.current());
        system.callActivityOnResume(app.current());
        // A pause and resume must not queue a second download; the 3-second wait is expected to
        // time out.
        assertFalse(app.waitFor(() -> downloads.getRequestCount() > 1, 3000));
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletHomeUnbindsItsServiceWhenAnotherScreenCoversIt() throws Exception {
        loginAs("S1001", "alpha1");
        assertTrue(app.waitFor(() -> app.current() instanceof Act_HomeTablet, 20000));
        app.settle(1000);
        // The tablet home holds one bound service connection while it is shown.
        assertEquals(1, shadowOf(context).getBoundServiceConnections().size());
        app.menu("notification");
        assertEquals(Act_NotificationTablet.class, app.current().getClass());
        // Opening notifications covers the home, which must then have unbound its service.
        assertTrue(shadowOf(context).getBoundServiceConnections().isEmpty());
    }
}
