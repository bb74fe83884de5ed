/*
 * Logs teen students in on a phone and checks the teen home against the stub server: the banners
 * and their read state, the module pager, each unit's digital and lessons dialogs, and the next
 * activities and messages. `feedbackRead` reads back the server's read time for a feedback entry.
 * `shownPage` and `texts` turn the pager's visible page into a flat string of its visible texts,
 * separated by "|", so `pageShows` can match a number together with its title. `shownModulePage`
 * also checks that the pager, the selected tab and each tab's fading agree on one index.
 */
package it.talrilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;

import app.fragments2.ModulePageFragment;
import it.talrilin.app.Activities.Act_webview_landscape;
import stubserver.StubServer;

/** Course type 2 (teens) home on a phone: teen home with banners, the modules, next activities and messages. */
public class TeenHomeTest extends AppTestBase {

    private void home(String code, String password) throws Exception {
        loginAs(code, password);
        // Both the top level text and the module list must exist; 30 s is allowed for login and
        // loading.
        assertTrue(app.screen(), app.waitFor(() -> app.view("home_teen_top_txt_level") != null && app.view("module_rview") != null, 30000));
    }

    /**
     * Returns the read time of the entry with this id, or null when the entry is unread and also
     * when no entry has that id.
     */
    private String feedbackRead(String code, String id) throws Exception {
        org.json.JSONArray feedback = StubServer.student(code).getJSONArray("feedback");
        for (int i = 0; i < feedback.length(); i++) {
            JSONObject f = feedback.getJSONObject(i);
            if (f.getString("id_msg").equals(id)) return f.isNull("when_read") ? null : f.getString("when_read");
        }
        return null;
    }

    @Test
    public void teenHomeBannerPopUpMarksItReadAndRemovesTheCard() throws Exception {
        home("T2002", "teen2");
        assertEquals("Pioneers", app.text("home_teen_top_txt_level"));
        assertEquals("Paolo Gallo", app.text("home_teen_top_txt_name"));
        assertTrue(app.waitFor(() -> app.viewWithText("Science week: bring a notebook.") != null, 20000));
        assertNull("the read banner is not shown", app.view("cardBannerN2"));
        // Tapping the banner's text opens a pop-up that repeats it; its button then marks the
        // banner read.
        app.tap("Science week: bring a notebook.");
        assertEquals("Science week: bring a notebook.", app.text("textViewDescriptionPopUpBanner"));
        app.click("buttonPopUpBanner");
        // The card disappears and the server's entry "f41" gets a read time.
        assertTrue(app.waitFor(() -> app.view("cardBannerN3") == null, 20000));
        assertNotNull(feedbackRead("T2002", "f41"));
        assertNotNull(app.view("home_teen_layout_empty_messages"));
    }

    @Test
    public void teenHomeCloseButtonMarksTheBannerRead() throws Exception {
        home("T2001", "teen1");
        assertEquals("Explorers", app.text("home_teen_top_txt_level"));
        assertEquals("Sara Neri", app.text("home_teen_top_txt_name"));
        assertTrue(app.waitFor(() -> app.view("cardBannerN1") != null, 20000));
        app.click("ImageViewCloseN1");
        assertTrue(app.waitFor(() -> app.view("cardBannerN1") == null, 20000));
        assertNotNull(feedbackRead("T2001", "f31"));
    }

    /** The module pager is on this page and its tab is the selected one, drawn so; returns the page shown. */
    private ViewGroup shownModulePage(int expected) {
        ViewPager pager = (ViewPager) app.view("flContentLvlPage");
        TabLayout tabs = (TabLayout) app.view("tabLevels");
        // The pager item and the tab strip's selection must agree before the page is returned.
        assertEquals(expected, pager.getCurrentItem());
        assertEquals(expected, tabs.getSelectedTabPosition());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab's number is faded: alpha 1 on the selected tab and 0.4 on the others,
            // within 0.01.
            float alpha = tabs.getTabAt(i).getCustomView().findViewById(R.id.textViewNumber).getAlpha();
            assertEquals("tab " + i, i == expected ? 1f : 0.4f, alpha, 0.01f);
        }
        return shownPage(((FragmentActivity) app.current()).getSupportFragmentManager());
    }

    /** The module page the pager has made its primary (shown) item. */
    private static ViewGroup shownPage(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            // The first module page that is visible to the user and has a view wins; otherwise the
            // search goes depth-first into each added fragment's children.
            if (f instanceof ModulePageFragment && f.getUserVisibleHint() && f.getView() != null) return (ViewGroup) f.getView();
            ViewGroup v = f.isAdded() ? shownPage(f.getChildFragmentManager()) : null;
            if (v != null) return v;
        }
        return null;
    }

    private boolean pageShows(String text) {
        ViewGroup page = shownPage(((FragmentActivity) app.current()).getSupportFragmentManager());
        return page != null && texts(page).contains(text);
    }

    private static String texts(View v) {
        // Views that are not visible contribute nothing, and neither do their children, so hidden
        // text never matches.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Each text view adds its text and a "|", so a number "1" followed by the title "Unit 1"
        // gives "1|Unit 1|".
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    @Test
    public void modulesOpenOnTheActiveTabWithUnitsLessonsAndDigitals() throws Exception {
        home("T2001", "teen1");
        // The first teen's active module is the first tab, and its page lists unit 1 and unit 2.
        assertTrue(app.waitFor(() -> pageShows("1|Unit 1|"), 20000));
        assertTrue(texts(shownModulePage(0)).contains("2|Unit 2|"));
        app.tap("Unit 1");
        // Tapping the unit makes its digital and lessons areas clickable; the digital dialog shows
        // the score and the date.
        app.click("teen_module_element_digital_layout");
        assertEquals("Explorers - Unit 1", app.text("frag_dialog_teen_digital_txt_level_and_name"));
        assertEquals("70%", app.text("teen_digital_txt_score"));
        assertEquals("12/01/2024", app.text("teen_digital_txt_date"));
        // Back closes the digital dialog before the lessons dialog is opened.
        app.back();
        app.click("teen_module_element_lessons_layout");
        assertEquals("Explorers - Unit 1", app.text("frag_dialog_teen_lessons_txt_level_and_name"));
        String rows = texts(app.view("frag_dialog_teen_lessons_layout_lessons"));
        assertTrue(rows, rows.contains("Hello!|10/01/2024|") && rows.contains("My family|"));
        // The lesson's PDF button opens the landscape web view with a document-viewer address
        // around the lesson file, passed as the "url" extra.
        app.click("teen_lesson_btn_pdf");
        assertTrue(app.current() instanceof Act_webview_landscape);
        assertEquals("http://docs.google.com/gview?embedded=true&url=https://portal.example/teens/u1-hello.html",
                app.current().getIntent().getStringExtra("url"));
        // Back from the web view returns to the lessons dialog, still the only dialog open.
        app.back();
        assertEquals(1, app.dialogs().size());
        assertEquals("Explorers - Unit 1", app.text("frag_dialog_teen_lessons_txt_level_and_name"));
    }

    @Test
    public void secondTeenOpensOnSecondModuleAndUndoneDigitalOpensItsLink() throws Exception {
        home("T2002", "teen2");
        // The second teen's active module is the second tab, index 1, showing unit 4.
        assertTrue(app.waitFor(() -> pageShows("4|Unit 4|"), 20000));
        shownModulePage(1);
        app.tap("Unit 4");
        app.click("teen_module_element_digital_layout");
        assertEquals("Pioneers - Unit 4", app.text("frag_dialog_teen_digital_txt_level_and_name"));
        // An undone digital offers "Tap to begin", which opens its link in the landscape web view.
        app.tap("Tap to begin");
        assertTrue(app.current() instanceof Act_webview_landscape);
        assertEquals("https://portal.example/digital/t4", app.current().getIntent().getStringExtra("url"));
    }

    @Test
    public void moduleWithoutUnitsShowsAnEmptyList() throws Exception {
        home("T2001", "teen1");
        app.tap("2: Free time");
        // Tapping the second module's tab moves the pager to item 1.
        assertTrue(app.waitFor(() -> ((ViewPager) app.view("flContentLvlPage")).getCurrentItem() == 1, 20000));
        ViewGroup page = shownModulePage(1);
        // The list gets an adapter with no rows, the loader is hidden and no dialog is left open.
        assertTrue(app.waitFor(() -> ((RecyclerView) page.findViewById(R.id.module_rview)).getAdapter() != null, 20000));
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.module_rview)).getAdapter().getItemCount());
        assertEquals(View.GONE, page.findViewById(R.id.module_loader_view).getVisibility());
        assertTrue(app.dialogs().isEmpty());
    }

    @Test
    public void nextActivitiesAndMessagesShowForATeen() throws Exception {
        home("T2001", "teen1");
        assertTrue(app.waitFor(() -> app.viewWithText("Teens lesson 3") != null, 20000));
        assertTrue(app.waitFor(() -> app.viewWithText("Teacher Luca") != null, 20000));
        // Once the booked lesson and the message sender show, the empty-activities text must not
        // appear anywhere on the screen.
        assertFalse(app.screen().contains("No activities booked"));
    }
}
