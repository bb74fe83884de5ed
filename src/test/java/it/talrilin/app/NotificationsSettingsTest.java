/*
 * Tests the notifications screen and the settings screen against the stub server. For the list, a
 * test edits the logged-in student's stub JSON, then fires the list's refresh listener and waits
 * for the new rows. For settings, the push switch is checked against the student's stub `push`
 * flag and against `PushClient`'s topics for the device id. Links that leave the app are read from
 * the intents the driver records in `app.outside`.
 */
package it.talrilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.api.client.PushClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import it.talrilin.app.Activities.Act_Home;
import it.talrilin.app.Activities.Act_Notification;
import it.talrilin.app.Activities.Act_appLicense;
import it.talrilin.app.Activities.Act_privacy;
import it.talrilin.app.Activities.Act_settings;
import it.talrilin.app.common.AppUtils;
import stubserver.StubServer;

/** Notifications (list, refresh, empty list, settings icon) and the settings screen. */
public class NotificationsSettingsTest extends AppTestBase {

    private void openNotifications() throws Exception {
        // Waits for the home screen first, because the notification menu entry belongs to it.
        assertTrue(app.waitFor(() -> app.current() instanceof Act_Home, 60000));
        app.menu("notification");
        // The list counts as loaded once the loader view is gone, so the row assertions that
        // follow read real rows.
        assertTrue(app.waitFor(() -> app.current() instanceof Act_Notification && app.view("notifications_loader_view") == null, 60000));
    }

    /** What the user's pull on the list does once the gesture ends. */
    private void pullToRefresh() throws Exception {
        // The listener is the private field of `SwipeRefreshLayout`; if the library renames it,
        // `getDeclaredField` throws `NoSuchFieldException` and every refresh test fails.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(app.view("notifications_srl"))).onRefresh();
    }

    @Test
    public void notificationsListReloadsOnPullAndOpensSettings() throws Exception {
        loginAs("S1001", "alpha1");
        openNotifications();
        // These read the top row: the stub's timestamp, stored as year-month-day with time, is
        // shown as day/month/year.
        assertEquals("lesson", app.text("row_notification_txt_type"));
        assertEquals("02/05/2024", app.text("row_notification_txt_date"));
        assertEquals("Lesson 4 booked", app.text("row_notification_txt_desc"));
        assertTrue(app.viewWithText("The centre is closed on 25 April") != null);

        // `JSONArray.put(0, …)` replaces the first entry, so after the refresh the top row must
        // show the new text.
        StubServer.student("S1001").getJSONArray("notifications").put(0, new JSONObject()
                .put("category", "news").put("date", "2024-06-01 09:00:00").put("id_msg", "n13").put("txt", "Summer timetable"));
        pullToRefresh();
        assertTrue(app.waitFor(() -> "Summer timetable".equals(app.text("row_notification_txt_desc")), 60000));

        // The settings icon switches screens at once, so no wait is needed before checking the
        // class.
        app.click("notifications_img_settings");
        assertEquals(Act_settings.class, app.current().getClass());
    }

    @Test
    public void emptyNotificationListShowsTheEmptyViewUntilOneArrives() throws Exception {
        // This student starts with no notifications, so the empty view shows and no row exists.
        loginAs("S1003", "empty3");
        openNotifications();
        assertTrue(app.view("ViewEmptyListNotifications") != null);
        assertNull(app.view("row_notification_txt_desc"));

        // `put` without an index appends, so the list goes from zero entries to one.
        StubServer.student("S1003").getJSONArray("notifications").put(new JSONObject()
                .put("category", "lesson").put("date", "2024-06-02 10:00:00").put("id_msg", "n31").put("txt", "Lesson 1 booked"));
        pullToRefresh();
        assertTrue(app.waitFor(() -> "Lesson 1 booked".equals(app.text("row_notification_txt_desc")), 60000));
        // Once a row arrives the empty view must be removed, not just covered.
        assertNull(app.view("ViewEmptyListNotifications"));
    }

    @Test
    public void pushSwitchTurnsPushOffAndOnAndIsRemembered() throws Exception {
        loginAs("S1001", "alpha1");
        openNotifications();
        app.click("notifications_img_settings");
        // Android id of the test device, which is the key under which `PushClient` keeps the
        // subscribed topics.
        String device = AppUtils.getAndroidId(RuntimeEnvironment.getApplication());
        assertTrue(((CompoundButton) app.view("settings_switch_push")).isChecked());

        // Turning the switch off must clear the stub's `push` flag and drop the lower-case topic.
        app.click("settings_switch_push");
        assertTrue(app.waitFor(() -> !StubServer.student("S1001").optBoolean("push"), 60000));
        assertFalse(PushClient.getTopics(device).contains("mi1001"));
        // Closing and reopening settings proves that the switch state is read back, not just left
        // as the last tap set it.
        app.click("settings_img_close");
        app.click("notifications_img_settings");
        assertFalse(((CompoundButton) app.view("settings_switch_push")).isChecked());

        app.click("settings_switch_push");
        assertTrue(app.waitFor(() -> StubServer.student("S1001").optBoolean("push"), 60000));
        assertTrue(PushClient.getTopics(device).contains("mi1001"));
        // Turning push back on subscribes both the lower-case and the upper-case form of the
        // topic.
        assertTrue(PushClient.getTopics(device).contains("MI1001"));
    }

    @Test
    public void settingsOpenPrivacyTermsLicencesAndHelpMail() throws Exception {
        loginAs("S1002", "bravo2");
        openNotifications();
        app.click("notifications_img_settings");

        app.click("settings_txt_privacy_policy");
        assertTrue(app.waitFor(() -> app.current() instanceof Act_privacy, 60000));
        // The privacy screen shows the stub's Italian privacy text exactly as stored.
        assertEquals(StubServer.data().getString("privacy_it"), app.text("privacy_text"));
        app.click("privacy_img_close");

        app.click("settings_txt_terms");
        // The terms link leaves the app, so it is the last intent recorded by the driver: a view
        // intent for the terms page.
        Intent terms = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://www.learning-portal.example/terms/", terms.getDataString());

        app.click("settings_txt_need_help");
        // The help link's recorded intent wraps the mail intent in `EXTRA_INTENT`; the mail goes
        // to the centre's address as a `mailto` URI.
        Intent mail = app.outside.get(app.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("roma@learning-portal.example", mail.getData().getSchemeSpecificPart());

        app.click("settings_txt_info_version");
        assertEquals(Act_appLicense.class, app.current().getClass());
        assertTrue(app.viewWithText("AndroidX") != null);
        // The licence list has one row per file in the `licenses` assets folder.
        assertEquals(RuntimeEnvironment.getApplication().getAssets().list("licenses").length,
                ((RecyclerView) app.view("license_recyclerView")).getAdapter().getItemCount());
    }

    @Test
    public void helpWithoutACentreMailSaysNoCentreIsAssociated() throws Exception {
        // The app is launched without `loginAs` so that the student's centre e-mail can be set to
        // JSON null before login fetches it.
        app = AppDriver.launch(null);
        StubServer.student("S1003").put("email", JSONObject.NULL);
        app.type("editTextStudentCode", "S1003");
        app.type("editTextPsswd", "empty3");
        app.click("buttonLogin");
        // Gives the login time to finish before `openNotifications` starts waiting for the home
        // screen.
        app.settle(3000);
        openNotifications();
        app.click("notifications_img_settings");
        app.click("settings_txt_need_help");
        assertTrue(app.viewWithText("No school centre is associated with your account.") != null);
    }
}
