/*
 * Robolectric tests drive the app through the app field and loginAs against a stub server. They
 * then check the stored preferences, the home drawer's texts, toasts, the users database file, and
 * the token and topics the push client holds for this device. Before each test, the push client's
 * static token and topic stores are emptied, so every topic a test sees was registered during that
 * test. Session tests log in once and then restart the app, so the relogin runs only from what the
 * first login stored.
 */
package it.talrilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.LinkedHashSet;

import net.api.client.PushClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import it.talrilin.app.Activities.Act_Home;
import it.talrilin.app.Activities.Act_LogIn;
import it.talrilin.app.common.AppUtils;
import stubserver.StubServer;

/** Log in, stay logged in, reset the password, log out, push topics and device registration. */
public class AccountTest extends AppTestBase {
    /**
     * The Robolectric application context, used to read preferences, strings, resource ids,
     * package info and the database path.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void noTopicsYet() {
        // These stores are static and outlive a test. Without clearing them, topics from an
        // earlier test could satisfy or spoil the set comparisons below.
        PushClient.TOKENS.clear();
        PushClient.TOPICS.clear();
    }

    private SharedPreferences prefs() {
        // This is the same preferences file the app writes, so the assertions see exactly what the
        // login stored or cleared.
        return AppUtils.getPreferences(ctx);
    }

    private String string(int id) {
        return ctx.getString(id);
    }

    private boolean shows(String text) {
        return app.viewWithText(text) != null;
    }

    private void home(String code, String password) throws Exception {
        loginAs(code, password);
        // Waits up to 30 s for the home; on timeout, the output of app.screen() becomes the
        // failure message.
        assertTrue(app.screen(), app.waitFor(() -> app.current() instanceof Act_Home, 30000));
    }

    /** Opens the home's drawer with the toolbar's drawer button and reads one of its texts. */
    private String drawer(String idName) throws Exception {
        androidx.drawerlayout.widget.DrawerLayout layout = (androidx.drawerlayout.widget.DrawerLayout) app.view("drawer_layout");
        // Clicks the toolbar's home button only when the drawer is closed, so a drawer left open
        // by an earlier call is not toggled shut.
        if (!layout.isDrawerOpen(androidx.core.view.GravityCompat.START)) app.menu("android:id/home");
        assertTrue(app.waitFor(() -> layout.isDrawerOpen(androidx.core.view.GravityCompat.START), 3000));
        View drawer = app.view("start_layout_drawer");
        // The id is looked up by name in the app's package; an unknown name gives 0, findViewById
        // then yields null, and the call fails.
        return ((TextView) drawer.findViewById(ctx.getResources().getIdentifier(idName, "id", ctx.getPackageName()))).getText().toString();
    }

    private LinkedHashSet<String> topics() {
        // The Android id keys the push client's records. Set equality with the expected set
        // ignores order and duplicates.
        return new LinkedHashSet<>(PushClient.getTopics(AppUtils.getAndroidId(ctx)));
    }

    @Test
    public void loginStoresTheSessionAndOpensTheHomeWithTheStudentInTheDrawer() throws Exception {
        home("T2001", "teen1");
        // The stored token must be exactly the one the stub server holds for this student.
        assertEquals(StubServer.student("T2001").getString("token"), prefs().getString("token", null));
        assertEquals("T2001", prefs().getString("student_code", null));
        assertEquals("Sara Neri", drawer("textViewName"));
        assertEquals(string(R.string.teens), drawer("home_txt_course_type"));
        // The drawer shows the end date in dd/MM/yyyy form.
        assertEquals("15/06/2030", drawer("home_txt_end_date"));
    }

    @Test
    public void wrongPasswordShowsTheLoginError() throws Exception {
        loginAs("S1001", "wrong");
        assertTrue(app.waitFor(() -> shows(string(R.string.login_error)), 30000));
        assertEquals(Act_LogIn.class, app.current().getClass());
        // A failed login must leave no token in the preferences.
        assertFalse(prefs().contains("token"));
    }

    @Test
    public void emptyPasswordAsksForCodeAndPassword() throws Exception {
        loginAs("S1001", "");
        // There is no wait here: the message must already be on screen when loginAs returns.
        assertTrue(shows(string(R.string.please_provide_student_code_password)));
    }

    @Test
    public void storedSessionRelogsStraightToTheHome() throws Exception {
        home("S1001", "alpha1");
        // restart returns a new driver, so app is reassigned. The home must now open from the
        // stored session alone, with no code or password typed.
        app = app.restart();
        assertTrue(app.screen(), app.waitFor(() -> app.current() instanceof Act_Home, 30000));
        assertEquals("Giulia Rossi", drawer("textViewName"));
        assertEquals("General English", drawer("home_txt_course_type"));
    }

    @Test
    public void sessionRefusedByTheServerClearsTheUserAndAsksToLogIn() throws Exception {
        home("S1001", "alpha1");
        // Changing the token on the server makes the stored token stale, so the relogin on restart
        // is refused.
        StubServer.student("S1001").put("token", "changed-on-the-server");
        app = app.restart();
        assertTrue(app.waitFor(() -> app.current() instanceof Act_LogIn, 30000));
        assertEquals(string(R.string.problem_please_login), ShadowToast.getTextOfLatestToast());
        // The refusal must wipe every preference and delete the users database file.
        assertTrue(prefs().getAll().isEmpty());
        assertFalse(ctx.getDatabasePath("Utenti.db").exists());
    }

    /**
     * Launches the app, opens the forgotten-password form and submits the code; callers then wait
     * for the reply text.
     */
    private void resetPassword(String code) throws Exception {
        app = AppDriver.launch(null);
        app.click("textPsswdForgot");
        app.type("editTextStudentCode2", code);
        app.click("buttonConfirmPassword");
    }

    @Test
    public void forgottenPasswordOfAKnownCodeSendsTheEmail() throws Exception {
        resetPassword("M3001");
        assertTrue(app.waitFor(() -> shows("An e-mail has been sent to your e-mail address with further instructions"), 30000));
    }

    @Test
    public void forgottenPasswordOfAnUnknownCodeIsNotFound() throws Exception {
        resetPassword("X9999");
        assertTrue(app.waitFor(() -> shows("Student code not found"), 30000));
    }

    @Test
    public void logoutFromTheDrawerClearsThePreferencesAndOpensTheLogin() throws Exception {
        home("S1001", "alpha1");
        // Opens the drawer so the logout item can be clicked; the returned text is ignored.
        drawer("textViewName");
        app.click("logout");
        assertTrue(shows(string(R.string.really_wish_logout)));
        // Confirms the logout dialog by tapping the button that shows the yes string.
        app.tap(string(R.string.yes));
        assertTrue(app.waitFor(() -> app.current() instanceof Act_LogIn, 30000));
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void loginAndReloginRegisterTheDeviceTokenAndTheStudentsTopics() throws Exception {
        // The expected topics for S1001 are compared as a set, so their order does not matter.
        LinkedHashSet<String> expected = new LinkedHashSet<>(Arrays.asList("mi1001", "MI1001", "com.mumble.app.myes"));
        home("S1001", "alpha1");
        assertTrue(app.waitFor(() -> topics().equals(expected), 30000));
        assertEquals(DeviceHost.FCM_TOKEN, PushClient.getToken(AppUtils.getAndroidId(ctx)));
        // Only the topics are cleared and the token is kept. This shows that the relogin on
        // restart registers the topics again by itself.
        PushClient.TOPICS.clear();
        app = app.restart();
        assertTrue(app.waitFor(() -> topics().equals(expected), 30000));
    }

    @Test
    public void studentWithPushOffGetsNoTopics() throws Exception {
        home("S1002", "bravo2");
        // With nothing to wait for, the app runs for 2 s, and then no topic at all may be
        // registered.
        app.settle(2000);
        assertTrue(topics().isEmpty());
    }

    @Test
    public void homeRegistersTheDeviceWithTheServer() throws Exception {
        home("M3002", "master2");
        // The device record only appears on the stub server once the home has sent it, so the test
        // polls for it.
        assertTrue(app.waitFor(() -> StubServer.student("M3002").has("device"), 30000));
        JSONObject device = StubServer.student("M3002").getJSONObject("device");
        assertEquals(Build.VERSION.RELEASE, device.getString("os"));
        assertEquals(Build.BRAND, device.getString("brand"));
        assertEquals(Build.MODEL, device.getString("model"));
        android.content.pm.PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        // appbuild is versionName followed by versionCode in brackets.
        assertEquals(info.versionName + "(" + info.versionCode + ")", device.getString("appbuild"));
    }
}
