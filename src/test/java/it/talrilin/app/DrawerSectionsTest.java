/*
 * Tests that log in on a phone, open one section from the home drawer and check what it shows
 * against StubServer's data. Images are checked by sampling their centre colour. The magazine's
 * WebView gets its page loads driven by hand through the shadow's WebViewClient. Extra material
 * also gets a pulled reload after the data gains an item, and podcasts lead on to the player
 * screen.
 */
package it.talrilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import it.talrilin.app.Activities.Act_podcast;
import stubserver.StubServer;

/** The home drawer's sections on a phone: news, extra material, magazine and the podcast list. */
public class DrawerSectionsTest extends AppTestBase {

    /**
     * Logs in and waits up to 30 s for the phone home activity.
     */
    private void home(String code, String password) throws Exception {
        loginAs(code, password);
        assertTrue(app.waitFor(() -> app.current() instanceof it.talrilin.app.Activities.Act_Home, 30000));
    }

    /** The colour at the image's centre is the given one (the JPEG shifts it by a few units). */
    private static boolean shows(ImageView view, String color) {
        // Returns false until a bitmap is set, so waitFor keeps polling until the image has been
        // decoded.
        if (!(view.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap image = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int pixel = image.getPixel(image.getWidth() / 2, image.getHeight() / 2), expected = Color.parseColor(color);
        // Each channel may differ by at most 7: a red of 225 against an expected 229 passes, and
        // 221 fails.
        return Math.abs(Color.red(pixel) - Color.red(expected)) < 8 && Math.abs(Color.green(pixel) - Color.green(expected)) < 8
                && Math.abs(Color.blue(pixel) - Color.blue(expected)) < 8;
    }

    @Test
    public void newsShowsTheImageOfTheStudentsCentre() throws Exception {
        home("S1002", "bravo2");
        openSection("news");
        assertEquals("News", app.text("textViewTitleSection"));
        assertTrue(app.waitFor(() -> shows((ImageView) app.view("news_img_view"), "#E53935"), 15000));
        // The loader view must be gone once the image shows.
        assertNull(app.view("news_loader_view"));
    }

    @Test
    public void extraMaterialListsTheItemsOfTheStudentsLevelOpensThemAndReloads() throws Exception {
        home("S1001", "alpha1");
        // The home's level text is awaited first, so the extra list is filtered by a known level.
        assertTrue(app.waitFor(() -> app.viewWithText("Pre-Intermediate") != null, 15000)); // the home knows the level (13)
        openSection("extra");
        assertEquals("Extra material", app.text("textViewTitleSection"));
        assertTrue(app.waitFor(() -> app.viewWithText("Everyday verbs") != null, 15000));
        assertNotNull(app.viewWithText("At the airport"));
        // This item belongs to other levels, so it must not be listed.
        assertNull(app.viewWithText("Phrasal verbs")); // levels 14-17
        // The row is the title TextView's grandparent, where the category, description and colour
        // strip live.
        View row = (View) app.viewWithText("Everyday verbs").getParent().getParent();
        assertEquals("Grammar", ((android.widget.TextView) row.findViewById(R.id.textViewCategoria)).getText().toString());
        assertEquals("Short exercises on common verbs", ((android.widget.TextView) row.findViewById(R.id.textViewLivello)).getText().toString());
        // The strip's background is the item's "color" value.
        assertEquals(Color.parseColor("#FF7043"), ((ColorDrawable) row.findViewById(R.id.viewExtra).getBackground()).getColor());

        app.click("buttonDelateExtra");
        // The last intent recorded in app.outside is the one the tap sent out of the app.
        Intent tab = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://www.learning-portal.example/magazine/", tab.getDataString());
        // The SESSION extra marks the intent as a Custom Tabs launch, not a plain browser view.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        // An item with "lvl" [13, 13] matches the student's level, so it must appear after the
        // reload.
        StubServer.data().getJSONArray("extras").put(new JSONObject().put("lvl", new JSONArray("[13, 13]"))
                .put("view", "web").put("url", "https://www.learning-portal.example/magazine/").put("Title", "Travel idioms")
                .put("Description", "New this week").put("category", "Vocabulary").put("color", "#5C6BC0"));
        SwipeRefreshLayout pull = (SwipeRefreshLayout) app.view("swipeLayoutExtra");
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is set on before onRefresh so the later isRefreshing check shows the app
        // stopped it.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh(); // the user's pull, once released
        assertTrue(app.waitFor(() -> app.viewWithText("Travel idioms") != null, 15000));
        assertFalse(pull.isRefreshing());
    }

    /** The web engine's part: the page at the view's URL has loaded (a new one enters the history). */
    private void pageLoaded(WebView page, boolean newPage) throws Exception {
        // Robolectric's WebView loads nothing. The test adds the history entry and calls the
        // client's start and finish callbacks itself, then lets the app react.
        if (newPage) shadowOf(page).pushEntryToHistory(page.getUrl());
        shadowOf(page).getWebViewClient().onPageStarted(page, page.getUrl(), null);
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        app.settle(300);
    }

    @Test
    public void magazineShowsItsPageWithBackForwardAndReload() throws Exception {
        home("S1001", "alpha1");
        openSection("magazine");
        assertEquals("Magazine", app.text("textViewTitleSection"));
        WebView page = (WebView) app.view("webViewMagazine");
        assertEquals("https://www.learning-portal.example/magazine/", page.getUrl());
        pageLoaded(page, true);
        assertNull(app.view("magazine_loader"));
        // No back button is shown while there is no earlier page in the history.
        assertNull(app.view("magazine_btn_left"));

        // a link on the page opens an article in the same view
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.learning-portal.example/magazine/weather"));
        pageLoaded(page, true);
        app.click("magazine_btn_left");
        assertEquals("https://www.learning-portal.example/magazine/", page.getUrl());
        // Going back only moves within the history, so no new entry is pushed.
        pageLoaded(page, false);
        app.click("magazine_btn_right");
        assertEquals("https://www.learning-portal.example/magazine/weather", page.getUrl());
        app.click("magazine_btn_refresh");
        // The refresh button calls reload exactly once.
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    @Test
    public void podcastsShowTheirCardsAndATapOpensThePlayerOnThatPodcast() throws Exception {
        home("S1001", "alpha1");
        openSection("radio");
        assertTrue(app.waitFor(() -> app.viewWithText("City life") != null, 15000));
        View card = app.viewWithText("City life");
        while (card.getId() != R.id.podcast_layout) card = (View) card.getParent();
        // A final copy, because the lambda below cannot capture the reassigned card.
        final View shown = card;
        assertEquals("2-4", ((android.widget.TextView) card.findViewById(R.id.podcast_txt_level)).getText().toString());
        assertEquals(Color.parseColor("#00838F"), ((ColorDrawable) card.findViewById(R.id.podcast_bottom_line).getBackground()).getColor());
        // The card image is decoded asynchronously, so its colour is polled.
        assertTrue(app.waitFor(() -> shows((ImageView) shown.findViewById(R.id.podcast_card_img), "#00838F"), 15000));
        assertNotNull(app.viewWithText("Coffee break"));

        app.tap("City life");
        // The tap opens the player activity on the tapped podcast, with its title and level.
        assertEquals(Act_podcast.class, app.current().getClass());
        assertEquals("City life", app.text("single_podcast_txt_title"));
        assertEquals("2-4", app.text("single_podcast_txt_level"));
    }

    @Test
    public void anEmptyPodcastListShowsNoCards() throws Exception {
        // This student's data yields no podcasts.
        home("S1003", "empty3");
        openSection("radio");
        assertTrue(app.waitFor(() -> app.view("radio_loader_view") == null, 15000));
        // The adapter holds no items, and no card layout exists in the view tree.
        assertEquals(0, ((RecyclerView) app.view("radio_rview")).getAdapter().getItemCount());
        assertNull(app.view("podcast_layout"));
    }
}
