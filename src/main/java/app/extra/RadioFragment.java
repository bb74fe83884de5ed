/*
 * Lists radio topics fetched in the background and keeps that list in step with local broadcasts.
 * On resume it registers a receiver and, when no list is held or the list is empty, starts
 * CardListTask with the session's code number and prefix. The topic list reaches the fragment only
 * through the data broadcast, which showList turns into a PodcastAdapter. The loader animation and
 * the swipe-refresh spinner are stopped on both success and failure. The two change broadcasts
 * only redraw the current adapter.
 */
package app.extra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;

import app.adapter.PodcastAdapter;
import app.model.Topic;
import app.model.User;
import app.network.CardListTask;

import it.talrilin.app.common.App;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.common.GridSpacingItemDecoration;
import it.talrilin.app.R;

import java.util.ArrayList;

public class RadioFragment extends Fragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LottieAnimationView loaderView;

    /**
     * Null until the first data broadcast arrives. It is kept across pause and resume, so a
     * non-empty list is not fetched again.
     */
    private ArrayList<Topic> radioList;
    private User session;

    private BroadcastReceiver changeReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the activity's Application to be App; the session supplies the code number and
        // prefix used for every fetch.
        session = ((App) getActivity().getApplication()).getSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lay = inflater.inflate(R.layout.frag_radio, container, false);
        recyclerView = lay.findViewById(R.id.radio_rview);
        refreshLayout = lay.findViewById(R.id.radio_srl);
        loaderView = lay.findViewById(R.id.radio_loader_view);

        // Tablets get a two-column grid spaced by padding_large, and phones get a single-column
        // list.
        if (AppUtils2.isTablet(getActivity())) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, getResources().getDimensionPixelSize(R.dimen.padding_large), true, false));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }

        recyclerView.setHasFixedSize(true);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.EsaBlue));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passing true keeps the full-screen loader hidden, so only the refresh spinner
                // shows.
                loadRadios(true);
            }
        });

        loaderView.setAnimation("load_anim.json");
        loaderView.setRepeatCount(100);

        return lay;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts reach this fragment only while it
        // is resumed.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is created on each resume and replaces the one unregistered in onPause.
        changeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent incoming) {
                if (incoming.getAction().equals(AppConstants.ACTION_DATA_RADIO)) {
                    // Missing extras count as a failed load: show the retry dialog and hide the
                    // loader and the refresh spinner.
                    if (incoming.getExtras() != null) {
                        radioList = (ArrayList<Topic>) incoming.getSerializableExtra(AppConstants.EXTRA_DATA_RADIO);

                        showList();
                    } else {
                        AppUtils.showDialog(getActivity(), getString(R.string.error_retry));

                        loaderView.cancelAnimation();
                        loaderView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }
                } else if (incoming.getAction().equals("it.talrilin.app.ACTION_CHANGED_RADIO") ||
                        incoming.getAction().equals("it.talrilin.app.ACTION_CHANGED_PODCAST")) {
                    // Redraws the existing items in place; the list itself is not reloaded.
                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter(AppConstants.ACTION_DATA_RADIO);
        filter.addAction("it.talrilin.app.ACTION_CHANGED_RADIO");
        filter.addAction("it.talrilin.app.ACTION_CHANGED_PODCAST");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeReceiver, filter);

        // Fetches only when no data is held yet or the last result was empty. For example, if 5
        // topics were loaded before a pause, resume reuses them without starting a new task.
        if (radioList == null) {
            loadRadios(false);
        } else if (radioList.isEmpty()){
            loadRadios(false);
        }

        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * A null list skips creating an adapter but still stops the loader and spinner, so any
     * previous adapter stays on screen.
     */
    public void showList() {
        if (radioList != null) {
            PodcastAdapter adapter = new PodcastAdapter(getActivity(), radioList);
            recyclerView.setAdapter(adapter);
        }

        loaderView.cancelAnimation();
        loaderView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    public void loadRadios(boolean isSwipe) {
        if (!isSwipe) {
            loaderView.setVisibility(View.VISIBLE);
            loaderView.playAnimation();
        }

        // Nothing is assigned here; radioList is only filled by the data broadcast handled in
        // onResume's receiver.
        new CardListTask(getActivity(), session.getCodeNumber(), session.getCodePrefix()).execute();
    }
}
