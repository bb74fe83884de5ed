/*
 * Hosts the main tabbed screen. Its pages, icons and messages-tab position depend on the session's
 * course type and on whether the device is a tablet. For course type 2 the tabs wait for a
 * YearTask result: tabReceiver gets it as an ACTION_YEAR broadcast, stores the teen data and only
 * then calls setupTabs. Other course types build the tabs at once. setupTabs builds the pages
 * through buildPages, links them to the TabLayout and gives each tab a custom icon view. The icon
 * arrays are indexed by tab position, so each must list one icon per page, in the order buildPages
 * adds the pages. The same receiver applies unread-message counts to the badge on the messages
 * tab.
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
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.nex3z.notificationbadge.NotificationBadge;

import app.adapter.PagerAdapter;
import app.fragments.MasterclassHomeFragment;
import app.fragments.MessagesFragment;
import app.fragments.FocusFragment;
import app.fragments.NextActivitiesFragment;
import app.fragments.SmartDetailsFragment;
import app.fragments.TeenSmartDetailsFragment;
import app.fragments.TeenHomeFragment;
import app.model.User;
import app.model.Quiz;
import app.network.YearTask;

import it.talrilin.app.common.App;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.common.CustomViewPager;
import it.talrilin.app.common.LoadingDialog;
import it.talrilin.app.R;

// HomeFragment is shown to show Main Page
public class HomeFragment extends Fragment {
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private PagerAdapter pagerAdapter;

    private BroadcastReceiver tabReceiver;

    /**
     * Resource flag that decides which pages buildPages adds and which icon array is read. Tab
     * sizing and the badge index use the AppUtils2 checks instead.
     */
    private boolean isTablet;
    /**
     * Position of the tab drawn at full alpha. updateTabAlpha sets it on each selection, and
     * updateBadge reads it to dim or brighten the messages tab.
     */
    private int selectedTab;

    private User session;

    private LoadingDialog loadingDialog;
    /**
     * Set only by the year broadcast, for course type 2. buildPages reads it for the teen pages,
     * so setupTabs must not run for that type before it is set.
     */
    private Quiz teenData;
    /**
     * Course type 1 on phones: five icons for the five pages, with the messages icon last at index
     * 4.
     */
    private int[] tabIconsAll = {
            R.drawable.home_full,
            R.drawable.mysmart_full,
            R.drawable.nestactivities_full,
            R.drawable.focus_full,
            R.drawable.messages_full
    };

    /**
     * Course type 1 on tablets. The next-activities page is left out, which leaves four icons.
     */
    private int[] tabIconsTablet = {
            R.drawable.home_full,
            R.drawable.mysmart_full,
            R.drawable.focus_full,
            R.drawable.messages_full
    };

    /**
     * Course type 2 on tablets: home, teen details and messages.
     */
    private int[] tabIconsUserTwoTablet = {
            R.drawable.home_full,
            R.drawable.mysmart_full,
            R.drawable.messages_full
    };
    /**
     * Course type 2 on phones, which adds next activities before messages.
     */
    private int[] tabIconsUserTwo = {
            R.drawable.home_full,
            R.drawable.mysmart_full,
            R.drawable.nestactivities_full,
            R.drawable.messages_full
    };
    /**
     * Other course types on tablets: only home and messages.
     */
    private int[] tabIconsOtherTablet = {
            R.drawable.home_full,
            R.drawable.messages_full
    };
    /**
     * For durations other than 1 and 2, setupTabs uses tabIconsOtherTablet on tablets and this
     * array on phones. The 2 and 3 entries match the 2 tablet pages and 3 phone pages.
     */
    private int[] tabIconsOther = {
            R.drawable.home_full,
            R.drawable.nestactivities_full,
            R.drawable.messages_full
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Matches the first tab, which setupTabs draws at full alpha, and its
        // viewPager.setCurrentItem(0).
        selectedTab = 0; // Home is default tab

        session = ((App) getActivity().getApplication()).getSession();

        // Shown only while the year data for course type 2 loads.
        loadingDialog = new LoadingDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_main, container, false);
        tabLayout = (TabLayout) root.findViewById(R.id.tabHome);
        viewPager = (CustomViewPager) root.findViewById(R.id.flContentHome);

        // The listener waits for the first layout with a non-zero height, then removes itself, so
        // the value is stored once. TAB_BAR_HEIGHT receives the tab bar height in pixels.
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = tabLayout.getHeight();
                if (height > 0) {
                    tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    AppConstants.TAB_BAR_HEIGHT = height;
                }
            }
        });

        if (AppUtils2.isTablet(getActivity())) {
            // On large tablets the bar takes a thirteenth of the real screen height, so 1300 px
            // gives 100 px, and swiping between pages is turned off.
            tabLayout.getLayoutParams().height = AppUtils.getRealScreenHeight(getActivity()) / 13;
            viewPager.setPagingEnabled(false);
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else if (AppUtils2.isTablet7(getActivity())) {
            // On seven-inch tablets the share is a seventeenth, so 1700 px gives 100 px, and
            // paging stays enabled.
            tabLayout.getLayoutParams().height = AppUtils.getRealScreenHeight(getActivity()) / 17;
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        // Type 2 cannot build tabs yet because its first two pages need teenData. The task is
        // started with the user's code number and prefix, and the loading dialog stays up until
        // the broadcast arrives.
        if (session.getCourseType() == 2) {
            YearTask yearTask = new YearTask(getActivity(), Integer.toString(session.getCodeNumber()), session.getCodePrefix());
            yearTask.execute();

            loadingDialog.show();
        } else setupTabs();

        // receiver for badge updates and year data
        tabReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(AppConstants.ACTION_NOT_EXTRA)) {
                    // A missing count becomes 0, which is passed to the badge like any other
                    // number.
                    int count = intent.getIntExtra(AppConstants.EXTRA_NOT_MSG, 0);
                    updateBadge(count);
                } else if (intent.getAction().equals("it.talrilin.app.ACTION_YEAR")) {
                    // A missing key yields -1, which, like any value other than 1, closes the
                    // loading dialog, shows the error and leaves the tabs unbuilt.
                    int result = intent.getIntExtra(AppConstants.RESPONSE_KEY, -1);
                    if (result == 1) {
                        teenData = (Quiz) intent.getSerializableExtra("teen_data");
                        // teenData is assigned first because buildPages, called from setupTabs,
                        // reads it.
                        setupTabs();
                        loadingDialog.dismiss();
                    } else {
                        loadingDialog.dismiss();
                        AppUtils.showErrorDialog(getActivity(), getString(R.string.error_try_again));
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(AppConstants.ACTION_NOT_EXTRA);
        filter.addAction("it.talrilin.app.ACTION_YEAR");
        // Registration happens here and unregistration in onDestroyView, so the year result of the
        // task started above is handled even if it arrives while the fragment is paused.
        getActivity().registerReceiver(tabReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the single registration made in onCreateView, so each new view registers once
        // without stacking receivers.
        getActivity().unregisterReceiver(tabReceiver);
    }

    // Builds the pages and sets up the custom tab views
    private void setupTabs() {
        buildPages();

        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 keeps up to four pages on each side of the current one alive. With at most
        // five pages, every page stays created.
        viewPager.setOffscreenPageLimit(4);
        //This method is used to link the viewpager to the tab
        //Because we are already adding the tabs into the pager
        tabLayout.setupWithViewPager(viewPager);
        // Gravity and mode are set again after linking. This overrides the centered gravity that
        // onCreateView chose for large tablets.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // Used only on large tablets, where each tab view is a sixth of the real screen width, so
        // 1200 px gives 200 px.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                AppUtils.getRealScreenWidth(getActivity()) / 6, ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // getTabCount equals the number of pages from buildPages. Index i reads the icon array for
        // the same course type and device, so each array's length must equal that page count.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            RelativeLayout tabView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.tab_custom_home, null);
            if (AppUtils2.isTablet(getActivity())) tabView.setLayoutParams(param);

            ImageView image = (ImageView) tabView.findViewById(R.id.iconTab);
            NotificationBadge badge = (NotificationBadge) tabView.findViewById(R.id.badge);

            if (session.getCourseType() == 1) {
                if (isTablet) image.setImageResource(tabIconsTablet[i]);
                else image.setImageResource(tabIconsAll[i]);
            } else if (session.getCourseType() == 2) {
                if (isTablet) image.setImageResource(tabIconsUserTwoTablet[i]);
                else image.setImageResource(tabIconsUserTwo[i]);
            } else {
                if (isTablet) image.setImageResource(tabIconsOtherTablet[i]);
                else image.setImageResource(tabIconsOther[i]);
            }

            // The first tab starts at full alpha and the rest at half, matching selectedTab 0 and
            // setCurrentItem(0).
            if (i != 0) {
                image.setAlpha(0.5f);
                badge.setAlpha(0.5f);
            } else {
                image.setAlpha(1.0f);
                badge.setAlpha(1.0f);
            }

            tabLayout.getTabAt(i).setCustomView(tabView);
        }

        // Selection drives all later dimming. The newly selected tab goes to full alpha and
        // records its position, and the old one drops to half. Both tabs have their badges
        // cleared.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabAlpha(tab, 0.5f);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabAlpha(tab, 1.0f);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        viewPager.setCurrentItem(0);
    }

    /**
     * Page order here fixes tab positions. Type 1 adds home, details, next activities on phones
     * only, focus and messages. Other types get a home page chosen by type, a details page only
     * for type 2, next activities on phones, and messages last. Type 3 on a phone therefore gets
     * three pages: home, next activities and messages. Each call replaces pagerAdapter.
     */
    public void buildPages() {
        pagerAdapter = new PagerAdapter(getChildFragmentManager());

        if (session.getCourseType() == 1) {
            pagerAdapter.addFragment(new app.fragments.HomeFragment(), getString(R.string.homeTitle));
            pagerAdapter.addFragment(new SmartDetailsFragment(), getString(R.string.mySmartdetailTitle));
            if (!isTablet) pagerAdapter.addFragment(new NextActivitiesFragment(), getString(R.string.nextActivitiesTitle));
            pagerAdapter.addFragment(new FocusFragment(), getString(R.string.focus));
            pagerAdapter.addFragment(new MessagesFragment(), getString(R.string.messagesTitle));
        } else {
            if (session.getCourseType() == 2) {
                pagerAdapter.addFragment(TeenHomeFragment.newInstance(teenData.getTitle()), getString(R.string.homeTitle));
            } else if (session.getCourseType() == 3) {
                pagerAdapter.addFragment(new MasterclassHomeFragment(), getString(R.string.homeTitle));
            } else pagerAdapter.addFragment(new app.fragments.HomeFragment(), getString(R.string.homeTitle));

            if (session.getCourseType() == 2) {
                pagerAdapter.addFragment(TeenSmartDetailsFragment.newInstance(teenData), getString(R.string.mySmartdetailTitle));
            } else if (session.getCourseType() == 1) {
                pagerAdapter.addFragment(new SmartDetailsFragment(), getString(R.string.mySmartdetailTitle));
            }
            if (!isTablet) pagerAdapter.addFragment(new NextActivitiesFragment(), getString(R.string.nextActivitiesTitle));
            pagerAdapter.addFragment(new MessagesFragment(), getString(R.string.messagesTitle));
        }
    }

    /**
     * Finds the messages tab as the last page for the course type and device: type 1 on a phone
     * has five pages, so index 4. It then sets the count, reloads the tab's icon and sets alpha
     * from selectedTab, so a dimmed tab stays dimmed. It needs the tabs that setupTabs builds.
     */
    private void updateBadge(int count) {
        int messagesIndex;
        if (session.getCourseType() == 1) {
            if (AppUtils2.isTablet(getActivity())) messagesIndex = 3;
            else messagesIndex = 4;
        } else if (session.getCourseType() == 2) {
            if (AppUtils2.isTablet(getActivity())) messagesIndex = 2;
            else messagesIndex = 3;
        } else {
            if (AppUtils2.isTablet(getActivity())) messagesIndex = 1;
            else messagesIndex = 2;
        }

        RelativeLayout tabView = (RelativeLayout) tabLayout.getTabAt(messagesIndex).getCustomView();
        ImageView image = (ImageView) tabView.findViewById(R.id.iconTab);
        NotificationBadge badge = (NotificationBadge) tabView.findViewById(R.id.badge);
        badge.setNumber(count);

        if (session.getCourseType() == 1) {
            if (isTablet) image.setImageResource(tabIconsTablet[messagesIndex]);
            else image.setImageResource(tabIconsAll[messagesIndex]);
        } else if (session.getCourseType() == 2) {
            if (isTablet) image.setImageResource(tabIconsUserTwoTablet[messagesIndex]);
            else image.setImageResource(tabIconsUserTwo[messagesIndex]);
        } else {
            if (isTablet) image.setImageResource(tabIconsOtherTablet[messagesIndex]);
            else image.setImageResource(tabIconsOther[messagesIndex]);
        }

        if (selectedTab != messagesIndex) {
            image.setAlpha(0.5f);
            badge.setAlpha(0.5f);
        } else {
            image.setAlpha(1.0f);
            badge.setAlpha(1.0f);
        }
    }

    /**
     * Full alpha marks the tab as selected; any other value only dims it. Because the badge is
     * cleared on both selection and deselection, a tab loses its count as soon as the user enters
     * or leaves it.
     */
    private void updateTabAlpha(TabLayout.Tab tab, float alpha) {
        if (alpha == 1.0f) selectedTab = tab.getPosition();

        RelativeLayout tabView = (RelativeLayout) tab.getCustomView();
        ImageView image = (ImageView) tabView.findViewById(R.id.iconTab);
        NotificationBadge badge = (NotificationBadge) tabView.findViewById(R.id.badge);

        image.setAlpha(alpha);
        badge.setAlpha(alpha);
        badge.clear();
    }
}
