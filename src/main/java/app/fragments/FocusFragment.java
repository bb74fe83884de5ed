/*
 * Shows a list of exercises that FocusTask fetches. onResume registers updateReceiver for the
 * focus broadcast and then starts the task. The receiver sorts the reply by last-seen time, newest
 * first, and either fills the RecyclerView or shows the empty view. A swipe refresh starts the
 * same task again. onPause unregisters the receiver, so a reply sent while the fragment is paused
 * does not reach it. The loading dialog created in onCreateView is dismissed on every branch of
 * the receiver.
 */
package app.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.FocusAdapter;
import app.model.User;
import app.model.Exercise;
import app.network.FocusTask;

import it.talrilin.app.common.App;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.common.GridSpacingItemDecoration;
import it.talrilin.app.common.LoadingDialog;
import it.talrilin.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FocusFragment extends Fragment {

    private Activity activity;
    private RecyclerView recyclerView;
    /**
     * Holds the list from the latest broadcast. Each reply replaces it rather than merging into
     * it, and it is null when the extra is missing.
     */
    private ArrayList<Exercise> activities;
    private LinearLayout emptyView;
    private SwipeRefreshLayout refreshLayout;
    private FocusAdapter adapter;
    private BroadcastReceiver updateReceiver;
    private User user;
    private LoadingDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //recuperiamo l'utente della sessione dall'App
        activity = getActivity();
        // The session user supplies the code number and prefix that loadActivities passes to
        // FocusTask. It is read once, when the fragment is created.
        user = ((App) activity.getApplicationContext()).getSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_focuses, container, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.recycleViewActivities);
        emptyView = (LinearLayout) v.findViewById(R.id.ViewEmptyListNextActivities);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeLayoutNextActivities);

        recyclerView.setHasFixedSize(true);

        // Tablets get a two-column grid with padding_large spacing, edge spacing on and bottom
        // spacing off. Phones get a single vertical list.
        if (AppUtils2.isTablet(getActivity())) {
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
            recyclerView.setLayoutManager(layoutManager);
            int spanCount = 2;
            int spacing = getResources().getDimensionPixelSize(R.dimen.padding_large);
            boolean includeEdge = true;
            boolean includeBottom = false;
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge, includeBottom));
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(layoutManager);
        }

        // The receiver is built here but registered only in onResume, so the views it touches
        // already exist when it runs.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive( Context context, Intent intent ) {

                activities = (ArrayList<Exercise>) intent.getSerializableExtra(AppConstants.EXTRA_DATA_FOCUS);

                if (activities != null) {
                    if (activities.isEmpty()) {
                        showEmptyView();
                    } else {
                        // Example: lastSeen values 100, 300 and 200 come out as 300, 200, 100,
                        // because the comparator compares o2 against o1.
                        Collections.sort(activities, new ByDateDescComparator());
                        showActivities(activities);
                    }
                } else {
                    showEmptyView();
                }

                // Runs after the empty, missing and non-empty branches alike, so any reply closes
                // the dialog.
                progressDialog.dismiss();
            }
        };

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.EsaBlue));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadActivities();
            }
        });

        progressDialog = new LoadingDialog(getActivity());

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; the two calls must stay balanced, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        activity.unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered before loadActivities runs, so the reply cannot arrive while
        // nothing is listening.
        activity.registerReceiver(updateReceiver, new IntentFilter(AppConstants.ACTION_DATA_FOCUS), Context.RECEIVER_NOT_EXPORTED);

        loadActivities();
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        // The rows of an earlier list go with it.
        recyclerView.setAdapter(null);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Builds a fresh FocusAdapter for each list instead of updating the old one, and stops the
     * refresh spinner on both branches.
     */
    private void showActivities( ArrayList<Exercise> activities ) {
        if (activities.size() == 0) {
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            adapter = new FocusAdapter(activity, activities);
            recyclerView.setAdapter(adapter);
        }

        refreshLayout.setRefreshing(false);
    }

    /**
     * Sorts newest first by boxing o2's lastSeen and comparing it with o1's, which avoids the
     * overflow a subtraction of longs could hit. Example: o1 = 5 and o2 = 9 give a positive
     * result, so o1 is placed after o2.
     */
    public class ByDateDescComparator implements Comparator<Exercise> {
        @Override
        public int compare( Exercise o1, Exercise o2 ) {
            return Long.valueOf(o2.getLastSeen()).compareTo(o1.getLastSeen());
        }
    }

    private void loadActivities() {
        // Each call starts a new task and no earlier one is cancelled, so two quick refreshes send
        // two requests; each reply then replaces the shown list.
        new FocusTask(activity, user.getCodeNumber(), user.getCodePrefix()).execute();
    }
}
