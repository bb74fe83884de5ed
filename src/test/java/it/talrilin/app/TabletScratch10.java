package it.talrilin.app;

import android.content.Intent;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.model.Activity2;
import it.talrilin.app.Activities_Tablet.Act_HomeTablet;
import it.talrilin.app.common.App;

/** TEMPORARY exploration (helper 10); deleted before the report. */
@Config(qualifiers = "sw600dp-land")
public class TabletScratch10 extends AppTestBase {
    @Test
    public void explore() throws Exception {
        String code = System.getProperty("scode", "S1001");
        Activity2 s;
        if (code.startsWith("S")) s = new Activity2("tok", 1001, "Giulia Rossi", "MI", "active", "General English", "30/06/2030", 1);
        else if (code.startsWith("T")) s = new Activity2("tok", 2001, "Sara Neri", "TO", "active", "Teens", "15/06/2030", 2);
        else s = new Activity2("tok", 3001, "Elena Conti", "RM", "active", "Masterclass", "31/03/2031", 3);
        ((App) RuntimeEnvironment.getApplication()).setSession(s);
        app = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), Act_HomeTablet.class));
        app.settle(3000);
        System.out.println(app.screen());
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] w = step.trim().split(" ", 3);
            if (w[0].isEmpty()) continue;
            switch (w[0]) {
                case "click": app.click(w[1]); break;
                case "tap": app.tap(step.trim().substring(4)); break;
                case "menu": app.menu(w[1]); break;
                case "back": app.back(); break;
                case "drawer": {
                    androidx.appcompat.widget.Toolbar tb = (androidx.appcompat.widget.Toolbar) app.view("toolbar");
                    for (int i = 0; i < tb.getChildCount(); i++) if (tb.getChildAt(i) instanceof android.widget.ImageButton) tb.getChildAt(i).performClick();
                    break; }
                case "fclick": {
                    android.app.Activity a = app.current();
                    a.findViewById(a.getResources().getIdentifier(w[1], "id", a.getPackageName())).performClick();
                    app.settle(300);
                    break; }
                case "wait": app.settle(Long.parseLong(w[1])); break;
            }
            app.settle(1500);
            System.out.println(">>> " + step.trim() + "\n" + app.screen());
        }
    }
}
