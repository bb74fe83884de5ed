/*
 * Lists the Course entries of one Question module. Each onResume registers a receiver for
 * "it.talrilin.app.ACTION_MODULE" and starts a ModuleListTask with the session user and the
 * module's prompt as its id. The reply broadcast reaches handleBroadcast, which either shows an
 * error dialog or, when the module id matches, builds a new ModuleListAdapter from the received
 * list. Swipe-to-refresh repeats the request without the Lottie loader, and onPause unregisters
 * the receiver, so replies are handled only while the page is resumed.
 */
package app.fragments2;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;

import app.adapter.ModuleListAdapter;
import app.dialog.DialogHelper;
import app.model.User;
import app.model.Course;
import app.model.Question;
import app.network.ModuleListTask;

import it.talrilin.app.common.App;
import it.talrilin.app.common.LinearLayoutManagerWithSmoothScroller;
import it.talrilin.app.R;

import java.util.ArrayList;

public class ModulePageFragment extends Fragment {

    private RecyclerView moduleList;
    private SwipeRefreshLayout refreshLayout;
    private LottieAnimationView loader;
    private BroadcastReceiver receiver;
    private FragmentActivity activity;
    private ArrayList<Course> moduleElements;
    private User userData;
    private Question module;
    private boolean isTablet;
    /**
     * Passed unchanged to every ModuleListAdapter this page creates.
     */
    private String teenLevel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        this.userData = ((App) activity.getApplicationContext()).getSession();
        // Without arguments, module stays null and loadModules throws on getPrompt(), so this
        // fragment should be created through newInstance.
        if (getArguments() != null) {
            this.teenLevel = getArguments().getString("teen_level");
            this.module = (Question) getArguments().getSerializable("module");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View infatedView = inflater.inflate(R.layout.frag_module_page_list, container, false);

        moduleList = (RecyclerView) infatedView.findViewById(R.id.module_rview);
        refreshLayout = (SwipeRefreshLayout) infatedView.findViewById(R.id.module_srl);
        loader = (LottieAnimationView) infatedView.findViewById(R.id.module_loader_view);

        // Handsets get a single-column list with smooth scrolling; tablets get a three-column
        // grid.
        if (!isTablet) { //Handset
            LinearLayoutManagerWithSmoothScroller layoutManager = new LinearLayoutManagerWithSmoothScroller(activity);
            moduleList.setLayoutManager(layoutManager);
        } else { //Tablet
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
            moduleList.setLayoutManager(layoutManager);
        }

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.EsaBlue));
        // Set refresh listener
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // false because the swipe spinner already shows progress, so the Lottie loader is
                // not started as well.
                loadModules(false);
            }
        });

        return infatedView;
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume; the receiver field holds the one registered on
        // the latest resume.
        activity.unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {

        // A fresh receiver is created on each resume, because the previous one was unregistered in
        // onPause.
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleBroadcast(intent);
            }
        };

        // Registered before the request starts, so the reply cannot arrive while no receiver is
        // listening. RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        activity.registerReceiver(receiver, new IntentFilter("it.talrilin.app.ACTION_MODULE"), Context.RECEIVER_NOT_EXPORTED);
        // Runs on every resume, so coming back to the page fetches the list again.
        loadModules(true);
        super.onResume();
    }

    public static ModulePageFragment newInstance(Question module, String teenLevel) {
        ModulePageFragment fragment = new ModulePageFragment();
        Bundle args = new Bundle();
        args.putSerializable("module", module);
        args.putString("teen_level", teenLevel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * True only when the whole view lies inside the list's drawing rect. Example: a rect from 0 to
     * 1000 and a view at y 900 with height 150 gives a bottom of 1050, so the result is false.
     */
    public boolean isRowVisible(View view) {
        Rect r = new Rect();
        moduleList.getDrawingRect(r);
        float top = view.getY();
        float bottom = top + view.getHeight();
        return r.top <= top && r.bottom >= bottom;
    }

    private void loadModules(boolean withLoader) {
        // The module's prompt serves as its id; handleBroadcast compares the reply's module_id
        // with this same value.
        new ModuleListTask(
                activity,
                Integer.toString(userData.getCodeNumber()),
                userData.getCodePrefix(),
                module.getPrompt()).execute();
        // The loader starts after the task is launched, and hideLoader runs when a reply or an
        // error arrives.
        if (withLoader)
            showLoader();
    }

    public void scrollToPosition(int position) {
        moduleList.smoothScrollToPosition(position);
    }

    public void handleBroadcast(Intent intent) {

        Bundle extras = intent.getExtras();
        if (extras != null) {

            // getInt gives 0 when "result" is absent.
            int result_code = extras.getInt("result");
            String error = extras.getString("error");

            Dialog resultDialog = DialogHelper.getResultDialog(getActivity(), result_code, error);

            // A null dialog is treated as success, and only then is the payload read.
            if (resultDialog == null) {
                String action = intent.getAction();
                if (action.equals("it.talrilin.app.ACTION_MODULE")) {

                    String moduleId = intent.getStringExtra("module_id");

                    // A reply for another module id is ignored, and this page's loader and spinner
                    // are left as they are until its own reply arrives.
                    if (module.getPrompt().equals(moduleId)) {
                        moduleElements = (ArrayList<Course>) intent.getSerializableExtra("module_elements");
                        loadAdapter();
                        hideLoader();
                        refreshLayout.setRefreshing(false);
                    }
                }
            } else {
                resultDialog.show();
                hideLoader();
                refreshLayout.setRefreshing(false);
            }
        } else {
            // Without extras the reply cannot be read, so a generic error dialog is shown and both
            // progress indicators stop.
            DialogHelper.getGenericErrorDialog(getActivity()).show();
            hideLoader();
            refreshLayout.setRefreshing(false);
        }
    }

    private void loadAdapter() {
        // Each reply builds a new adapter that replaces the old one, rather than updating it.
        ModuleListAdapter adapter = new ModuleListAdapter(this, getActivity(), moduleElements, teenLevel);
        moduleList.setAdapter(adapter);
        refreshLayout.setRefreshing(false);
    }

    private void showLoader() {
        // Loads load_anim.json from the app's assets and plays it once, since looping is off.
        loader.setAnimation("load_anim.json");
        loader.loop(false);
        loader.setVisibility(View.VISIBLE);
        loader.playAnimation();
    }

    private void hideLoader() {
        loader.setVisibility(View.GONE);
        loader.clearAnimation();
        loader.cancelAnimation();
    }
}
