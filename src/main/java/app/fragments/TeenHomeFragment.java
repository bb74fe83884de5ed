/*
 * Shows the teen home: a list of notification messages, vertical on phones and horizontal on
 * tablets. Tablets also get a header with the user's name, badge and level, and a pager of next
 * activities with a button that reloads them. While the fragment is resumed a receiver sends each
 * reply broadcast to handleIntent. Messages are fetched on every resume. Activities are fetched
 * only on tablets and only while pagerSet is false, and showActivityList sets it once the pager is
 * filled. A read-banner reply removes an item from whichever message adapter the device built.
 */
package app.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.rd.PageIndicatorView;
import com.victor.loading.rotate.RotateLoading;

import app.adapter.ActivitiesPagerAdapter;
import app.adapter.TeenHomeAdapter;
import app.adapter.TeenNotificationAdapter;
import app.dialog.DialogHelper;
import app.model.Exercise;
import app.model.NotificationItem;
import app.model.User;
import app.network.ActivityTask;
import app.network.NotificationsFetchTask;
import app.network.PositionResultTask;

import it.talrilin.app.common.App;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.common.LoadingDialog;
import it.talrilin.app.R;

import java.util.ArrayList;

public class TeenHomeFragment extends Fragment {

    private LottieAnimationView loader;
    private BroadcastReceiver receiver;
    private TeenHomeAdapter listAdapter;
    private RecyclerView messagesView;
    private ArrayList<NotificationItem> messages;
    private LinearLayout emptyLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Read in onCreate from the "ty_id" argument that newInstance stores. It stays null if the
     * fragment has no arguments. It picks the badge, the level name and the phone adapter's
     * styling.
     */
    private String userType;
    private User session;

    private TextView userLevel;
    private TextView userName;
    private ImageView userBadge;

    private ViewPager nextPager;
    private PageIndicatorView pageIndicator;
    private RelativeLayout emptyNextLayout;
    private RelativeLayout loadNextButton;
    private ImageView loadNextImage;
    private RotateLoading nextLoader;
    private LinearLayout activitiesLayout;
    private TeenNotificationAdapter wideAdapter;
    /**
     * Stays false until showActivityList fills the pager. While it is true, onResume sends no new
     * ActivityTask. The load-next button and an unbook reply set it back to false.
     */
    private boolean pagerSet;
    private LoadingDialog progressDialog;
    private LinearLayoutManager layoutManager;

    /**
     * Replaced by each lesson reply on tablets. It can become null when a reply carries no list.
     */
    private ArrayList<Exercise> activityList = new ArrayList<>();
    private RelativeLayout swipeLayout;
    private ActivitiesPagerAdapter activitiesPagerAdapter;
    private boolean isTablet = false;
    /**
     * Set by the load-next button so the ACTION_DATA_LESSON handler knows to fade the button image
     * back in and stop nextLoader, or, on an error result, to clear the fade and stop nextLoader.
     */
    private boolean loadingNext = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userType = getArguments().getString("ty_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_home_app_teen, container, false);

        refreshLayout = view.findViewById(R.id.home_teen_srl);
        messagesView = view.findViewById(R.id.home_teen_rview);
        emptyLayout = view.findViewById(R.id.home_teen_layout_empty_messages);
        loader = view.findViewById(R.id.home_teen_loader_view);

        // The session supplies the code number and prefix sent with every task.
        session = ((App) getActivity().getApplication()).getSession();

        isTablet = getResources().getBoolean(R.bool.isTablet);
        // These views exist only in the tablet layout. On phones the fields stay null, so each use
        // below is either gated by isTablet or null-checked.
        if(isTablet) {
            userLevel = view.findViewById(R.id.home_txt_user_level);
            userName = view.findViewById(R.id.home_txt_user_name);
            userBadge = view.findViewById(R.id.home_img_user_badge);

            nextPager = view.findViewById(R.id.flContentActivities);
            pageIndicator = view.findViewById(R.id.pageIndicatorActivities);
            emptyNextLayout = view.findViewById(R.id.ViewEmptyListNextActivities);
            loadNextButton = view.findViewById(R.id.home_btn_load_next_activities);
            loadNextImage = view.findViewById(R.id.home_img_load_next_activities);
            nextLoader = view.findViewById(R.id.home_loader_next_activities);
            activitiesLayout = view.findViewById(R.id.layout_activities);
            swipeLayout = view.findViewById(R.id.swipeLayoutNextActivities);

            // The badge is a square whose side is a quarter of the real screen height, for example
            // 2000 / 4 = 500 px.
            int h = AppUtils.getRealScreenHeight(getActivity()) / 4;
            userBadge.getLayoutParams().width = h;
            userBadge.getLayoutParams().height = h;
        }

        // The loader plays from the moment the view is built, until the first banners reply or an
        // error calls hideLoader.
        loader.setAnimation("load_anim.json");
        loader.setRepeatCount(2000);
        loader.playAnimation();

        progressDialog = new LoadingDialog(getActivity());

        // Tablets lay the messages out as a horizontal strip, phones as a vertical list.
        if(isTablet) {
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        }else {
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        }
        messagesView.setHasFixedSize(true);
        messagesView.setLayoutManager(layoutManager);

        // The margin is a fifth of the screen height minus 44 dp. For example, with a 1920 px
        // screen at density 3, 384 - 132 = 252 px.
        int bottomMargin = (int)((AppUtils.getScreenHeight(getActivity()) / 5) - AppUtils.dpToPx(44.0f, getActivity()));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyLayout.getLayoutParams();
        params.setMargins(0, 0, 0, bottomMargin);

        if(isTablet) {
            userName.setText(session.getName());
            userBadge.setImageResource(AppUtils2.getTeenBadgeImage(userType));
            userLevel.setText(AppUtils2.getTeenLevelName(userType));

            // The click fades the button image out over 150 ms and fillAfter holds it there.
            // Clearing pagerSet lets the next reply rebuild the pager. loadingNext tells the
            // lesson handler to restore the image and stop nextLoader.
            loadNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                    fadeOutAnimation.setDuration(150);
                    fadeOutAnimation.setFillAfter(true);

                    loadNextImage.startAnimation(fadeOutAnimation);
                    pagerSet = false;
                    nextLoader.start();
                    loadingNext = true;
                    loadNextActivities(false);
                }
            });
        }

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.EsaBlue));
        // Pull-to-refresh passes true, so the full-screen loader is not shown again. The banners
        // reply stops the spinner.
        refreshLayout.setOnRefreshListener(() -> refreshMessages(true));

        return view;
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // registriamo il receiver che popolerà la view
        // col risultato dell'operazione
        IntentFilter filter = new IntentFilter(AppConstants.ACTION_ACT_BOOK);
        filter.addAction(AppConstants.ACTION_DATA_LESSON);
        filter.addAction(AppConstants.ACTION_BANNERS);
        filter.addAction(AppConstants.ACTION_ACT_READ_BANNER);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context,
                                  Intent intent) {
                handleIntent(intent);
            }
        };

        getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

        // Messages are fetched on every resume. Activities are fetched only while the pager has
        // not been filled.
        refreshMessages(true);
        if(isTablet) {
            loadNextActivities(pagerSet);
        }

        super.onResume();
    }

    /**
     * Requires messages to be non-null, which handleIntent checks before calling. Phones always
     * get a new list adapter, even for an empty list. Tablets with an empty list only show the
     * empty view.
     */
    public void showMessages() {
        if(messages.size() == 0) {
            if(isTablet) {
                emptyLayout.setVisibility(View.VISIBLE);
            }else {
                emptyLayout.setVisibility(View.VISIBLE);
                listAdapter = new TeenHomeAdapter(getActivity(), messages, this, userType);
                messagesView.setAdapter(listAdapter);
            }
        }else {
            emptyLayout.setVisibility(View.GONE);
            if(isTablet) {
                wideAdapter = new TeenNotificationAdapter(getActivity(), messages, this);
                messagesView.setAdapter(wideAdapter);
            }else {
                listAdapter = new TeenHomeAdapter(getActivity(), messages, this, userType);
                messagesView.setAdapter(listAdapter);
            }
        }

        refreshLayout.setRefreshing(false);
    }

    /**
     * Stores userType under "ty_id", the key onCreate reads back.
     */
    public static TeenHomeFragment newInstance(String userType) {
        TeenHomeFragment fragment = new TeenHomeFragment();
        Bundle args = new Bundle();
        args.putString("ty_id", userType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The parameter shadows the field. Callers pass the field's value or false, and true skips the
     * fetch.
     */
    private void loadNextActivities(boolean pagerSet) {
        if(!pagerSet) {
            new ActivityTask(getActivity(), session.getCodeNumber(), session.getCodePrefix()).execute();
        }
    }

    /**
     * With waitBar false, and only if the loader exists, the loader is shown again. Every call in
     * this class passes true.
     */
    public void refreshMessages(boolean waitBar) {
        new NotificationsFetchTask(getActivity(), "" + session.getCodeNumber(), session.getCodePrefix()).execute();

        if(!waitBar && loader != null) {
            loader.setVisibility(View.VISIBLE);
            loader.playAnimation();
        }
    }

    /**
     * Stops the animation and hides the loader. Calling it again when the loader is already hidden
     * changes nothing.
     */
    private void hideLoader() {
        loader.cancelAnimation();
        loader.clearAnimation();
        loader.setVisibility(View.GONE);
    }

    /**
     * The pager is rebuilt only while pagerSet is false. Both empty and non-empty lists then set
     * it to true, so later replies leave the pager alone until the button or an unbook reply
     * clears it.
     */
    public void showActivityList(ArrayList<Exercise> activities) {
        if(!pagerSet) {
            activitiesPagerAdapter = new ActivitiesPagerAdapter(getChildFragmentManager(), activities);

            // An empty list shows the empty view and hides both the pager and its layout.
            if(activities.size() == 0){
                showEmptyNext();
                if(nextPager != null) {
                    nextPager.setVisibility(View.GONE);
                }
                if(activitiesLayout != null) {
                    activitiesLayout.setVisibility(View.GONE);
                }
            }else{
                if(emptyNextLayout != null) {
                    emptyNextLayout.setVisibility(View.GONE);
                }
                if(activitiesLayout != null) {
                    activitiesLayout.setVisibility(View.VISIBLE);
                }
                // nextPager and pageIndicator are not null-checked. This method is reached only
                // from the tablet branch of handleIntent, where these views were looked up.
                nextPager.setVisibility(View.VISIBLE);
                nextPager.setAdapter(activitiesPagerAdapter);
                pageIndicator.setViewPager(nextPager);
            }
            pagerSet = true;
        }

        // The swipe area is resized on every call, to the real screen width divided by 3.75, for
        // example 1200 / 3.75 = 320 px.
        ViewGroup.LayoutParams params = swipeLayout.getLayoutParams();
        params.height = (int)(AppUtils.getRealScreenWidth(getActivity()) / 3.75);
    }

    private void showEmptyNext(){
        if(emptyNextLayout != null) {
            emptyNextLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the message id and its list position. The read-banner branch of handleIntent later
     * removes an item by the position it receives.
     */
    public void onMessageAction(NotificationItem message, int position) {
        new PositionResultTask(getActivity(), "" + session.getCodeNumber(), session.getCodePrefix(), message.getId(), position).execute();
    }

    /**
     * Routes every broadcast. Missing extras show a generic error. A result dialog means an error
     * for any action. Otherwise the action decides which part of the screen is updated.
     */
    public void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        if (extras != null) {
            int result = extras.getInt("result");
            String message = extras.getString("error");

            Dialog dialog = DialogHelper.getResultDialog(getActivity(), result, message);

            // In this code a null dialog is the success case.
            if (dialog == null) {
                String action = intent.getAction();

                // A banners reply without a list shows the empty view. Either way the full-screen
                // loader and the refresh spinner stop.
                if(action.equals(AppConstants.ACTION_BANNERS)){
                    messages = (ArrayList<NotificationItem>) intent.getSerializableExtra(AppConstants.EXTRA_BANNERS);

                    if(messages != null){
                        showMessages();
                    }else{
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                    hideLoader();
                    refreshLayout.setRefreshing(false);
                }

                if(action.equals(AppConstants.ACTION_ACT_READ_BANNER)){
                    int position = intent.getIntExtra("position", -1);
                    if(position >= 0) {
                        boolean isEmpty = false;
                        // Tablets only ever build wideAdapter and phones only listAdapter, so
                        // this picks the adapter matching the device. A missing position reads as
                        // -1 and is ignored.
                        if(wideAdapter != null) {
                            isEmpty = wideAdapter.removeItem(position);
                        }else if(listAdapter != null) {
                            isEmpty = listAdapter.removeItem(position);
                        }
                        if(isEmpty) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // An unbook reply forces a fresh fetch and a pager rebuild.
                if(action.equals(AppConstants.ACTION_ACT_BOOK)){
                    pagerSet = false;
                    loadNextActivities(false);
                }

                // Lesson data is used only on tablets. A phone receives it and ignores it.
                if(action.equals(AppConstants.ACTION_DATA_LESSON)){
                    if(isTablet) {
                        activityList = (ArrayList<Exercise>) intent.getSerializableExtra(AppConstants.EXTRA_DATA_LESSONS);

                        // A reply without a list shows the empty view but leaves pagerSet as it
                        // was.
                        if(activityList != null){
                            showActivityList(activityList);
                        }else{
                            showEmptyNext();
                        }

                        if(loadingNext) {
                            // The fade-in starts 100 ms later and lasts 300 ms. loadingNext is
                            // cleared at once, before the delayed runnable runs.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                                    fadeInAnimation.setDuration(300);
                                    fadeInAnimation.setFillAfter(true);

                                    loadNextImage.startAnimation(fadeInAnimation);
                                    nextLoader.stop();
                                }
                            }, 100);
                        }
                        loadingNext = false;
                        // The progress dialog is dismissed after every lesson reply on a tablet.
                        progressDialog.dismiss();
                    }
                }
            } else {
                // Every action shares this path: it shows the dialog, stops the loader and stops
                // the refresh spinner.
                dialog.show();
                hideLoader();
                refreshLayout.setRefreshing(false);
                // A failed load from the button also restores the button's image and loader.
                if (loadingNext && AppConstants.ACTION_DATA_LESSON.equals(intent.getAction())) {
                    loadNextImage.clearAnimation();
                    nextLoader.stop();
                    loadingNext = false;
                }
            }
        } else {
            // A broadcast with no extras at all is treated as a failure.
            DialogHelper.getGenericErrorDialog(getActivity()).show();
            hideLoader();
            refreshLayout.setRefreshing(false);
        }
    }
}
