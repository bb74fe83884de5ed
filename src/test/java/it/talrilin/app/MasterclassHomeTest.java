/*
 * Drives the masterclass home on a tall phone screen through the `app` driver from `AppTestBase`,
 * logging in as stub-server students and checking what the home shows. It checks each category
 * tab, the banner carousel and the next-activities and messages pages. To read a tab, the test
 * taps it, searches the fragment tree for that category's page, then collects the visible texts of
 * one row id under it, so each check compares a plain list of titles. Banner dismissals are
 * checked on screen and also in the student's stub feedback records, whose `when_read` field gets
 * a value once a banner is read.
 */
package it.talrilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.fragments.NextActivitiesFragment;
import app.fragments2.CategoryFragment;
import app.fragments2.MessagesFragment;
import app.model.Module;
import it.talrilin.app.Activities.Act_Home;
import it.talrilin.app.Activities.Act_webview_landscape;
import stubserver.StubServer;

/** The masterclass (course type 3) home on a phone: category tabs, banners, Next activities and Messages. */
@Config(qualifiers = "h1600dp")
public class MasterclassHomeTest extends AppTestBase {
    /**
     * Wait limit in milliseconds for every polled condition, since logins, page loads and stub
     * calls finish asynchronously.
     */
    private static final long LONG = 60000;

    private void home(String code, String password) throws Exception {
        loginAs(code, password);
        // Ready only when `Act_Home` is current and its masterclass layout is inflated; on timeout
        // the screen dump is the failure message.
        assertTrue(app.screen(), app.waitFor(() -> app.current() instanceof Act_Home && app.view("home_master_layout") != null, LONG));
    }

    /**
     * Depth-first search from `fm`: returns the first fragment of `cls` that has a view and, when
     * `module` is non-null, whose `mCategory` argument is a `Module` with that title; null when
     * none matches yet.
     */
    private Fragment fragment(FragmentManager fm, Class<? extends Fragment> cls, String module) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f) && f.getView() != null && (module == null
                    || module.equals(((Module) f.getArguments().getSerializable("mCategory")).getTitle()))) return f;
            // Only added fragments are searched inside, because `getChildFragmentManager` throws
            // on a fragment that is not attached.
            Fragment in = f.isAdded() ? fragment(f.getChildFragmentManager(), cls, module) : null;
            if (in != null) return in;
        }
        return null;
    }

    /**
     * Starts the search at the current activity, so it returns null while the page is still
     * loading and can be polled inside `waitFor`.
     */
    private View modulePage(Class<? extends Fragment> cls, String module) {
        Fragment f = fragment(((FragmentActivity) app.current()).getSupportFragmentManager(), cls, module);
        return f == null ? null : f.getView();
    }

    /** The visible texts of the views with this id name under root. */
    private List<String> texts(View root, String idName, List<String> out) {
        // A hidden or gone view ends the walk for its whole subtree, so rows that are not visible
        // add nothing to the list.
        if (root.getVisibility() != View.VISIBLE) return out;
        // The id name is resolved at run time in the app's own package; a match is assumed to be a
        // `TextView`.
        if (root.getId() == root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()))
            out.add(((TextView) root).getText().toString());
        // Children are visited in order, so the result follows the on-screen row order that the
        // "All" tab assertions depend on.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            texts(((ViewGroup) root).getChildAt(i), idName, out);
        return out;
    }

    /** Taps the category tab and gives the masterclass titles its page shows. */
    private List<String> tab(String category) throws Exception {
        app.tap(category);
        // Waits for the page whose category title equals the tab label, not just any category
        // page, before reading its titles.
        assertTrue(app.waitFor(() -> modulePage(CategoryFragment.class, category) != null, LONG));
        return texts(modulePage(CategoryFragment.class, category), "row_melement_txt_title", new ArrayList<>());
    }

    private JSONArray feedback(String code) throws Exception {
        // The stub server's feedback array for the student, in the order the server holds it; the
        // banner test reads its entries by index.
        return StubServer.student(code).getJSONArray("feedback");
    }

    @Test
    public void masterclassesFallIntoTheirCategoryTabsAndThePdfOpensInTheViewer() throws Exception {
        home("M3001", "master1");
        assertTrue(app.waitFor(() -> app.viewWithText("Public speaking") != null, LONG));
        // "All" lists every masterclass of the student, and each other tab lists only its own; a
        // category with none still has a tab, which shows an empty list.
        assertEquals(Arrays.asList("Public speaking", "Reading the news", "Formal e-mails"), tab("All"));
        assertEquals(Arrays.asList("Public speaking"), tab("Speaking"));
        assertEquals(Arrays.asList("Formal e-mails"), tab("Writing"));
        assertEquals(Arrays.asList(), tab("Listening"));
        assertEquals(Arrays.asList("Reading the news"), tab("Reading"));

        // The Reading row's PDF button must open the landscape web view, with the PDF's address
        // wrapped in a viewer URL passed as the `url` extra.
        modulePage(CategoryFragment.class, "Reading").findViewById(R.id.row_melement_btn_pdf).performClick();
        assertTrue(app.waitFor(() -> app.current() instanceof Act_webview_landscape, LONG));
        assertEquals("http://docs.google.com/gview?embedded=true&url=https://login.learning-portal.example/masterclass/news.pdf",
                app.current().getIntent().getStringExtra("url"));
    }

    @Test
    public void anotherStudentsMasterclassesFallIntoListeningAndVocabulary() throws Exception {
        home("M3002", "master2");
        assertTrue(app.waitFor(() -> app.viewWithText("Podcast listening") != null, LONG));
        assertEquals(Arrays.asList("Podcast listening"), tab("Listening"));
        assertEquals(Arrays.asList(), tab("Speaking"));
        // This student's categories include Vocabulary, so its tab exists and holds the one
        // masterclass in that category.
        assertEquals(Arrays.asList("Idioms"), tab("Vocabulary"));
        // no link: no PDF button
        assertEquals(View.GONE, modulePage(CategoryFragment.class, "Vocabulary").findViewById(R.id.row_melement_btn_pdf).getVisibility());
    }

    @Test
    public void unreadBannersShowAndDismissingOneMarksItReadAndRemovesItsCard() throws Exception {
        home("M3002", "master2");
        assertTrue(app.waitFor(() -> app.viewWithText("Try the idioms quiz.") != null, LONG));
        RecyclerView banners = (RecyclerView) app.view("home_master_rview_messages");
        assertEquals(2, banners.getAdapter().getItemCount()); // the read one (f62) is left out
        // Only laid-out cards can be found by text, so the carousel is scrolled to each card in
        // turn before looking for it.
        banners.scrollToPosition(1);
        assertTrue(app.waitFor(() -> app.viewWithText("Your certificate is ready.") != null, LONG));
        banners.scrollToPosition(0);
        assertTrue(app.waitFor(() -> app.viewWithText("Try the idioms quiz.") != null, LONG));

        // Tapping a card opens its pop-up, which shows the banner's description and its date; the
        // pop-up's button dismisses it.
        app.tap("Try the idioms quiz.");
        assertEquals("Try the idioms quiz.", app.text("textViewDescriptionPopUpBanner"));
        assertEquals("19/04/2024", app.text("textViewDatePopUpBanner"));
        app.click("buttonPopUpBanner");
        // After the pop-up's dismissal the adapter holds one card, and the only visible
        // description is the other banner's.
        assertTrue(app.waitFor(() -> banners.getAdapter().getItemCount() == 1 && texts(banners, "textViewDescriptionN1",
                new ArrayList<>()).equals(Arrays.asList("Your certificate is ready.")), LONG));
        // Only the dismissed banner, the first feedback entry, has gained a read time; the second
        // is still unread.
        assertFalse(feedback("M3002").getJSONObject(0).isNull("when_read"));
        assertTrue(feedback("M3002").getJSONObject(1).isNull("when_read"));

        // The close icon on the remaining card marks it read without a pop-up; with no cards left,
        // the placeholder text shows.
        app.click("ImageViewCloseN1");
        assertTrue(app.waitFor(() -> banners.getAdapter().getItemCount() == 0 && app.viewWithText("No news for you") != null, LONG));
        assertFalse(feedback("M3002").getJSONObject(1).isNull("when_read"));
    }

    @Test
    public void nextActivitiesAndMessagesShowForTheMasterclassStudent() throws Exception {
        home("M3002", "master2");
        // Both pages load independently, so all four conditions are polled together; `contains`
        // allows other rows on each page.
        assertTrue(app.screen(), app.waitFor(() -> modulePage(NextActivitiesFragment.class, null) != null
                && texts(modulePage(NextActivitiesFragment.class, null), "textViewTextActivity", new ArrayList<>()).contains("Masterclass: podcasts")
                && modulePage(MessagesFragment.class, null) != null
                && texts(modulePage(MessagesFragment.class, null), "textViewSender", new ArrayList<>()).contains("Teacher Ugo"), LONG));
    }

    @Test
    public void aStudentWithoutMasterclassesSeesEveryTabEmpty() throws Exception {
        // A student with no masterclasses: the tabs still exist, but the "All" page shows its
        // no-elements view and every list is empty.
        home("M3003", "master3");
        assertTrue(app.waitFor(() -> app.viewWithText("No news for you") != null && modulePage(CategoryFragment.class, "All") != null, LONG));
        assertEquals(Arrays.asList(), tab("All"));
        assertEquals(View.VISIBLE, modulePage(CategoryFragment.class, "All").findViewById(R.id.module_txt_no_elements).getVisibility());
        assertEquals(Arrays.asList(), tab("Writing"));
    }
}
