/*
 * Shows the extras list for the user's current level and, on tablets, a web pane beside it.
 * onResume starts a background fetch while the list is empty. The result arrives through
 * refreshReceiver, which stores it in items and then either fills the RecyclerView with a new
 * adapter or shows the empty view. The receiver is registered in onResume and unregistered in
 * onPause, so broadcasts sent while the fragment is paused are not received. The web pane fields
 * are bound only on tablets, and loadUrl and showEmptyWebState depend on them.
 */
package app.extra;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;

import app.adapter.ExtraAdapter;
import app.model.Dialogue;
import app.model.User;
import app.network.ElementsFetchTask;

import it.talrilin.app.common.App;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.LoadingWebViewClient;
import it.talrilin.app.R;

import java.util.ArrayList;

// ExtrasFragment is shown to show Extras List

public class ExtrasFragment extends Fragment {

    private Activity activity;
    /**
     * Starts empty so the first onResume fetches. The receiver replaces it, with null when the
     * broadcast lacks the list, and onResume fetches again whenever it is null or empty.
     */
    private ArrayList<Dialogue> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ExtraAdapter extrasAdapter;
    private LinearLayout emptyListView;
    private LottieAnimationView loaderView;
    private BroadcastReceiver refreshReceiver;
    /**
     * Read once in onCreate from a resource flag, it decides whether onCreateView binds the web
     * pane views.
     */
    private boolean isTablet;
    private User session;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * This field and the web pane views below it are bound only when isTablet is true, and stay
     * null on phones.
     */
    private WebView webView;
    private LinearLayout emptyWebView;
    private LottieAnimationView webLoaderView;
    private ImageView leftButton, rightButton, refreshButton;
    private LinearLayout toolsLayout;
    private View toolsLine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        isTablet = getResources().getBoolean(R.bool.isTablet);

        session = ((App) activity.getApplicationContext()).getSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_extra, container, false);

        // Fill recycler

        recyclerView = (RecyclerView) v.findViewById(R.id.recycleViewExtras);
        emptyListView = (LinearLayout) v.findViewById(R.id.ViewEmptyListExtra);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeLayoutExtra);
        loaderView = (LottieAnimationView) v.findViewById(R.id.extra_loader_view);

        // Fill webview

        if (isTablet) {
            webView = (WebView) v.findViewById(R.id.webView);
            emptyWebView = (LinearLayout) v.findViewById(R.id.ViewEmptyListExtraWeb);
            webLoaderView = (LottieAnimationView) v.findViewById(R.id.animation_viewExtra);
            toolsLayout = (LinearLayout) v.findViewById(R.id.extra_layout_tools);
            leftButton = (ImageView) v.findViewById(R.id.extra_btn_left);
            rightButton = (ImageView) v.findViewById(R.id.extra_btn_right);
            refreshButton = (ImageView) v.findViewById(R.id.extra_btn_refresh);
            toolsLine = (View) v.findViewById(R.id.extra_line_tools);

            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.goBack();
                }
            });

            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.goForward();
                }
            });

            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.reload();
                }
            });

            webView.setWebViewClient(new LoadingWebViewClient(getContext(), webView, webLoaderView, leftButton, rightButton));

            // The web pane opens on its placeholder and stays there until loadUrl is called.
            showEmptyWebState();
        }

        layoutManager = new LinearLayoutManager(activity);
        // A fixed size tells RecyclerView that adapter changes do not resize the view itself, so
        // it can skip a full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Only a result equal to NO_VALUE skips parsing. A broadcast without RESPONSE_KEY
                // falls back to 1 and is parsed. Either way the loader is hidden.
                int result = intent.getIntExtra(AppConstants.RESPONSE_KEY, 1);

                if (result != AppConstants.NO_VALUE) {
                    // The list is kept in items, so the next onResume sees it and skips a refetch
                    // when it is non-empty.
                    items = (ArrayList) intent.getSerializableExtra(AppConstants.EXTRA_EXTRAS);

                    if (items != null) {
                        if (items.isEmpty()) showEmptyList();
                        else showItems(items);
                    } else showEmptyList();
                } else showEmptyList();

                // Stopping the loader here covers the first load, where loadData showed it; on a
                // swipe refresh it was never made visible.
                loaderView.cancelAnimation();
                loaderView.setVisibility(View.GONE);
            }
        };

        // Spinner color
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.EsaBlue));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh passes true, so the full-screen loader stays hidden and only
                // the swipe spinner runs. showItems and showEmptyList turn the spinner off.
                loadData(true);
            }
        });

        loaderView.setAnimation("load_anim.json");
        loaderView.loop(true);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Each pause must undo exactly one registration,
        // or unregisterReceiver throws IllegalArgumentException.
        activity.unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        activity.registerReceiver(refreshReceiver, new IntentFilter(AppConstants.ACTION_EXTRAS),
                Context.RECEIVER_NOT_EXPORTED);

        // Fetches only while no list is held, so returning to a filled screen keeps the current
        // items without a new request. The full-screen loader is shown for this load.
        if (items == null) loadData(false);
        else {
            if (items.isEmpty()) loadData(false);
        }
    }

    private void showEmptyList() {
        recyclerView.setVisibility(View.GONE);
        emptyListView.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Requires the tablet views bound in onCreateView; it hides the WebView behind the empty
     * placeholder.
     */
    public void showEmptyWebState() {
        webView.setVisibility(View.GONE);
        emptyWebView.setVisibility(View.VISIBLE);
    }

    /**
     * Also requires the tablet views. It reveals the web pane and its toolbar and enables
     * JavaScript before starting the load, so the page runs with scripts on from the start.
     */
    public void loadUrl(String url) {
        webView.setVisibility(View.VISIBLE);
        toolsLine.setVisibility(View.VISIBLE);
        emptyWebView.setVisibility(View.GONE);

        webView.getSettings().setJavaScriptEnabled(true);
        toolsLayout.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    /**
     * Each call puts in a new ExtraAdapter over the given list instead of updating the old one.
     * With an empty list it only hides the RecyclerView. In both cases the swipe spinner is
     * stopped.
     */
    private void showItems(ArrayList<Dialogue> extras) {
        if (extras.size() == 0) recyclerView.setVisibility(View.GONE);
        else {
            // Now show the content on the screen
            emptyListView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            extrasAdapter = new ExtraAdapter(activity, extras, 4, this);
            recyclerView.setAdapter(extrasAdapter);
        }
        swipeRefresh.setRefreshing(false);
    }

    // Start fetching the extras in the background
    private void loadData(boolean isRefresh) {
        // A refresh skips the looping loader because the swipe spinner is already showing.
        if (!isRefresh) {
            loaderView.setVisibility(View.VISIBLE);
            loaderView.playAnimation();
        }
        // This call returns nothing. The list reaches the screen only through refreshReceiver, and
        // the level id is read from the session on each call.
        new ElementsFetchTask(activity, session.getCurrentLevelId()).execute();
    }
}
