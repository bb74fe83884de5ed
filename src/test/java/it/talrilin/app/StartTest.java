/*
 * With no stored session, launching from the launcher ends on the login activity, and its code
 * field, password field and login button are all present.
 */
package it.talrilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import it.talrilin.app.Activities.Act_LogIn;

public class StartTest extends AppTestBase {
    @Test
    public void launcherShowsTheSplashThenTheLoginScreenWithNoStoredSession() throws Exception {
        app = AppDriver.launch(null);
        assertEquals(Act_LogIn.class, app.current().getClass());
        assertNotNull(app.view("editTextStudentCode"));
        assertNotNull(app.view("editTextPsswd"));
        assertNotNull(app.view("buttonLogin"));
    }
}
