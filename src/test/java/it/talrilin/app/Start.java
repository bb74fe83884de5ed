package it.talrilin.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The app's start with no device (README): starts the server replacement, launches the launcher
 * activity under Robolectric as a phone (or -Dqualifiers=sw720dp-land for a large tablet, sw600dp for
 * a 7-inch one), prints what the screen shows, then runs the user's steps from -Dsteps, printing the
 * screen after each one:
 *   type ID TEXT | done ID (keyboard's Done) | click ID | tap TEXT | menu ID | back (the dialog on top, else the screen)
 *   | wait MS
 *   | restart (swipe the app away and start it again from the launcher)
 *   | notify TEXT (tap the button TEXT on the app's notification)
 * separated by ';'. Not matched by surefire's default includes, so it runs only on request.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        String qualifiers = System.getProperty("qualifiers", "");
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers("+" + qualifiers);
        try {
            AppDriver app = AppDriver.launch(null);
            app.settleQuiet(30000);
            System.out.println(app.screen());
            for (String step : System.getProperty("steps", "").split(";")) {
                String[] w = step.trim().split(" ", 3);
                if (w[0].isEmpty()) continue;
                switch (w[0]) {
                    case "type": app.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "done": app.done(w[1]); break;
                    case "click": app.click(w[1]); break;
                    case "tap": app.tap(step.trim().substring(4)); break;
                    case "menu": app.menu(w[1]); break;
                    case "back": app.back(); break;
                    case "wait": app.settle(Long.parseLong(w[1])); break;
                    case "restart": app = app.restart(); break;
                    case "notify": app.notificationButton(step.trim().substring(7)); break;
                    default: throw new IllegalArgumentException("unknown step: " + step);
                }
                app.settle(1500);
                app.settleQuiet(30000);
                System.out.println(">>> " + step.trim() + "\n" + app.screen());
            }
        } finally {
            StubServer.stop();
        }
    }
}
