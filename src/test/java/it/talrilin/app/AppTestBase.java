package it.talrilin.app;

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
