package it.talrilin.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Drives the app as a user on a device would: starts the launcher activity, follows the activities it
 * starts and finishes, lets time pass (the main looper's clock and the background tasks' real time),
 * and finds, taps and types into views by their id names. Used by the README's start and the tests.
 */
public class AppDriver {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    public final java.util.Map<Class<?>, android.app.Service> services = new java.util.HashMap<>();
    /** Intents the app started for other apps (browser, Custom Tabs, mail...), in order. */
    public final List<Intent> outside = new ArrayList<>();

    /** Starts the server replacement and the app's launcher activity (or the given intent's). */
    public static AppDriver launch(Intent intent) throws Exception {
        StubServer.start();
        return open(intent);
    }

    /**
     * The user swipes the app away from the recent tasks and starts it again from the launcher: its screens
     * close, the system calls the services' onTaskRemoved and destroys those that stopped themselves.
     * Preferences, database and the server's live data stay.
     */
    public AppDriver restart() throws Exception {
        for (ActivityController<? extends Activity> c : stack) c.get().finish();
        step();
        for (android.app.Service s : services.values()) {
            s.onTaskRemoved(null);
            if (shadowOf(s).isStoppedBySelf()) s.onDestroy();
        }
        return open(null);
    }

    private static AppDriver open(Intent intent) throws Exception {
        AppDriver d = new AppDriver();
        ProviderInfo[] providers = d.app.getPackageManager()
                .getPackageInfo(d.app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo p : providers == null ? new ProviderInfo[0] : providers) {
            try {
                Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
            } catch (IllegalStateException alreadyThere) {
                // created by an earlier launch in the same run
            }
        }
        // the system's side of the app's services: each is there to be started and bound
        for (android.content.pm.ServiceInfo si : d.app.getPackageManager().getPackageInfo(d.app.getPackageName(),
                PackageManager.GET_SERVICES).services) {
            if (si.name.endsWith("FCMMessageReceiver")) continue;
            Class<? extends android.app.Service> cls = Class.forName(si.name).asSubclass(android.app.Service.class);
            Intent bind = new Intent(d.app, cls);
            android.app.Service service = Robolectric.buildService(cls, bind).create().get();
            d.services.put(cls, service);
            shadowOf(d.app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        }
        if (intent == null) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(d.app.getPackageName());
            ResolveInfo info = d.app.getPackageManager().resolveActivity(main, 0);
            intent = main.setClassName(d.app, info.activityInfo.name);
        }
        d.start(intent);
        d.settle(4000);
        return d;
    }

    private void start(Intent intent) throws Exception {
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            if (!top.get().isFinishing()) top.pause().stop();
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : stack) c.get().finish();
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Lets about `millis` of app time pass, following started and finished activities. */
    public void settle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) step();
    }

    /** Lets time pass until the app's background tasks have been idle for a while (at most `millis` of real time). */
    public void settleQuiet(long millis) throws Exception {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + millis;
        for (int quiet = 0; quiet < 20 && System.currentTimeMillis() < end; ) {
            step();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
        }
    }

    /** Lets time pass until the condition holds; false if it still doesn't after `millis`. */
    public boolean waitFor(BooleanSupplier condition, long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            if (condition.getAsBoolean()) return true;
            step();
        }
        return condition.getAsBoolean();
    }

    private void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        if (current() != null) slideDrawers(current().getWindow().getDecorView());
        Thread.sleep(5);
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                outside.add(next);
                continue;
            }
            start(next);
            shadowOf(Looper.getMainLooper()).idle();
        }
        boolean popped = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> c = stack.remove(i);
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
                // only the top's closing brings the one below back (a closing screen below the top, such as the
                // splash under the login, leaves the top resumed once)
                popped |= i == stack.size();
            }
        }
        if (popped && !stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            if (!top.get().isDestroyed()) top.restart().resume();
        }
    }

    /** The display's frames (Robolectric draws none): an opening or closing drawer slides on as time passes. */
    private static void slideDrawers(View v) {
        if (v instanceof androidx.drawerlayout.widget.DrawerLayout) v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) slideDrawers(((ViewGroup) v).getChildAt(i));
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The dialogs on screen, bottom to top: a dialog shown again (its screen came back) is one, at its last showing. */
    public List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            shown.remove(d);
            if (d.isShowing() && d.getWindow().getDecorView().getVisibility() == View.VISIBLE) shown.add(d);
        }
        return shown;
    }

    /** The visible view with this id name, looked up in the showing dialogs first, then the screen. */
    public View view(String idName) {
        return search(app.getResources().getIdentifier(idName, "id", app.getPackageName()), null);
    }

    /** The visible view showing exactly this text. */
    public View viewWithText(String text) {
        return search(0, text);
    }

    /** Looks in the showing dialogs, topmost first, then in the screen. */
    private View search(int id, String text) {
        List<Dialog> shown = dialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = find(shown.get(i).getWindow().getDecorView(), id, text);
            if (v != null) return v;
        }
        return current() == null ? null : find(current().getWindow().getDecorView(), id, text);
    }

    private static View find(View v, int id, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (text == null ? v.getId() == id : v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), id, text);
                if (f != null) return f;
            }
        }
        return null;
    }

    public String text(String idName) {
        View v = view(idName);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    public void click(String idName) throws Exception {
        View v = view(idName);
        if (v == null) throw new IllegalStateException("no visible view #" + idName + "\n" + screen());
        if (v.isEnabled()) v.performClick(); // a disabled view takes the touch and does nothing
        settle(300);
    }

    public void tap(String text) throws Exception {
        View v = viewWithText(text);
        if (v == null) throw new IllegalStateException("no visible text \"" + text + "\"\n" + screen());
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        if (v.isEnabled()) v.performClick();
        settle(300);
    }

    public void type(String idName, String text) throws Exception {
        TextView v = (TextView) view(idName);
        if (v == null) throw new IllegalStateException("no visible view #" + idName + "\n" + screen());
        v.setText(text);
    }

    public void done(String idName) throws Exception {
        ((TextView) view(idName)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle(300);
    }

    public void menu(String idName) throws Exception {
        shadowOf(current()).clickMenuItem(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
        settle(300);
    }

    /** The user opens the notification shade and taps this button on the newest of the app's notifications that has it. */
    public void notificationButton(String title) throws Exception {
        List<android.app.Notification> shown = shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications();
        for (int i = shown.size() - 1; i >= 0; i--) {
            for (android.app.Notification.Action a : shown.get(i).actions == null ? new android.app.Notification.Action[0] : shown.get(i).actions) {
                if (title.contentEquals(a.title)) {
                    a.actionIntent.send();
                    settle(300);
                    return;
                }
            }
        }
        throw new IllegalStateException("no notification button \"" + title + "\"\n" + screen());
    }

    /** The Back key: it goes to the dialog on top, if one shows, else to the screen. */
    public void back() throws Exception {
        List<Dialog> shown = dialogs();
        if (shown.isEmpty()) current().onBackPressed();
        else shown.get(shown.size() - 1).onBackPressed();
        settle(300);
    }

    /** What the screen shows: the activity's visible views with their texts, the dialogs, the last toast. */
    public String screen() {
        StringBuilder b = new StringBuilder();
        if (current() != null) {
            b.append("=== ").append(current().getClass().getSimpleName()).append('\n');
            print(current().getWindow().getDecorView(), "", b);
        }
        for (Dialog d : dialogs()) {
            b.append("=== dialog\n");
            print(d.getWindow().getDecorView(), "", b);
        }
        for (android.app.Notification n : shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications()) {
            b.append("=== notification: ").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)).append(" | ")
                    .append(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
            for (android.app.Notification.Action a : n.actions == null ? new android.app.Notification.Action[0] : n.actions) b.append(" [").append(a.title).append(']');
            b.append('\n');
        }
        if (!outside.isEmpty()) {
            Intent last = outside.get(outside.size() - 1);
            b.append("=== last opened outside the app: ").append(last.getAction()).append(' ').append(last.getData()).append('\n');
        }
        if (ShadowToast.getLatestToast() != null) b.append("=== toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        return b.toString();
    }

    /** What an image view shows: the icon the code set (its resource name) or a loaded image (size, centre colour). */
    private static String imageOf(android.widget.ImageView v) {
        int res = org.robolectric.util.ReflectionHelpers.getField(v, "mResource");
        Object drawn = v.getDrawable() == null ? null : org.robolectric.shadow.api.Shadow.extract(v.getDrawable());
        if (res == 0 && drawn instanceof org.robolectric.shadows.ShadowDrawable) res = ((org.robolectric.shadows.ShadowDrawable) drawn).getCreatedFromResId();
        if (res > 0) {
            try { return " [" + v.getResources().getResourceEntryName(res) + "]"; } catch (Exception e) { return ""; }
        }
        if (v.getDrawable() != null && v.getDrawable().getClass().getName().startsWith("com.squareup.picasso.")) {
            android.graphics.Bitmap image = ((android.graphics.drawable.BitmapDrawable) v.getDrawable()).getBitmap();
            return String.format(" [image %dx%d #%06X]", image.getWidth(), image.getHeight(),
                    image.getPixel(image.getWidth() / 2, image.getHeight() / 2) & 0xFFFFFF);
        }
        return "";
    }

    private void print(View v, String indent, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            try { id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { id = ""; }
        }
        String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty() || v instanceof ViewGroup == false) {
            b.append(indent).append(v.getClass().getSimpleName()).append(id).append(text);
            if (v instanceof android.widget.ImageView) b.append(imageOf((android.widget.ImageView) v));
            if (v instanceof android.webkit.WebView && shadowOf((android.webkit.WebView) v).getLastLoadedUrl() != null) {
                b.append(" [").append(shadowOf((android.webkit.WebView) v).getLastLoadedUrl()).append(']');
            }
            b.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ", b);
        }
    }
}
