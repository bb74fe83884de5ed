/*
 * Shows the user's notification history in a list on tablets, with a loader, pull-to-refresh and
 * an empty view. onResume registers a receiver for the notification action and, until a list has
 * been received, starts NotificationListTask and shows the loader; onPause unregisters the
 * receiver. Results arrive through onReceive, which either shows an error dialog or stores the new
 * list and redraws it, then hides the loader and stops the refresh spinner. The exit icon slides
 * the screen down, and the settings icon opens Act_settings sliding up.
 */
package it.talrilin.app.Activities_Tablet;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;

import app.adapter.NotificationHistoryAdapter;
import app.helpers.BroadcastHelper;
import app.dialog.DialogHelper;
import app.model.User;
import app.model.PushNotification;
import app.network.NotificationListTask;

import it.talrilin.app.Activities.Act_settings;
import it.talrilin.app.common.App;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.R;

import java.util.ArrayList;

public class Act_NotificationTablet extends AppCompatActivity implements BroadcastHelper.ReceiverCallback {

    private Activity activity;
    private LinearLayout emptyView;
    private NotificationHistoryAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LottieAnimationView loaderView;
    private SwipeRefreshLayout swipeRefresh;
    private User user;
    private ArrayList<PushNotification> notifications;
    /**
     * Replaced on every onResume and handed back to BroadcastHelper in onPause, so results reach
     * this screen only while it is resumed.
     */
    private BroadcastReceiver receiver;

    /**
     * An empty list hides the recycler and shows the empty view. Each non-empty result shows the
     * recycler again, hides the empty view and gets a fresh adapter.
     */
    private void showNotifications() {
        if (notifications.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter = new NotificationHistoryAdapter(activity, notifications);
            recyclerView.setAdapter(adapter);
        }
    }

    private void showLoader() {
        // The animation is loaded by asset name on each call and plays once without looping.
        loaderView.setAnimation("load_anim.json");
        loaderView.loop(false);
        loaderView.setVisibility(View.VISIBLE);
        loaderView.playAnimation();
    }

    private void hideLoader() {
        loaderView.setVisibility(View.GONE);
        // Hiding also cancels playback, so the animation stops rather than running on while
        // invisible.
        loaderView.clearAnimation();
        loaderView.cancelAnimation();
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set after super.finish so this screen slides down over an unmoving
        // previous screen, the reverse of how the home screen opens it.
        overridePendingTransition(R.anim.do_not_move, R.anim.slide_out_down_activity);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notification);
        recyclerView = (RecyclerView) findViewById(R.id.recycleViewNotifications);
        emptyView = (LinearLayout) findViewById(R.id.ViewEmptyListNotifications);
        loaderView = (LottieAnimationView) findViewById(R.id.notifications_loader_view);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.notifications_srl);
        ImageView exit = (ImageView) findViewById(R.id.imageViewExit);
        ImageView settings =  findViewById(R.id.notifications_img_settings);
        activity = this;
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // The session user is read once; onResume and the refresh listener both send its code
        // number and prefix with each request.
        user = ((App) activity.getApplicationContext()).getSession();

        exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        settings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent settingsIntent;
                if(AppUtils2.isTablet(getApplicationContext())) {
                    settingsIntent = new Intent(getApplicationContext(), Act_settings.class);
                    startActivity(settingsIntent);
                }
                else {
                    settingsIntent = new Intent(getApplicationContext(), Act_settings.class);
                    startActivity(settingsIntent);
                }

                overridePendingTransition(R.anim.slide_in_up, R.anim.do_not_move);
            }
        });


        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.EsaBlue));

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull starts a new request without showing the loader; the spinner keeps
                // turning until onReceive stops it.
                new NotificationListTask(getApplicationContext(), Integer.toString(user.getCodeNumber()), user.getCodePrefix()).execute();
            }
        });
    }

    @Override
    public void onPause() {
        BroadcastHelper.unregisterReceiver(this, receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        receiver = BroadcastHelper.registerReceiver(this, this, new String[]{AppConstants.ACTION_NOTIFICATION});

        // notifications stays null until the first successful result, so resuming after that does
        // not reload and only a pull refreshes; after a failed request the list is still null and
        // resuming asks again.
        if (notifications == null) {
            new NotificationListTask(this, Integer.toString(user.getCodeNumber()), user.getCodePrefix()).execute();
            showLoader();
        }
    }

    @Override
    public void onReceive(final Intent intent) {
        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // The code treats a null dialog from DialogHelper, built from the result code and
            // error text, as success.
            final Dialog errorDialog = DialogHelper.getResultDialog(this, bundle.getInt("result"), bundle.getString("error"));
            if (errorDialog == null) {
                if (intent.getAction().equals(AppConstants.ACTION_NOTIFICATION)) {
                    // The extra is cast unchecked, so the sender must put an ArrayList of
                    // PushNotification under this key.
                    notifications = (ArrayList<PushNotification>) intent.getSerializableExtra(AppConstants.EXTRA_NOTIFICATION);
                    showNotifications();
                    hideLoader();
                    swipeRefresh.setRefreshing(false);
                }
            }
            else {
                errorDialog.show();
                hideLoader();
                swipeRefresh.setRefreshing(false);
            }
        }
        else {
            // An intent without extras counts as a failure and gets the generic error dialog.
            DialogHelper.getGenericErrorDialog(this).show();
            hideLoader();
            swipeRefresh.setRefreshing(false);
        }
    }

}
