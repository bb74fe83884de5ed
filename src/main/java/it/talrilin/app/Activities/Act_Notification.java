/*
 * Shows the user's notification history in a list, fetched by NotificationListTask and delivered
 * back as an ACTION_NOTIFICATION broadcast. onResume registers the receiver through
 * BroadcastHelper and starts a fetch with the loader only while no list has arrived yet.
 * Pull-to-refresh starts another fetch. onReceive either stores the list and rebuilds the adapter
 * through updateList, or shows a result or generic error dialog; each of these paths stops the
 * loader and the refresh spinner. onPause hands the receiver back to BroadcastHelper, pairing with
 * the registration in onResume.
 */
package it.talrilin.app.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;

import app.helpers.BroadcastHelper;
import app.dialog.DialogHelper;

import app.adapter.NotificationHistoryAdapter;
import app.model.User;
import app.model.PushNotification;
import app.network.NotificationListTask;

import it.talrilin.app.common.App;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.R;

import java.util.ArrayList;

public class Act_Notification extends AppCompatActivity implements BroadcastHelper.ReceiverCallback {
    //views
    private LottieAnimationView loaderView;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    //Data
    private ArrayList<PushNotification> notifications;
    private NotificationHistoryAdapter adapter;
    @Override
    public void finish() {
        // The screen beneath stays still while this one slides down; overridePendingTransition has
        // to follow super.finish to apply to this exit.
        super.finish();
        overridePendingTransition(R.anim.do_not_move,R.anim.slide_out_down_activity);
    }

    private Activity activity;
    private LinearLayoutManager layoutManager;
    private User user;

    /**
     * Replaced on every onResume and handed back in onPause, so it is null before the first
     * onResume.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notification);

        recyclerView = (RecyclerView) findViewById(R.id.recycleViewNotifications);
        emptyView = (LinearLayout) findViewById(R.id.ViewEmptyListNotifications);
        loaderView = findViewById(R.id.notifications_loader_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.notifications_srl);
        ImageView imgClose = (ImageView) findViewById(R.id.imageViewExit);
        ImageView imgSettings = (ImageView) findViewById(R.id.notifications_img_settings);

        activity = Act_Notification.this;
        layoutManager = new LinearLayoutManager(this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // Read once here; its code number and prefix address both the first fetch and every manual
        // refresh.
        user = ((App)activity.getApplicationContext()).getSession();

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if(AppUtils2.isTablet(getApplicationContext())){
                    intent = new Intent(getApplicationContext(), Act_settings.class);
                    startActivity(intent);
                }else{
                    intent = new Intent(getApplicationContext(), Act_settings.class);
                    startActivity(intent);
                }
                // Settings slides up over a still screen, matching the slide-down that
                // Act_settings plays when it finishes.
                overridePendingTransition(R.anim.slide_in_up, R.anim.do_not_move);
            }
        });

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.EsaBlue));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual refresh fetches even when a list is already shown; the spinner it
                // starts is stopped in onReceive.
                NotificationListTask task = new NotificationListTask(getApplicationContext(), Integer.toString(user.getCodeNumber()), user.getCodePrefix());
                task.execute();
            }
        });
    }

    /**
     * A null list and an empty list both show the empty view, and an empty list also clears the
     * rows of an earlier one. A non-empty list hides it and gets a fresh adapter each time,
     * replacing the previous one.
     */
    private void updateList(){
        if(notifications != null){
            if(notifications.isEmpty()){
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(null);
            }else{
                emptyView.setVisibility(View.GONE);
                adapter = new NotificationHistoryAdapter(activity, notifications);
                recyclerView.setAdapter(adapter);
            }
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showLoader(){
        // The animation is reloaded from the asset on each call and played once without looping.
        loaderView.setAnimation("load_anim.json");
        loaderView.loop(false);
        loaderView.setVisibility(View.VISIBLE);
        loaderView.playAnimation();
    }

    private void hideLoader(){
        // Called from every branch of onReceive, so it also runs when no loader is visible, such
        // as after a manual refresh.
        loaderView.setVisibility(View.GONE);
        loaderView.clearAnimation();
        loaderView.cancelAnimation();
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause pairs with onResume, so each resume gets one fresh
        // registration.
        BroadcastHelper.unregisterReceiver(Act_Notification.this, receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        receiver = BroadcastHelper.registerReceiver(this, this, new String[] {AppConstants.ACTION_NOTIFICATION});
        // Only the first visit fetches, so returning from settings keeps the list. If an error
        // dialog was shown instead, notifications is still null and the next resume fetches again.
        if(notifications == null){
            NotificationListTask task = new NotificationListTask(Act_Notification.this, Integer.toString(user.getCodeNumber()), user.getCodePrefix());
            task.execute();
            showLoader();
        }

    }

    @Override
    public void onReceive(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing "result" reads as 0, and a missing "error" reads as null.
            int result = extras.getInt("result");
            String error = extras.getString("error");

            Dialog dialog = DialogHelper.getResultDialog(Act_Notification.this, result, error);
            // A null dialog is taken as success. Any other result shows the dialog and leaves the
            // current list untouched.
            if (dialog == null) {
                if (intent.getAction().equals(AppConstants.ACTION_NOTIFICATION)) {
                    // The extra may be null, which updateList shows as the empty view; an empty
                    // list also clears the rows shown before.
                    notifications = (ArrayList<PushNotification>) intent.getSerializableExtra(AppConstants.EXTRA_NOTIFICATION);
                    updateList();
                    hideLoader();
                    refreshLayout.setRefreshing(false);
                }
            } else {
                dialog.show();
                hideLoader();
                refreshLayout.setRefreshing(false);
            }
        } else {
            // A broadcast with no extras at all gets a generic error dialog.
            DialogHelper.getGenericErrorDialog(Act_Notification.this).show();
            hideLoader();
            refreshLayout.setRefreshing(false);
        }
    }
}
