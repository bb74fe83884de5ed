/*
 * Shows the masterclass home: a row of tabs with one pager page per category group of
 * masterclasses, above a horizontal strip of notification messages. While the fragment is resumed
 * it listens for broadcasts. onResume starts a masterclass fetch and a notifications fetch, but
 * only for whichever list is still null. Each reply comes back through handleIntent, which stores
 * the list and builds the tabs or the message strip. The two lists outlive the view, so
 * onCreateView can rebuild from them, and a read-banner reply carrying a position removes that
 * item from the strip.
 */
package app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;

import app.adapter.MasterclassPagerAdapter;
import app.adapter.NotificationListAdapter;
import app.dialog.DialogHelper;
import app.model.Masterclass;
import app.model.Module;
import app.model.NotificationItem;
import app.model.User;
import app.network.MasterclassTask;
import app.network.NotificationsFetchTask;
import app.network.PositionResultTask;

import it.talrilin.app.common.App;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.common.CustomViewPager;
import it.talrilin.app.R;

import java.util.ArrayList;

public class MasterclassHomeFragment extends Fragment {

    private TabLayout tabLayout;
    private CustomViewPager pager;
    private LottieAnimationView loader;
    private Activity activity;
    /**
     * A new receiver is made in each onResume and unregistered in onPause. The two calls must stay
     * paired, because unregistering a receiver that is not registered throws.
     */
    private BroadcastReceiver receiver;
    private MasterclassPagerAdapter pagerAdapter;
    private User session;
    /**
     * Null until the first masterclass reply arrives. Null means "not loaded yet", which is what
     * both onResume and onCreateView test.
     */
    private ArrayList<Masterclass> masterclasses;
    private RelativeLayout tabsLayout;
    private RelativeLayout messagesLayout;
    private LinearLayout noMessagesLayout;
    /**
     * Null until a banners reply arrives, and set back to null by a banners reply without a list,
     * which makes the next onResume fetch again.
     */
    private ArrayList<NotificationItem> messages;
    private RecyclerView messagesView;
    private NotificationListAdapter messagesAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Read from the isTablet boolean resource. The tab sizing below uses the separate AppUtils2
     * checks instead.
     */
    private boolean isTablet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept for inflating tab views in setupTabs. The session supplies the code
        // number and prefix sent with every task.
        activity = getActivity();
        isTablet = getResources().getBoolean(R.bool.isTablet);
        session = ((App) activity.getApplicationContext()).getSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_home_master, container, false);
        tabLayout = view.findViewById(R.id.home_master_tablayout);
        pager = view.findViewById(R.id.home_master_pager);
        loader = view.findViewById(R.id.home_master_loader_view);
        tabsLayout = view.findViewById(R.id.home_master_layout);
        refreshLayout = view.findViewById(R.id.home_master_srl_messages);
        messagesLayout = view.findViewById(R.id.home_master_layout_messages);
        noMessagesLayout = view.findViewById(R.id.home_master_layout_no_messages);
        messagesView = view.findViewById(R.id.home_master_rview_messages);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        messagesView.setLayoutManager(layoutManager);
        messagesView.setHasFixedSize(true);
        // Pull-to-refresh fetches only notifications. The banners handler or the error-dialog
        // branch in handleIntent stops the spinner.
        refreshLayout.setOnRefreshListener(() -> new NotificationsFetchTask(getActivity(), Integer.toString(session.getCodeNumber()), session.getCodePrefix()).execute());

        // The tab height is a text size plus 2 or 2.3 paddings. With, for example, txt_xlarge at
        // 30 px and padding_small at 8 px, the tablet branch gives 30 + 16 = 46, and the 7-inch
        // branch gives (int)(30 + 18.4) = 48.
        int tabHeight;
        if (AppUtils2.isTablet(getActivity())) {
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabHeight = getResources().getDimensionPixelSize(R.dimen.txt_xlarge) + getResources().getDimensionPixelSize(R.dimen.padding_small) * 2;
        }else if(AppUtils2.isTablet7(getActivity())) {
            tabHeight = (int)(getResources().getDimensionPixelSize(R.dimen.txt_xlarge) + getResources().getDimensionPixelSize(R.dimen.padding_small) * 2.3);
        }else{
            tabHeight = (int)(getResources().getDimensionPixelSize(R.dimen.txt_mlarge) + getResources().getDimensionPixelSize(R.dimen.padding_small) * 2.3);
        }
        tabLayout.getLayoutParams().height = tabHeight;
        // When the resource flag is true, this replaces any GRAVITY_FILL set above.
        if(isTablet) {
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        }

        // The listener keeps the unselected tabs at 0.4 alpha and the selected one at full alpha,
        // using the custom views setupTabs installs.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                dimTab(tab);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                resetTabAlpha(tab);
            }
        });

        // On a tablet the strip is a fraction of the real screen height, for example 1600 / 3.2 =
        // 500 px. On a phone it is a fraction of the width, for example (int)(1080 / 1.9) = 568
        // px.
        int messageHeight;
        if(isTablet) {
            messageHeight = (int)(AppUtils.getRealScreenHeight(getActivity()) / 3.2);
        }else {
            refreshLayout.setEnabled(false);
            messageHeight = (int)(AppUtils.getRealScreenWidth(getActivity()) / 1.9);
        }
        messagesLayout.getLayoutParams().height = messageHeight;

        // onResume fetches only what is not held yet, so a view made again for this fragment
        // (e.g. a page its pager took down and puts back) is filled here from what is held.
        if (masterclasses != null) {
            setupTabs();
        }
        if (messages != null) {
            showMessages();
        }

        return view;
    }

    @Override
    public void onPause() {
        // Undoes the registration made in onResume, so no reply reaches handleIntent while the
        // fragment is paused.
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Three actions are handled: the masterclass list, the banners list and the read-banner
        // reply.
        IntentFilter filter = new IntentFilter("it.talrilin.app.ACTION_MASTERCLASS");
        filter.addAction(AppConstants.ACTION_BANNERS);
        filter.addAction(AppConstants.ACTION_ACT_READ_BANNER);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context,
                                  Intent intent) {
                handleIntent(intent);
            }
        };

        // With RECEIVER_NOT_EXPORTED, only broadcasts sent from within the app are delivered.
        getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

        // The loader is shown only for the masterclass fetch. Its reply or an error hides it
        // again.
        if(masterclasses == null) {
            new MasterclassTask(getActivity(), Integer.toString(session.getCodeNumber()), session.getCodePrefix()).execute();
            showLoader();
        }
        if(messages == null) {
            new NotificationsFetchTask(getActivity(), Integer.toString(session.getCodeNumber()), session.getCodePrefix()).execute();
        }

        super.onResume();
    }

    /**
     * A repeat count of 1000 keeps the animation looping until hideLoader cancels it.
     */
    public void showLoader() {
        loader.setVisibility(View.VISIBLE);
        loader.setAnimation("load_anim.json");
        loader.setRepeatCount(1000);
        loader.playAnimation();
    }

    public void hideLoader() {
        loader.cancelAnimation();
        loader.setVisibility(View.GONE);
    }

    /**
     * Sorts the masterclasses into six modules. The order of the modules here sets the tab order,
     * and index 0 is always the full list.
     */
    public ArrayList<Module> buildGroups() {
        ArrayList<Module> result = new ArrayList<>();

        ArrayList<Masterclass> sp = new ArrayList<>();
        ArrayList<Masterclass> li = new ArrayList<>();
        ArrayList<Masterclass> re = new ArrayList<>();
        ArrayList<Masterclass> wr = new ArrayList<>();
        ArrayList<Masterclass> vo = new ArrayList<>();
        // The copy is taken before sorting, so "all" also holds masterclasses that have no
        // category.
        ArrayList<Masterclass> all = new ArrayList<>(masterclasses);

        for(int i = 0; i < masterclasses.size(); i++) {
            Masterclass masterclass = masterclasses.get(i);
            // A masterclass with a null or empty category lands only in "all".
            if (masterclass.getCategory() != null && !masterclass.getCategory().isEmpty()) {
                // Only the first character counts, compared without case against four codes. Any
                // other character falls into listening.
                String code = masterclass.getCategory().substring(0, 1);
                if (code.equalsIgnoreCase(AppConstants.CODE_V)) {
                    vo.add(masterclass);
                } else if (code.equalsIgnoreCase(AppConstants.CODE_R)) {
                    re.add(masterclass);
                } else if (code.equalsIgnoreCase(AppConstants.CODE_S)) {
                    sp.add(masterclass);
                } else if (code.equalsIgnoreCase(AppConstants.CODE_W)) {
                    wr.add(masterclass);
                } else {
                    li.add(masterclass);
                }
            }
        }

        result.add(new Module(getString(R.string.all), all));
        result.add(new Module(getString(R.string.speaking), sp));
        result.add(new Module(getString(R.string.listening), li));
        result.add(new Module(getString(R.string.reading), re));
        result.add(new Module(getString(R.string.writing), wr));
        result.add(new Module(getString(R.string.vocabularies), vo));

        return result;
    }

    private void setupTabs() {
        ArrayList<Module> groups = buildGroups();

        // Each call builds a new adapter on the child fragment manager, which replaces the pages
        // made for any earlier list.
        pagerAdapter = new MasterclassPagerAdapter(getChildFragmentManager(), groups);
        pager.setAdapter(pagerAdapter);
        // setupWithViewPager makes tabs from the adapter's pages. The loop then gives tab i a
        // custom view titled from groups.get(i).
        tabLayout.setupWithViewPager(pager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            RelativeLayout tab = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.tab_custom_masterclass, null);
            TextView tabName = (TextView) tab.findViewById(R.id.textViewName);
            tabName.setText(groups.get(i).getTitle());

            // The first tab starts selected, so only it is at full alpha. The others use 0.4, the
            // same value dimTab applies.
            if(i != 0) {
                tabName.setAlpha(0.4f);
            }else {
                tabName.setAlpha(1.0f);
            }

            tabLayout.getTabAt(i).setCustomView(tab);
        }

        // The tabs container becomes visible only once its tabs are built.
        tabsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Tabs without a custom view, or a view lacking the name text, are left unchanged.
     */
    private void dimTab(TabLayout.Tab tab){
        RelativeLayout tabRelativeLayout = (RelativeLayout) tab.getCustomView();
        if(tabRelativeLayout == null){
            return;
        }
        TextView tabTextView =  tabRelativeLayout.findViewById(R.id.textViewName);
        if(tabTextView != null){
            tabTextView.setAlpha(0.4f);
        }
    }

    private void resetTabAlpha(TabLayout.Tab tab){
        RelativeLayout tabRelativeLayout = (RelativeLayout) tab.getCustomView();
        if(tabRelativeLayout == null){
            return;
        }
        TextView tabTextView =  tabRelativeLayout.findViewById(R.id.textViewName);
        if(tabTextView != null){
            tabTextView.setAlpha(1f);
        }
    }

    /**
     * A null or empty list shows the no-messages view. A non-null list, even an empty one, gets a
     * new adapter, and the adapter receives this fragment.
     */
    public void showMessages() {
        if(messages != null) {
            if(messages.isEmpty()) {
                noMessagesLayout.setVisibility(View.VISIBLE);
            }else {
                noMessagesLayout.setVisibility(View.GONE);
            }
            messagesAdapter = new NotificationListAdapter(getActivity(), messages, MasterclassHomeFragment.this);
            messagesView.setAdapter(messagesAdapter);
        }else {
            noMessagesLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the message id and its list position. The read-banner branch of handleIntent later
     * removes an item by the position it receives.
     */
    public void onMessageAction(NotificationItem message, int position) {
        new PositionResultTask(getActivity(), Integer.toString(session.getCodeNumber()), session.getCodePrefix(), message.getId(), position).execute();
    }

    /**
     * Routes every broadcast. Missing extras show a generic error. A result dialog means an error
     * for any action. Otherwise the action decides which list is updated.
     */
    public void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        if (extras != null) {
            int result = extras.getInt("result");
            String message = extras.getString("error");

            // In this code a null dialog is the success case.
            Dialog dialog = DialogHelper.getResultDialog(getActivity(), result, message);

            if (dialog == null) {
                String action = intent.getAction();

                if (action.equals("it.talrilin.app.ACTION_MASTERCLASS")) {
                    masterclasses = (ArrayList<Masterclass>) intent.getSerializableExtra("elements");
                    // The tabs are built before the loader is hidden, so the loader covers the
                    // wait until the pages exist.
                    setupTabs();
                    hideLoader();
                }

                if(action.equals(AppConstants.ACTION_BANNERS)){
                    messages = (ArrayList<NotificationItem>) intent.getSerializableExtra(AppConstants.EXTRA_BANNERS);

                    if(messages != null){
                        showMessages();
                    }else{
                        noMessagesLayout.setVisibility(View.VISIBLE);
                    }

                    refreshLayout.setRefreshing(false);
                }

                if(action.equals(AppConstants.ACTION_ACT_READ_BANNER)){
                    // A missing position reads as -1 and is ignored.
                    int position = intent.getIntExtra("position", -1);
                    if(position >= 0) {
                        boolean isEmpty = false;
                        // The boolean from removeItem is treated as "the list is now empty". With
                        // no adapter yet, nothing is removed.
                        if(messagesAdapter != null) {
                            isEmpty = messagesAdapter.removeItem(position);
                        }
                        if(isEmpty) {
                            noMessagesLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                // The error path runs the same way for every action: it shows the dialog, stops
                // the loader and stops the refresh spinner.
                dialog.show();
                hideLoader();
                refreshLayout.setRefreshing(false);
            }
        } else {
            // A broadcast with no extras at all is treated as a failure.
            DialogHelper.getGenericErrorDialog(getActivity()).show();
            hideLoader();
        }
    }
}
