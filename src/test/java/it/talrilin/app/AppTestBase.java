package it.talrilin.app;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Tests run the app through AppDriver against the server replacement, stopped after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected AppDriver app;

    /** Starts the app from its launcher and logs in with the login screen. */
    protected AppDriver loginAs(String code, String password) throws Exception {
        app = AppDriver.launch(null);
        app.type("editTextStudentCode", code);
        app.type("editTextPsswd", password);
        app.click("buttonLogin");
        app.settle(3000);
        return app;
    }

    /** The first visible view under root with this id name (null: any) and text (null: any). */
    protected View in(View root, String idName, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        int id = idName == null ? 0 : root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        if ((id == 0 || root.getId() == id) && (text == null
                || root instanceof TextView && text.contentEquals(((TextView) root).getText()))) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = in(((ViewGroup) root).getChildAt(i), idName, text);
            if (v != null) return v;
        }
        return null;
    }

    /** The view of the home's page (a fragment of this class) that shows the text (null: the first one). */
    protected View page(Class<? extends Fragment> cls, String text) {
        return page(((FragmentActivity) app.current()).getSupportFragmentManager(), cls, text);
    }

    protected View page(FragmentManager fm, Class<? extends Fragment> cls, String text) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f) && f.getView() != null && (text == null || in(f.getView(), null, text) != null)) return f.getView();
            View v = f.isAdded() ? page(f.getChildFragmentManager(), cls, text) : null;
            if (v != null) return v;
        }
        return null;
    }

    /** The list row (a RecyclerView's child) under root that shows the text. */
    protected View row(View root, String text) {
        View v = in(root, null, text);
        while (v != null && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Opens the drawer with the toolbar's button, taps the row and waits for the drawer to close. */
    protected void openSection(String row) throws Exception {
        DrawerLayout drawer = (DrawerLayout) app.view("drawer_layout");
        app.menu("android:id/home");
        assertTrue(app.waitFor(() -> drawer.isDrawerOpen(GravityCompat.START), 5000));
        app.click(row);
        assertTrue(app.waitFor(() -> !drawer.isDrawerVisible(GravityCompat.START), 5000));
    }

    /** Each test is a fresh install: the rate prompt's library keeps its instance (and the last test's context) in a static. */
    @Before
    public void freshInstall() throws Exception {
        java.lang.reflect.Field rate = hotchemi.android.rate.AppRate.class.getDeclaredField("singleton");
        rate.setAccessible(true);
        rate.set(null, null);
    }

    @After
    public void stopServer() throws Exception {
        // let the app's background tasks end within this test, not in the next one's set-up
        if (app != null) app.settleQuiet(10000);
        StubServer.stop();
    }
}
