/*
 * Shows the user's archived notifications in a vertical list with pull-to-refresh. Each load
 * starts a MessagesFetchTask built from the session's code number and prefix, and the fragment
 * learns the outcome only through broadcasts. An ACTION_ARCHIVES broadcast carries the item list
 * and switches the screen between the list and the empty view, while an ACTION_ACT_READ_BANNER
 * broadcast starts another load. Both receivers are registered only between onResume and onPause,
 * and every resume starts a fresh load.
 */
package app.fragments2;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.ArchiveAdapter;
import app.model.User;
import app.model.NotificationItem;
import app.network.MessagesFetchTask;

import it.talrilin.app.common.App;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.R;

import java.util.ArrayList;

public class ArchiveFragment extends Fragment {

    /**
     * Captured in onCreate and used as the context for the layout manager, the receivers, the
     * fetch task and the adapter.
     */
    private Activity activity;
    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private LinearLayout emptyView;

    private ArchiveAdapter adapter;

    private SwipeRefreshLayout swipeLayout;

    private BroadcastReceiver itemsReceiver;
    private BroadcastReceiver updateReceiver;
    /**
     * Read from the App in onCreate; loadArchive needs its code number and prefix, so onCreate
     * must have run before any load.
     */
    private User session;

    public ArchiveFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        session = ((App) activity.getApplicationContext()).getSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_archive, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycleViewArchive);
        emptyView = (LinearLayout) view.findViewById(R.id.ViewEmptyListArchive);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayoutArchive);

        layoutManager = new LinearLayoutManager(activity);

        // Tells RecyclerView that adapter changes do not change its own size, so it can skip a
        // full relayout on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.EsaBlue));
        // A refresh only starts a new load; the spinner is cleared later by showEmptyView or
        // showItems, which run only when an archive broadcast with a non-null list arrives.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadArchive();
            }
        });

        itemsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                // The extra is cast without a check; a missing extra gives null and leaves the
                // screen as it was. For example, an empty list shows the empty view, and a list of
                // three items shows the list.
                ArrayList<NotificationItem> items = (ArrayList<NotificationItem>) i.getSerializableExtra(AppConstants.EXTRA_ARCHIVE);
                if (items != null) {
                    if (items.isEmpty())
                        showEmptyView();
                    else
                        showItems(items);
                }
            }
        };
        // Any read-banner broadcast reloads the whole archive.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadArchive();
            }
        };

        return view;
    }

    /**
     * Hides the list, shows the placeholder and stops the refresh spinner, whether the spinner
     * came from a swipe or not.
     */
    private void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must mirror the two registrations in onResume, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        activity.unregisterReceiver(itemsReceiver);
        activity.unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. Registration comes before
        // loadArchive so a reply to this load finds the receiver in place.
        activity.registerReceiver(itemsReceiver, new IntentFilter(AppConstants.ACTION_ARCHIVES), Context.RECEIVER_NOT_EXPORTED);
        activity.registerReceiver(updateReceiver, new IntentFilter(AppConstants.ACTION_ACT_READ_BANNER), Context.RECEIVER_NOT_EXPORTED);

        loadArchive();
    }

    private void loadArchive() {
        // String concatenation turns the code number into the String the task takes.
        MessagesFetchTask task = new MessagesFetchTask(activity, "" + session.getCodeNumber(), session.getCodePrefix());
        task.execute();
    }

    private void showItems(ArrayList<NotificationItem> notifications) {
        if (notifications.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            showEmptyView();
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Each non-empty result builds a new adapter and replaces the previous one instead of
            // updating it.
            adapter = new ArchiveAdapter(activity, notifications);
            recyclerView.setAdapter(adapter);
        }
        swipeLayout.setRefreshing(false);
    }
}
