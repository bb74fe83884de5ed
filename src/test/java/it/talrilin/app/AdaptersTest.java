/*
 * Robolectric tests log in against the stub server on an h1600dp screen and then exercise list
 * adapters and the rows they bind. One test binds each of six adapters in turn to items that later
 * lose their image, and checks that every reused holder drops its old picture. Others check that a
 * quick double tap opens one pop-up, that document addresses keep their own query inside the
 * viewer address, and that expanding and collapsing level rows leaves no layout listener behind.
 * Views are reached through the in, row and page helpers.
 */
package it.talrilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.adapter.HomeAdapter;
import app.adapter.TeenHomeAdapter;
import app.adapter.NotificationAdapter;
import app.adapter.TeenNotificationAdapter;
import app.adapter.NotificationListAdapter;
import app.adapter.PodcastAdapter;
import app.fragments.FocusFragment;
import app.fragments.NextActivitiesFragment;
import app.fragments2.LevelPageFragment;
import app.model.NotificationItem;
import app.model.Topic;
import it.talrilin.app.Activities.Act_Home;
import it.talrilin.app.Activities.Act_webview_landscape;
import it.talrilin.app.Activities_Tablet.Act_HomeTablet;
import stubserver.StubServer;

/** The lists' adapters: cards bound again to other items, taps on their buttons and rows. */
@Config(qualifiers = "h1600dp")
public class AdaptersTest extends AppTestBase {
    /**
     * The upper bound in ms for every wait on network replies, screens or image loading.
     */
    private static final long LONG = 60000;
    /**
     * Every banner and podcast uses this one address, so each holder loads the same picture.
     */
    private static final String IMAGE = "https://login.learning-portal.example/images/MI_news.jpg";
    /**
     * An RGB value with alpha stripped; a centre pixel of this colour counts as not yet loaded in
     * the loaded check.
     */
    private static final int PLACEHOLDER = 0xBDBDBD;

    /** Starts the app, lets the test change the server's data, then logs in. */
    private void home(String code, String password, Runnable serverData) throws Exception {
        app = AppDriver.launch(null);
        // The server data is changed after launch but before login, so the login and the home read
        // the changed data.
        serverData.run();
        app.type("editTextStudentCode", code);
        app.type("editTextPsswd", password);
        app.click("buttonLogin");
        // Either home activity is accepted, because the screen qualifiers decide which one opens.
        assertTrue(app.screen(), app.waitFor(() -> app.current() instanceof Act_Home || app.current() instanceof Act_HomeTablet, LONG));
    }

    private void clickIn(View root, String idName) throws Exception {
        View v = in(root, idName, null);
        // A missing view fails with its id name followed by the screen dump.
        assertNotNull(idName + "\n" + app.screen(), v);
        v.performClick();
        // Gives work posted by the click 300 ms to run before the next step.
        app.settle(300);
    }

    /** The colour at the centre of the picture the image view shows, or null if it shows none. */
    private static Integer centre(View v) {
        if (v == null || !(((ImageView) v).getDrawable() instanceof BitmapDrawable)) return null;
        android.graphics.Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
        // The mask drops alpha so the value can be compared with PLACEHOLDER; for a 100 x 60
        // bitmap, the pixel read is (50, 30).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
    }

    private static NotificationItem banner(int type, String image) {
        return new NotificationItem("Centre", image, null, "f" + type, "afTitle", "News " + type, "04/05/2024", "Centre", type);
    }

    /** The address the web screen opened with; Back returns to the home. */
    private String viewerUrl() throws Exception {
        assertTrue(app.screen(), app.waitFor(() -> app.current() instanceof Act_webview_landscape, LONG));
        // The address is read from the opened activity's url extra before Back leaves that
        // activity.
        String url = app.current().getIntent().getStringExtra("url");
        app.back();
        assertTrue(app.waitFor(() -> app.current() instanceof Act_Home, LONG));
        return url;
    }

    @Test
    public void bannerCardsAndPodcastRowsWithoutAnImageNoLongerShowThePictureTheirHolderShowedBefore() throws Exception {
        home("T2001", "teen1", () -> { });
        FragmentActivity activity = (FragmentActivity) app.current();
        // A bare list placed over the home's content, so each adapter binds real holders inside a
        // laid-out view.
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ArrayList<NotificationItem> banners = new ArrayList<>();
        ArrayList<Topic> podcasts = new ArrayList<>();
        // The five banner adapters share one list and the podcast adapter has another. Refilling
        // both lists before each setAdapter gives every adapter fresh items with images.
        List<RecyclerView.Adapter<?>> adapters = Arrays.asList(
                new HomeAdapter(activity, banners, null, 60, 55),
                new TeenHomeAdapter(activity, banners, null, "1"),
                new NotificationAdapter(activity, banners, null),
                new TeenNotificationAdapter(activity, banners, null),
                new NotificationListAdapter(activity, banners, null),
                new PodcastAdapter(activity, podcasts));
        List<String> stale = new ArrayList<>();
        for (RecyclerView.Adapter<?> adapter : adapters) {
            // A podcast row has one picture; a banner card has two.
            String[] images = adapter instanceof PodcastAdapter ? new String[] {"podcast_card_img"} : new String[] {"imageViewN2", "imageViewN3"};
            banners.clear();
            banners.addAll(Arrays.asList(banner(2, IMAGE), banner(3, IMAGE)));
            podcasts.clear();
            podcasts.add(new Topic("pc1", "Coffee break", null, null, IMAGE, "1-3", "#6D4C41"));
            list.setAdapter(adapter);
            // loaded, past a thumbnail the full picture may follow
            BooleanSupplier loaded = () -> Arrays.stream(images).allMatch(id -> {
                View v = in(list, id, null);
                Integer c = centre(v);
                Object glide = v == null ? null : v.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
                // Glide keeps its request in a view tag. A view without that tag is judged by its
                // colour alone; a view with the tag also needs the request to be complete.
                return c != null && c != PLACEHOLDER && (glide == null || ((com.bumptech.glide.request.Request) glide).isComplete());
            });
            assertTrue(adapter.getClass().getSimpleName(), app.waitFor(loaded, LONG));
            // The holder view is kept so the later assertSame can prove the rebind reused it
            // rather than inflating a new one.
            View before = in(list, images[0], null);
            Map<String, Drawable> shown = new HashMap<>();
            for (String id : images) shown.put(id, ((ImageView) in(list, id, null)).getDrawable());

            // the same items, now without an image, bound again to the holders that showed them
            banners.replaceAll(b -> banner(b.getType(), ""));
            // The podcast gets a null image and the banners an empty one; both cases must clear
            // the old picture.
            podcasts.set(0, new Topic("pc1", "Coffee break", null, null, null, "1-3", "#6D4C41"));
            adapter.notifyDataSetChanged();
            BooleanSupplier replaced = () -> Arrays.stream(images).allMatch(id -> {
                Drawable d = ((ImageView) in(list, id, null)).getDrawable();
                return d instanceof BitmapDrawable && d != shown.get(id);
            });
            // The wait's result is ignored on purpose. Holders still showing their old drawable
            // are collected below, so every adapter is checked before the test fails.
            app.waitFor(replaced, 5000);
            assertSame(before, in(list, images[0], null));
            for (String id : images) {
                if (((ImageView) in(list, id, null)).getDrawable() == shown.get(id)) stale.add(adapter.getClass().getSimpleName() + " #" + id);
            }
        }
        // The list names every adapter and image id that kept its old picture, so a single failure
        // reports all of them.
        assertEquals("[]", stale.toString());
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void aBannerCardTappedTwiceQuicklyShowsItsPopUpOnce() throws Exception {
        home("S1001", "alpha1", () -> { });
        assertTrue(app.waitFor(() -> app.view("cardBannerN1") != null, LONG));
        View card = app.view("cardBannerN1");
        card.performClick();
        // Idling the main looper runs the first click's work before the second click arrives.
        shadowOf(Looper.getMainLooper()).idle();
        card.performClick();
        app.settle(300);
        // After both taps, exactly one dialog may be open.
        assertEquals(1, app.dialogs().size());
        assertEquals("Teacher", app.text("textViewTitleBannerPopUp"));
    }

    @Test
    public void aDocumentAddressWithItsOwnQueryReachesTheViewerWhole() throws Exception {
        // The document address carries this query itself; it must survive being wrapped inside the
        // viewer's own url parameter.
        String query = "?lang=en&page=2";
        home("S1001", "alpha1", () -> {
            try {
                JSONObject s = StubServer.student("S1001");
                // Three sources of document links each get the query: the first last item, the
                // first focus item, and the third level of lesson 13.
                s.getJSONArray("last").getJSONObject(0).put("pdf", "/pdf/lesson4.pdf" + query);
                s.getJSONArray("focus").getJSONObject(0).put("pdf", "/pdf/focus1.pdf" + query);
                s.getJSONObject("lessons").getJSONObject("13").getJSONArray("levels").getJSONObject(2).put("pdf", "/pdf/unit13-3.pdf" + query);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // All three rows must be on screen before any of them is clicked.
        assertTrue(app.waitFor(() -> page(NextActivitiesFragment.class, "Lesson 4: travel") != null
                && page(FocusFragment.class, "Pronunciation workshop") != null && app.viewWithText("Unit 3") != null, LONG));

        clickIn(row(page(NextActivitiesFragment.class, null), "Lesson 4: travel"), "buttonViewManual");
        Uri booking = Uri.parse(viewerUrl());
        clickIn(row(page(FocusFragment.class, null), "Pronunciation workshop"), "buttonViewManual");
        Uri focus = Uri.parse(viewerUrl());
        View unit3 = row(page(LevelPageFragment.class, "Unit 2"), "Unit 3");
        // The level row is expanded first, so its lesson tap target can be reached.
        clickIn(unit3, "headerIndicatorLevel");
        clickIn(unit3, "layout_tap_lesson");
        Uri unit = Uri.parse(viewerUrl());

        // getQueryParameter decodes the value, so each result must equal the full document address
        // with its query. The unit's document resolves against a different host from the other
        // two.
        assertEquals(Arrays.asList("https://login.learning-portal.example/pdf/lesson4.pdf" + query,
                "https://login.learning-portal.example/pdf/focus1.pdf" + query, "https://portal.example/pdf/unit13-3.pdf" + query),
                Arrays.asList(booking.getQueryParameter("url"), focus.getQueryParameter("url"), unit.getQueryParameter("url")));
        // The booking viewer address must carry only embedded and url, in that order. This shows
        // that the document's lang and page did not leak out as separate parameters.
        assertEquals(Arrays.asList("embedded", "url"), new ArrayList<>(booking.getQueryParameterNames()));
    }

    /** The layout listeners the view has now. */
    private static int layoutListeners(View v) {
        // Reads View's private listener fields by reflection. A view that never had listeners has
        // neither the info object nor the list, and counts as 0.
        Object info = ReflectionHelpers.getField(v, "mListenerInfo");
        List<?> listeners = info == null ? null : ReflectionHelpers.getField(info, "mOnLayoutChangeListeners");
        return listeners == null ? 0 : listeners.size();
    }

    @Test
    public void levelRowsOpenedAndClosedAgainKeepNoScrollingListener() throws Exception {
        home("S1001", "alpha1", () -> { });
        assertTrue(app.waitFor(() -> app.viewWithText("Unit 2") != null, LONG));
        View level = page(LevelPageFragment.class, "Unit 2");
        View unit2 = row(level, "Unit 2");
        View checks = row(level, "Revision and checkpoints");
        // Two rounds, each opening and then closing both rows; every round must remove whatever
        // listeners it added.
        for (int i = 0; i < 2; i++) {
            clickIn(unit2, "headerIndicatorLevel");
            clickIn(checks, "headerIndicatorCheck");
            app.settle(500);
            clickIn(unit2, "headerIndicatorLevel");
            clickIn(checks, "headerIndicatorCheck");
            app.settle(500);
        }
        // Both expansion layouts must end with no layout-change listener left.
        assertEquals(Arrays.asList(0, 0), Arrays.asList(layoutListeners(in(unit2, "expansionLayoutLevel", null)),
                layoutListeners(in(checks, "expansionLayoutCheck", null))));
    }
}
