/*
 * Drives the home screen from three requests: scores from ScoreTask, notification banners from
 * NotificationsFetchTask, and, on tablets, a pager of upcoming activities from ActivityTask. Each
 * result comes back as a broadcast handled by a receiver registered in onResume. onResume loads
 * the scores, and on tablets also the messages and, unless already loaded, the activities. On
 * phones the messages load only after the score reply arrives, so the order there is scores first,
 * then the list. Shared flags connect the steps: animateIdeal and animateReal, pendingRefresh,
 * activitiesLoaded and loadingNext, described at their fields.
 */
package app.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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

import at.grabner.circleprogress.CircleProgressView;

import com.airbnb.lottie.LottieAnimationView;
import com.rd.PageIndicatorView;
import com.victor.loading.rotate.RotateLoading;

import app.adapter.ActivitiesPagerAdapter;
import app.adapter.HomeAdapter;
import app.adapter.NotificationAdapter;
import app.model.User;
import app.model.Exercise;
import app.model.NotificationItem;
import app.network.ActivityTask;
import app.network.NotificationsFetchTask;
import app.network.PositionResultTask;
import app.network.ScoreTask;

import it.talrilin.app.common.App;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.common.LoadingDialog;
import it.talrilin.app.R;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

    /**
     * Percentages parsed from the last progress reply. They are also passed to each new
     * HomeAdapter.
     */
    private int idealValue;
    private int realValue;
    /**
     * Height left for the message list, from computeListHeight; used only to position the
     * empty-feedback view.
     */
    private int contentHeight;
    private Activity activity;


    private CircleProgressView idealProgress, realProgress;
    private BroadcastReceiver progressReceiver;
    private BroadcastReceiver activitiesReceiver, reloadReceiver;
    private BroadcastReceiver listReceiver, positionReceiver;

    private boolean isTablet;
    /**
     * Passed as isRefresh by the phone branch of progressReceiver and then cleared; when true, the
     * full-screen loader is not shown.
     */
    private boolean pendingRefresh;
    /**
     * True once the pager has been built. While it is set, showActivities does not rebuild the
     * pager and onResume does not start ActivityTask. The load-next button and reloadReceiver
     * clear it to force both.
     */
    private boolean activitiesLoaded;
    /**
     * Both flags are true by default. A click on one circle clears the other circle's flag, so
     * only the clicked circle resets to 0 and animates. progressReceiver sets both back to true.
     */
    private boolean animateIdeal, animateReal;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ArrayList<NotificationItem> messages;
    private HomeAdapter messageAdapter;
    private NotificationAdapter wideMessageAdapter;
    private LinearLayout emptyFeedbackView;
    private RelativeLayout emptyActivitiesView;
    private RelativeLayout nextActivitiesLayout, loadNextButton;
    private ImageView loadNextIcon;
    private RotateLoading nextLoader;
    private SwipeRefreshLayout refreshLayout;
    private User user;
    private ArrayList<Exercise> activities = new ArrayList<>();
    private TextView idealText, realText, userNameView, userCodeView, courseTypeView, endDateView;
    private ViewPager activitiesPager;
    private ActivitiesPagerAdapter activitiesAdapter;
    private PageIndicatorView pageIndicator;

    private LottieAnimationView loader;
    private View realLine;
    private LinearLayout homeLayout, activitiesLayout;
    private LoadingDialog progressDialog;
    /**
     * Set from a load-next click until the next activities reply. It tells activitiesReceiver to
     * restore the button icon and stop its spinner.
     */
    private boolean loadingNext = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read from a boolean resource and fixed for the fragment's life; it chooses every phone
        // or tablet branch below.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        activity = getActivity();
        user = ((App) activity.getApplicationContext()).getSession();
        animateIdeal = true;
        animateReal = true;
        pendingRefresh = false;

        activitiesLoaded = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_home_app, container, false);


        homeLayout =  root.findViewById(R.id.home_layout);
        loader =  root.findViewById(R.id.home_loader_view);
        recyclerView = root.findViewById(R.id.recycleViewNotificatoonHome);
        refreshLayout = root.findViewById(R.id.swipeLayoutHome);
        emptyFeedbackView =  root.findViewById(R.id.ViewEmptyListfeedBack);



        // Computed before layout, because it reads only screen and resource dimensions, not the
        // sizes of views.
        contentHeight = computeListHeight();

        // The empty view's height is known only after layout, so its position is set in a one-shot
        // listener. The listener removes itself on its first call even when the height is still 0,
        // and in that case the view keeps its layout position.
        emptyFeedbackView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int emptyViewHeight = emptyFeedbackView.getHeight();
                if (emptyViewHeight > 0) {
                    // The offset comes from AppUtils2.calcProgressOffset, using contentHeight and
                    // this view's measured height.
                    float offset = AppUtils2.calcProgressOffset(getContext(), activity, contentHeight, emptyViewHeight);
                    emptyFeedbackView.setY(offset);
                }

                ViewTreeObserver obs = emptyFeedbackView.getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);
            }
        });


        // These lookups happen only on tablets; on phones the fields stay null, which is why later
        // code checks isTablet or null first.
        if (isTablet) {
            idealText =  root.findViewById(R.id.textViewValueideal);
            realText =  root.findViewById(R.id.textViewValueReal);
            activitiesLayout =  root.findViewById(R.id.layout_activities);
            idealProgress =  root.findViewById(R.id.circleProgressViewIdeal);
            realProgress =  root.findViewById(R.id.circleProgressViewReal);
            realLine =  root.findViewById(R.id.home_real_line);
            userNameView =  root.findViewById(R.id.home_txt_user_name);
            userCodeView =  root.findViewById(R.id.home_txt_user_code);
            courseTypeView =  root.findViewById(R.id.home_txt_course_type);
            endDateView =  root.findViewById(R.id.home_txt_end_date);

            activitiesPager =  root.findViewById(R.id.flContentActivities);
            pageIndicator =  root.findViewById(R.id.pageIndicatorActivities);
            emptyActivitiesView =  root.findViewById(R.id.ViewEmptyListNextActivities);
            nextActivitiesLayout =  root.findViewById(R.id.swipeLayoutNextActivities);

            loadNextButton =  root.findViewById(R.id.home_btn_load_next_activities);
            loadNextIcon =  root.findViewById(R.id.home_img_load_next_activities);
            nextLoader =  root.findViewById(R.id.home_loader_next_activities);

        }

        // Tablets scroll the message list horizontally, phones vertically.
        if (isTablet) {
            layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        } else {
            layoutManager = new LinearLayoutManager(activity);

        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);


        if (isTablet) {
            userNameView.setText(user.getName());
            // The prefix and the number are joined with no separator; for example, a prefix "AB"
            // and a number 12 give "AB12".
            userCodeView.setText(user.getCodePrefix() + user.getCodeNumber());
            courseTypeView.setText(user.getCourseName());
            endDateView.setText(user.getEndDate());
            loadNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // The icon fades out over 150 ms and stays hidden (fill after) until
                    // activitiesReceiver fades it back in, or clears the fade on a failed load.
                    // Clearing activitiesLoaded lets showActivities rebuild the pager, and
                    // loadingNext tells the receiver to restore the icon.
                    AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setDuration(150);
                    anim.setFillAfter(true);
                    loadNextIcon.startAnimation(anim);
                    activitiesLoaded = false;
                    nextLoader.start();
                    loadingNext = true;
                    loadNextActivities(false);
                }
            });
            // Each circle becomes one sixth of the real screen width; for example, a 1200 px wide
            // screen gives 200 px circles.
            resizeProgressCircles();
        }

        listReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive( Context context, Intent intent ) {
                int resp;
                // A missing RESPONSE_KEY reads as 1; only a value equal to NO_VALUE takes the hide
                // branch.
                resp = intent.getIntExtra(AppConstants.RESPONSE_KEY, 1);

                if (resp != AppConstants.NO_VALUE) {
                    // A null list is handled like a NO_VALUE reply: the empty-feedback view is
                    // shown.
                    messages = (ArrayList<NotificationItem>) intent.getSerializableExtra(AppConstants.EXTRA_BANNERS);

                    if (messages != null) {
                        showMessagesList();
                    } else {
                        hideMessages();
                    }
                } else {
                    hideMessages();
                }
                // showMessagesList stops it too, but a reply without a list must also end a refresh.
                refreshLayout.setRefreshing(false);
            }
        };

        // Removes the banner at the reported position from whichever adapter exists, checking the
        // tablet adapter first. A missing position reads as -1 and is ignored. The boolean from
        // removeItem decides whether the empty-feedback view is shown.
        positionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive( Context context, Intent intent ) {
                int position = intent.getIntExtra("position", -1);
                boolean setToRead = intent.getBooleanExtra(AppConstants.RESPONSE_SET_READ_BANNER, false);
                if (position >= 0) {
                    boolean wasEmpty = false;
                    if (wideMessageAdapter != null) {
                        wasEmpty = wideMessageAdapter.removeItem(position);
                    } else if (messageAdapter != null) {
                        wasEmpty = messageAdapter.removeItem(position);
                    }

                    if (wasEmpty) {
                        hideMessages();
                    }
                }
            }
        };

        // Only the tablet branch reads the list. On phones a successful reply changes nothing
        // here, while a NO_VALUE reply still takes the else branch.
        activitiesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive( Context context, Intent intent ) {
                int resp;

                resp = intent.getIntExtra(AppConstants.RESPONSE_KEY, 1);

                if (resp != AppConstants.NO_VALUE) {
                    if (isTablet) {
                        // Replaces the field list, but showActivities rebuilds the pager only when
                        // activitiesLoaded is false.
                        activities = (ArrayList<Exercise>) intent.getSerializableExtra(AppConstants.EXTRA_DATA_LESSONS);

                        if (activities != null) {
                            showActivities(activities);
                        } else {
                            showEmptyActivities();
                        }

                        // This reply also hides the full-screen loader and reveals homeLayout,
                        // because on tablets it may arrive before or after the progress reply.
                        if (loader != null) {
                            loader.cancelAnimation();
                            loader.setVisibility(View.GONE);
                        }

                        if (homeLayout != null) {
                            homeLayout.setVisibility(View.VISIBLE);
                        }

                        // After a 100 ms delay the icon fades from 0 to 1 over 300 ms and the
                        // spinner stops. loadingNext is cleared right away, before the delayed
                        // runnable runs.
                        if (loadingNext) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                                    anim.setDuration(300);
                                    anim.setFillAfter(true);
                                    loadNextIcon.startAnimation(anim);
                                    nextLoader.stop();
                                }
                            }, 100L);
                        }
                        loadingNext = false;
                        progressDialog.dismiss();
                    }
                } else {
                    // On failure the empty-activities view is shown even if a pager built earlier
                    // is still visible.
                    showEmptyActivities();
                    // a failed reload after an unbook must not leave the loading dialog up, nor a
                    // failed load from the button its icon faded out and its loader running
                    progressDialog.dismiss();
                    if (loadingNext) {
                        loadNextIcon.clearAnimation();
                        nextLoader.stop();
                    }
                    loadingNext = false;
                }
            }
        };

        // A broadcast on the booking action clears activitiesLoaded and reloads, so the pager is
        // rebuilt from the new list.
        reloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive( Context context, Intent intent ) {
                activitiesLoaded = false;
                loadNextActivities(false);
            }
        };

        progressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive( Context context, Intent intent ) {
                int resp;
                resp = intent.getIntExtra(AppConstants.RESPONSE_KEY, 1);

                if (resp != AppConstants.NO_VALUE) {
                    String real;
                    String ideal;

                    // Both extras must hold decimal integers, because Integer.parseInt throws
                    // NumberFormatException on null or non-numeric text.
                    real = intent.getStringExtra(AppConstants.EXTRA_ACTUAL);
                    ideal = intent.getStringExtra(AppConstants.EXTRA_REAL_LEVEL);

                    realValue = Integer.parseInt(real);
                    idealValue = Integer.parseInt(ideal);

                    if (isTablet) {

                        // Real below ideal, for example 40 against 60, paints the real circle and
                        // line red. Equal or higher, for example 60 against 60, paints them green.
                        if (realValue < idealValue) {
                            realProgress.setBarColor(ContextCompat.getColor(getActivity(), R.color.EsaRed));
                            realProgress.setRimColor(ContextCompat.getColor(getActivity(), R.color.EsaRedTrans));
                            if (realLine != null)
                                realLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.EsaRed));
                        } else {
                            realProgress.setBarColor(ContextCompat.getColor(getActivity(), R.color.greenDeep));
                            realProgress.setRimColor(ContextCompat.getColor(getActivity(), R.color.greenDeepTrans));
                            if (realLine != null)
                                realLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.greenDeep));
                        }

                        // A click on one circle clears the other circle's flag, so only the
                        // clicked circle gets setValueAnimated() here. Both flags are set again once this reply
                        // is handled.
                        if (animateReal) {
                            realProgress.setValueAnimated(realValue, 300L);
                        }

                        if (animateIdeal) {
                            idealProgress.setValueAnimated(idealValue, 300L);
                        }

                        // Both texts update even for a circle whose animation was skipped; for
                        // example, an ideal value of 60 shows "60%".
                        idealText.setText(idealValue + "%");
                        realText.setText(realValue + "%");

                        animateIdeal = true;
                        animateReal = true;
                    } else {
                        // On phones the messages load only after this reply, so each HomeAdapter
                        // is built with the real and ideal values just parsed.
                        loadMessages(pendingRefresh);
                        pendingRefresh = false;
                    }
                } else {
                    // No messages load follows on phones, so a refresh ends here.
                    refreshLayout.setRefreshing(false);
                }
                loader.cancelAnimation();

                if (loader != null) {
                    loader.setVisibility(View.GONE);
                }

                if (homeLayout != null) {
                    homeLayout.setVisibility(View.VISIBLE);
                }
            }
        };

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.EsaBlue));
        // On tablets a swipe refreshes only the message list. On phones it reloads the scores, and
        // the message list follows through progressReceiver.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (isTablet) {
                    loadMessages(true);
                } else {
                    loadHomeData();
                }
            }

        });

        if (isTablet) {
            idealProgress.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick( View v ) {
                    // Clearing animateReal leaves the real circle at its current value, so only
                    // the ideal circle resets and animates.
                    animateReal = false;
                    loadHomeData();
                }
            });

            realProgress.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick( View v ) {
                    // Leaves the ideal circle untouched. pendingRefresh is set only after the
                    // request has started.
                    animateIdeal = false;
                    loadHomeData();

                    pendingRefresh = true;
                }
            });
        }

        // The loader plays an animation file from the app's assets and loops until a receiver
        // cancels it.
        loader.setAnimation("load_anim.json");
        loader.loop(true);

        progressDialog = new LoadingDialog(getActivity());

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the five receivers that onResume registers; a new receiver must be added to
        // both methods.
        activity.unregisterReceiver(activitiesReceiver);
        activity.unregisterReceiver(reloadReceiver);
        activity.unregisterReceiver(progressReceiver);
        activity.unregisterReceiver(listReceiver);
        activity.unregisterReceiver(positionReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        activity.registerReceiver(activitiesReceiver, new IntentFilter(AppConstants.ACTION_DATA_LESSON), Context.RECEIVER_NOT_EXPORTED);
        activity.registerReceiver(reloadReceiver, new IntentFilter(AppConstants.ACTION_ACT_BOOK), Context.RECEIVER_NOT_EXPORTED);
        activity.registerReceiver(progressReceiver, new IntentFilter(AppConstants.ACTION_PROGRESS), Context.RECEIVER_NOT_EXPORTED);
        activity.registerReceiver(listReceiver, new IntentFilter(AppConstants.ACTION_BANNERS), Context.RECEIVER_NOT_EXPORTED);
        activity.registerReceiver(positionReceiver, new IntentFilter(AppConstants.ACTION_ACT_READ_BANNER), Context.RECEIVER_NOT_EXPORTED);

        // Clearing pendingRefresh here makes the tablet loadMessages call below show the
        // full-screen loader.
        pendingRefresh = false;
        loadHomeData();

        if (isTablet) {
            loadMessages(pendingRefresh);
            // Skips ActivityTask when the pager was already built before an earlier pause.
            loadNextActivities(activitiesLoaded);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * On phones only the empty view is shown. The list itself stays visible, and showMessagesList
     * still gives it an adapter.
     */
    private void hideMessages() {
        if (emptyFeedbackView != null) {
            emptyFeedbackView.setVisibility(View.VISIBLE);
        }
        if (isTablet && recyclerView != null) {
            recyclerView.setVisibility(View.INVISIBLE);
        }
    }


    private void showEmptyActivities() {
        if (emptyActivitiesView != null) {
            emptyActivitiesView.setVisibility(View.VISIBLE);
        }
    }

    private void resizeProgressCircles() {
        idealProgress.getLayoutParams().width = AppUtils.getRealScreenWidth(activity) / 6;
        idealProgress.getLayoutParams().height = AppUtils.getRealScreenWidth(activity) / 6;

        realProgress.getLayoutParams().width = AppUtils.getRealScreenWidth(activity) / 6;
        realProgress.getLayoutParams().height = AppUtils.getRealScreenWidth(activity) / 6;
    }


    private void showMessages() {
        if (emptyFeedbackView != null) {
            emptyFeedbackView.setVisibility(View.GONE);
        }
        if (isTablet && recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void loadHomeData() {
        if (isTablet) {
            // On tablets each circle gets setValueAnimated(0, 0L) before the request, unless a click cleared its
            // flag.
            if (animateReal) {
                realProgress.setValueAnimated(0.0f, 0L);
            }
            if (animateIdeal) {
                idealProgress.setValueAnimated(0.0f, 0L);
            }
        }

        // The code number becomes text by appending it to an empty string.
        new ScoreTask(activity, "" + user.getCodeNumber(), user.getCodePrefix()).execute();
    }

    /**
     * Tablets with messages get a NotificationAdapter. Phones always get a HomeAdapter, even for
     * an empty list. An empty tablet list keeps whatever adapter was there and only hides the
     * view.
     */
    private void showMessagesList() {
        if (messages.size() == 0) {
            if (isTablet) {
                hideMessages();
            } else {
                hideMessages();

                messageAdapter = new HomeAdapter(activity, messages, this, idealValue, realValue);
                recyclerView.setAdapter(messageAdapter);
            }
        } else {
            showMessages();
            if (isTablet) {
                wideMessageAdapter = new NotificationAdapter(activity, messages, this);
                recyclerView.setAdapter(wideMessageAdapter);
            } else {
                messageAdapter = new HomeAdapter(activity, messages, this, idealValue, realValue);
                recyclerView.setAdapter(messageAdapter);
            }
        }

        refreshLayout.setRefreshing(false);
    }

    /**
     * Shows the shared loading dialog; on tablets the next activities reply, successful or
     * NO_VALUE, dismisses it.
     */
    public void showDialog() {
        progressDialog.show();
    }

    /**
     * The pager is rebuilt only while activitiesLoaded is false. The flag is then set even for an
     * empty list, so later replies leave the current pager in place until something clears the
     * flag.
     */
    private void showActivities( ArrayList<Exercise> activities ) {
        if (!activitiesLoaded) {

            activitiesAdapter = new ActivitiesPagerAdapter(getChildFragmentManager(), activities);

            if (activities.size() == 0) {
                showEmptyActivities();
                if (activitiesPager != null) {
                    activitiesPager.setVisibility(View.GONE);
                }
                if (activitiesLayout != null) {
                    activitiesLayout.setVisibility(View.GONE);
                }
            } else {
                if (emptyActivitiesView != null) {
                    emptyActivitiesView.setVisibility(View.GONE);
                }
                if (activitiesLayout != null) {
                    activitiesLayout.setVisibility(View.VISIBLE);
                }

                activitiesPager.setVisibility(View.VISIBLE);
                activitiesPager.setAdapter(activitiesAdapter);
                pageIndicator.setViewPager(activitiesPager);
            }

            activitiesLoaded = true;
        }

        // The height is set on every call to the screen width divided by 3.75; for example, 1200
        // px gives 320 px.
        ViewGroup.LayoutParams layoutParams = nextActivitiesLayout.getLayoutParams();
        layoutParams.height = (int) (AppUtils.getRealScreenWidth(activity) / 3.75);
    }

    /**
     * When alreadyLoaded is true this does nothing. activitiesLoaded itself is changed only by
     * showActivities and its callers.
     */
    private void loadNextActivities( boolean alreadyLoaded ) {
        if (!alreadyLoaded) {
            new ActivityTask(activity, user.getCodeNumber(), user.getCodePrefix()).execute();
        }
    }

    /**
     * Space left for the message list: screen height minus the status bar,
     * AppConstants.TAB_BAR_HEIGHT, the action bar, the navigation bar, and the circles with three
     * paddings. For example, 1920 - 72 - 168 - 144 - (200 + 3 * 32) = 1240, less TAB_BAR_HEIGHT.
     */
    public int computeListHeight() {
        //Altezza schermo effettiva...
        int screenHeight = AppUtils.getRealScreenHeight(activity);

        //-1 altezza barra di stato Android
        int contentHeight = screenHeight - AppUtils.getStatusBarHeight(getContext());

        //-2 altezza fissa definita nelle costanti
        contentHeight = contentHeight - AppConstants.TAB_BAR_HEIGHT;

        //-3 altezza barra superiore
        contentHeight = contentHeight - AppUtils.getActionBarHeight(activity);


        //-4 se presente, altezza barra di navigazione Android...
        Resources resources = getContext().getResources();
        // The system dimension is looked up by name; an id of 0 means it is absent, and then
        // nothing is subtracted.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            contentHeight = contentHeight - resources.getDimensionPixelSize(resourceId);
        }

        //-5 altezza dei cerchi di avanzamento e dei relativi margini
        contentHeight = contentHeight - (getResources().getDimensionPixelSize(R.dimen.progress_circle_bar) + getResources().getDimensionPixelSize(R.dimen.padding_mlarge) * 3);

        return contentHeight;
    }

    private void loadMessages( boolean isRefresh ) {
        // The task starts on every call; isRefresh only decides whether the full-screen loader is
        // shown, since a swipe refresh already shows its own spinner.
        new NotificationsFetchTask(activity, "" + user.getCodeNumber(), user.getCodePrefix()).execute();

        if (!isRefresh && loader != null) {
            loader.setVisibility(View.VISIBLE);
            loader.playAnimation();
        }
    }

    public void sendMessageAction( NotificationItem banner, int position ) {
        // Sends the banner id and its list position. positionReceiver removes the row at the
        // position its broadcast carries.
        new PositionResultTask(activity, "" + user.getCodeNumber(), user.getCodePrefix(), banner.getId(), position).execute();
    }
}
