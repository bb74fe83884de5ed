/*
 * Lists the user's booked activities and lets the user cancel one. onResume registers two
 * receivers and starts ActivityTask. activitiesReceiver sorts the returned list by last-seen time,
 * oldest first, shows it or the empty view, and dismisses the loading dialog. confirmUnbook starts
 * UnbookedTask behind a yes/no dialog. Its reply comes back on the booking action, where
 * errorReceiver either reloads the list or shows an error. A swipe refresh also runs ActivityTask
 * again.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.ActivityAdapter;
import app.model.User;
import app.model.Exercise;
import app.network.ActivityTask;
import app.network.UnbookedTask;

import it.talrilin.app.R;
import it.talrilin.app.common.App;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.common.CustomAlertDialog;
import it.talrilin.app.common.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NextActivitiesFragment extends Fragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ActivityAdapter adapter;
    private LinearLayout emptyView;
    private ArrayList<Exercise> activities = new ArrayList<>();
    private Activity activity;
    private BroadcastReceiver activitiesReceiver;
    private BroadcastReceiver errorReceiver;
    private SwipeRefreshLayout refreshLayout;
    private User session;
    /**
     * Fixed at 1 in this class. errorReceiver treats a reply id equal to it as the case that
     * triggers a reload, -1 as an error, and any other value as neither.
     */
    private int requestId = 1;
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        session = ((App) activity.getApplicationContext()).getSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_next_activities, container, false);

        recyclerView = rootView.findViewById(R.id.recycleViewActivities);
        emptyView = rootView.findViewById(R.id.ViewEmptyListNextActivities);
        refreshLayout = rootView.findViewById(R.id.swipeLayoutNextActivities);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        activitiesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Replaces the field list; a null extra takes the empty branch.
                activities = (ArrayList<Exercise>) intent.getSerializableExtra(AppConstants.EXTRA_DATA_LESSONS);
                if (activities != null) {
                    if (activities.isEmpty()) {
                        showEmptyView();
                    } else {
                        // Ascending by lastSeen: 300, 100 and 200 become 100, 200, 300, the
                        // reverse of the order on the focus screen.
                        Collections.sort(activities, new ActivityComparator());
                        showActivities(activities);
                    }
                } else {
                    showEmptyView();
                }

                loadingDialog.dismiss();
            }
        };

        errorReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as -1, the error case. Example: id 1 leaves the dialog up
                // and reloads; id 5 only dismisses the dialog.
                int idRequest = intent.getIntExtra(AppConstants.RESPONSE_UNBOOK, -1);
                // Only a reload brings the list broadcast that dismisses the loading dialog, so
                // every other reply dismisses it here.
                if (idRequest != requestId) {
                    loadingDialog.dismiss();
                }
                if (idRequest == -1) {
                    AppUtils2.showWarningDialog(getActivity(), getString(R.string.generic_error));
                } else if (idRequest == requestId) {
                    loadActivities();
                }
            }
        };

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.EsaBlue));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadActivities();
            }
        });

        loadingDialog = new LoadingDialog(getActivity());

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters both receivers from onResume; the registrations and removals must stay
        // paired.
        activity.unregisterReceiver(activitiesReceiver);
        activity.unregisterReceiver(errorReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Broadcasts sent while the fragment is paused are not received. The load is started only
        // after both receivers are registered, so its result is not missed. RECEIVER_NOT_EXPORTED
        // admits only broadcasts from this app.
        activity.registerReceiver(activitiesReceiver, new IntentFilter(AppConstants.ACTION_DATA_LESSON), Context.RECEIVER_NOT_EXPORTED);
        activity.registerReceiver(errorReceiver, new IntentFilter(AppConstants.ACTION_ACT_BOOK), Context.RECEIVER_NOT_EXPORTED);
        loadActivities();

    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        // The rows of an earlier list (e.g. the booking just cancelled) go with it.
        recyclerView.setAdapter(null);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Builds a fresh ActivityAdapter for each list, passing this fragment as well, and stops the
     * refresh spinner on both branches.
     */
    private void showActivities(ArrayList<Exercise> activities) {
        if (activities.size() == 0) {
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            adapter = new ActivityAdapter(activity, this, activities);
            recyclerView.setAdapter(adapter);
        }

        refreshLayout.setRefreshing(false);
    }

    private void loadActivities() {
        // The resulting list reaches activitiesReceiver through the ACTION_DATA_LESSON filter.
        new ActivityTask(activity, session.getCodeNumber(), session.getCodePrefix()).execute();
    }

    /**
     * Asks for confirmation before unbooking. On yes, UnbookedTask starts and the loading dialog
     * stays up until the next list broadcast, or a failed unbook reply, dismisses it.
     */
    public void confirmUnbook(final Exercise exercise) {

        final CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
        dialog.attachActivity(getActivity());
        View.OnClickListener clickNo = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        View.OnClickListener clickYes = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen exercise goes straight to UnbookedTask, and the code number becomes
                // text by appending an empty string.
                new UnbookedTask(getActivity(), session.getCodeNumber() + "", session.getCodePrefix(), exercise).execute();
                // The loading dialog opens once the task has started, and stays up until
                // errorReceiver or activitiesReceiver closes it.
                loadingDialog.show();
                dialog.dismiss();
            }
        };

        dialog.setupContent(getString(R.string.warning), getString(R.string.sure_unbook), getString(R.string.no), getString(R.string.yes), clickNo, clickYes);
        dialog.show();
    }


    /**
     * Boxes both lastSeen values into Long and compares them with compareTo, giving ascending
     * order without the overflow a subtraction could hit.
     */
    public class ActivityComparator implements Comparator<Exercise> {
        @Override
        public int compare(Exercise o1, Exercise o2) {
            Long item1 = o1.getLastSeen();
            Long item2 = o2.getLastSeen();

            return item1.compareTo(item2);
        }
    }


}
