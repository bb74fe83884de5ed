/*
 * Shows the content of one Chapter: lessons, reviews, checkpoints and an online checkpoint. Phones
 * get a list and tablets a three-column grid. On each resume the fragment registers for
 * ACTION_SUB_LEVELS and starts a ScheduleTask with the session codes and the chapter, showing a
 * Lottie loader; pull-to-refresh starts the same task without the loader. The receiver keeps only
 * replies whose level id matches this chapter, stores the lessons on the chapter and builds the
 * adapter. isFullyVisible and scrollTo expose the list's geometry and scrolling, and LevelAdapter
 * receives this fragment as its first argument.
 */
package app.fragments2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;

import app.adapter.LessonAdapter;
import app.adapter.LevelAdapter;
import app.model.User;
import app.model.Chapter;
import app.model.Lesson;
import app.model.LessonItem;
import app.model.Session;
import app.model.Word;
import app.network.ScheduleTask;

import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.App;
import it.talrilin.app.common.LinearLayoutManagerWithSmoothScroller;
import it.talrilin.app.R;

import java.util.ArrayList;

public class LevelPageFragment extends Fragment {

    private androidx.fragment.app.FragmentActivity activity;

    private RecyclerView recyclerView;
    private TextView emptyText;
    private SwipeRefreshLayout swipeLayout;
    private LottieAnimationView loader;

    private LessonAdapter pageAdapter;
    private BroadcastReceiver dataReceiver;

    /**
     * Null when no arguments were given. In that case onResume shows emptyText instead of loading,
     * and a refresh only stops the spinner.
     */
    private Chapter level;
    private User session;
    private boolean isTablet;

    public LevelPageFragment() {

    }

    /**
     * @param level
     * @return A new instance of fragment LevelPageFragment.
     */
    public static LevelPageFragment newInstance(Chapter level) {

        LevelPageFragment fragment = new LevelPageFragment();
        Bundle args = new Bundle();
        args.putSerializable("level", level);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        // The same flag picks both the layout manager in onCreateView and the adapter type in
        // showLessons, so the grid always pairs with LessonAdapter.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        session = ((App) activity.getApplicationContext()).getSession();

        if (getArguments() != null) {
            level = (Chapter) getArguments().getSerializable("level");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_level_page_list, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycleViewList);
        emptyText = (TextView) view.findViewById(R.id.level_txt_cannot_see);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayoutLevel);
        loader = (LottieAnimationView) view.findViewById(R.id.level_loader_view);

        if (!isTablet) {
            recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(activity));
        } else {
            GridLayoutManager layout = new GridLayoutManager(activity, 3);
            recyclerView.setLayoutManager(layout);
        }

        dataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing RESPONSE_KEY reads as 1. A value equal to NO_VALUE (a failed load)
                // only stops the loader and the swipe spinner.
                if (intent.getIntExtra(AppConstants.RESPONSE_KEY, 1) != AppConstants.NO_VALUE) {
                    // A missing id reads as -1. Comparing it with level.getCount() means that when
                    // several pages are registered, each one ignores replies meant for other
                    // chapters. For example, with getCount() equal to 4, an id of 4 is accepted,
                    // while an id of 2 is ignored and the loader keeps running.
                    int levelId = intent.getIntExtra(AppConstants.EXTRA_LEVEL_ID, -1);
                    if (level != null && levelId == level.getCount()) {
                        ArrayList<Lesson> lessons = (ArrayList<Lesson>) intent.getSerializableExtra(AppConstants.EXTRA_SUB_LEVEL);
                        ArrayList<Session> reviews = (ArrayList<Session>) intent.getSerializableExtra(AppConstants.EXTRA_REV);
                        ArrayList<LessonItem> checkpoints = (ArrayList<LessonItem>) intent.getSerializableExtra(AppConstants.EXTRA_INSCHOOL);
                        Word onlineCheckpoint = (Word) intent.getSerializableExtra(AppConstants.EXTRA_ONLINE);
                        // Reviews, checkpoints and the online checkpoint are passed on even when
                        // null. Only a null lesson list skips the update, and the loader is hidden
                        // either way.
                        if (lessons != null) {
                            // Caches the received lessons on the Chapter object held by this
                            // fragment.
                            level.setItems(lessons);
                            showLessons(lessons, reviews, checkpoints, onlineCheckpoint);
                        }
                        hideLoader();
                    }
                } else {
                    hideLoader();
                    swipeLayout.setRefreshing(false);
                }
            }
        };

        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.EsaBlue));
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a chapter there is nothing to load, so the spinner is stopped at once.
                if (level != null)
                    loadLevel(false);
                else
                    swipeLayout.setRefreshing(false);
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the registration in onResume, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        activity.unregisterReceiver(dataReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before loadLevel so the reply to this load is caught. RECEIVER_NOT_EXPORTED
        // keeps other apps' broadcasts out.
        activity.registerReceiver(dataReceiver, new IntentFilter(AppConstants.ACTION_SUB_LEVELS), Context.RECEIVER_NOT_EXPORTED);
        if (level != null) {
            loadLevel(true);
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    private void showLoader() {
        // The asset is set again on every show, and loop(false) plays it once instead of
        // repeating.
        loader.setAnimation("load_anim.json");
        loader.loop(false);
        loader.setVisibility(View.VISIBLE);
        loader.playAnimation();
    }

    /**
     * Hides the view and then stops any animation still running, so a hidden loader does not keep
     * animating.
     */
    private void hideLoader() {
        loader.setVisibility(View.GONE);
        loader.clearAnimation();
        loader.cancelAnimation();
    }

    private void showLessons(ArrayList<Lesson> lessons, ArrayList<Session> reviews, ArrayList<LessonItem> checkpoints, Word onlineCheckpoint) {
        if (isTablet) {
            // Tablets use LessonAdapter, kept in pageAdapter. Phones use a local LevelAdapter that
            // also receives this fragment.
            pageAdapter = new LessonAdapter(activity, "Name", lessons, reviews, checkpoints, onlineCheckpoint);
            recyclerView.setAdapter(pageAdapter);
        } else {
            LevelAdapter adapter = new LevelAdapter(this, activity, "Name", lessons, reviews, checkpoints, onlineCheckpoint);
            recyclerView.setAdapter(adapter);
        }
        swipeLayout.setRefreshing(false);
    }

    private void loadLevel(boolean showLoader) {
        // The task is started first and the loader is shown afterwards, only for the resume path.
        // Refresh passes false because the swipe spinner already shows progress.
        ScheduleTask scheduleTask = new ScheduleTask(activity, "" + session.getCodeNumber(), "" + session.getCodePrefix(), level);
        scheduleTask.execute();
        if (showLoader)
            showLoader();
    }


    /**
     * view.getY() is relative to its parent, so the view is expected to be a direct child of
     * recyclerView. For example, with a drawing rect from 0 to 1200, a child at y 1100 with height
     * 200 ends at 1300, and the result is false.
     */
    public boolean isFullyVisible(View view) {
        Rect recyclerViewRect = new Rect();
        recyclerView.getDrawingRect(recyclerViewRect);
        float top = view.getY();
        float bottom = top + view.getHeight();
        return recyclerViewRect.top <= top && recyclerViewRect.bottom >= bottom;
    }

    /**
     * Passes the adapter position straight to smoothScrollToPosition; the animation itself is
     * handled by the layout manager.
     */
    public void scrollTo(int position) {

        recyclerView.smoothScrollToPosition(position);
    }
}
