/*
 * Shows one Quiz as a pager of level tabs and styles the tab for the current level larger and
 * fully opaque. newInstance stores the Quiz in the arguments bundle, and onCreate reads it back.
 * onCreateView inflates the layout, sizes the tab strip for the device class and attaches a
 * selection listener, then calls setupTabs. setupTabs builds the adapter from the quiz questions,
 * moves to the current level and installs a custom view on each tab. After that, enlargeTab and
 * shrinkTab restyle tabs as the selection changes, using the same sizes and alpha values that
 * setupTabs applies at the start.
 */
package app.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;

import app.adapter.LevelPagerAdapter;
import app.model.Quiz;

import it.talrilin.app.R;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.common.CustomViewPager;

public class TeenSmartDetailsFragment extends Fragment {

    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    /**
     * Must be non-null before setupTabs runs, so the fragment has to be created through
     * newInstance; if it is built without arguments, this field stays null.
     */
    private Quiz teenData;
    private LevelPagerAdapter pagerAdapter;
    private Activity activity;
    private boolean isTablet;
    private LottieAnimationView loaderView;
    private LinearLayout detailsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            teenData = (Quiz) getArguments().getSerializable("teenData");
        }

        // Cached so that setupTabs can inflate each tab's custom view.
        activity = getActivity();
        // This comes from a resource flag and is separate from the AppUtils2.isTablet checks used
        // for sizing.
        isTablet = getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.frag_my_smart_details, container, false);

        tabLayout = rootview.findViewById(R.id.tabLevels);

        viewPager = rootview.findViewById(R.id.flContentLvlPage);
        loaderView = rootview.findViewById(R.id.smart_details_loader_view);
        detailsLayout = rootview.findViewById(R.id.smart_details_layout);

        // The tab strip height scales with the text size for each device class. For example, if
        // txt_xlarge were 30 px and padding_small 8 px, a tablet would get (int)(30 * 2.5 + 8 * 2)
        // = 91 px.
        int height = 0;

        if (AppUtils2.isTablet(getActivity())) {
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            height = (int) ((getResources().getDimensionPixelSize(R.dimen.txt_xlarge) * 2.5) + (getResources().getDimensionPixelSize(R.dimen.padding_small) * 2));
        } else {
            if (AppUtils2.isTablet7(getActivity())) {
                height = (int) ((getResources().getDimensionPixelSize(R.dimen.txt_xlarge) * 2) + (getResources().getDimensionPixelSize(R.dimen.txt_normal) * 2.3));
            }else{
                height = (int) ((getResources().getDimensionPixelSize(R.dimen.txt_mlarge) * 2) + (getResources().getDimensionPixelSize(R.dimen.padding_x_small) * 2.3));
            }
        }

        detailsLayout.setVisibility(View.VISIBLE);
        // The height is written straight into the existing layout params, before the first layout
        // pass.
        tabLayout.getLayoutParams().height = height;

        // When the resource flag is set, this runs after the FILL gravity from the branch above
        // and replaces it with centred tabs.
        if (isTablet)
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);


        // This is registered before setupTabs, so the selections that setupTabs makes also reach
        // this listener.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                enlargeTab(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                shrinkTab(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Runs synchronously, so the loader is hidden only after the adapter and the tab views are
        // in place.
        setupTabs();

        loaderView.setVisibility(View.GONE);

        return rootview;
    }

    /**
     * Stores the quiz under the same "teenData" key that onCreate reads, so the data is available
     * again when the fragment is recreated from its arguments.
     */
    public static TeenSmartDetailsFragment newInstance(Quiz teen) {
        TeenSmartDetailsFragment teensDetailFragment = new TeenSmartDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("teenData", teen);
        teensDetailFragment.setArguments(args);
        return teensDetailFragment;
    }


    private void setupTabs() {

        pagerAdapter = new LevelPagerAdapter(getChildFragmentManager(), teenData.getQuestions(), teenData.getTitle());


        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        // Quiz numbers are 1-based and pager pages are 0-based. For example, number 3 matches i =
        // 2 and opens the third page. If no page matches, the pager stays on its first page.
        for (int i = 0; i < teenData.getQuestions().size(); i++) {
            int position = i;
            position++;
            if (position == teenData.getNumber()) {
                viewPager.setCurrentItem(i);
                break;
            }
        }

        // The description string is parsed as a colour for both the strip and its indicator.
        // Color.parseColor throws IllegalArgumentException if the text is not a colour it
        // recognises.
        tabLayout.setBackgroundColor(Color.parseColor(teenData.getDescription()));
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(teenData.getDescription()));
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Each tab gets its own inflated view. Because no parent is given, the root's layout
            // attributes are not applied.
            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.tab_custom_lvl, null);

            TextView txt_number = relativeLayout.findViewById(R.id.textViewNumber);
            TextView txt_name = relativeLayout.findViewById(R.id.textViewName);

            // The question's answer text is split by AppUtils2 around a space: the part before it
            // goes in the number view, and the part after it goes in the name view.
            txt_number.setText(AppUtils2.getTextBeforeSpace(teenData.getQuestions().get(i).getAnswer()));
            txt_name.setText(AppUtils2.getTextAfterSpace(teenData.getQuestions().get(i).getAnswer()));

            // This uses the same 1-based mapping as the loop above. Every tab except the current
            // level is dimmed to 0.4 alpha and gets the smaller number size.
            if (i != teenData.getNumber() - 1) {

                int textSize = 0;
                if (AppUtils2.isTablet(getActivity())) {
                    textSize = getResources().getDimensionPixelSize(R.dimen.txt_xlarge);
                }else{
                    if (AppUtils2.isTablet7(getActivity())) {
                        textSize = getResources().getDimensionPixelSize(R.dimen.txt_xlarge);
                    }else {
                        textSize = getResources().getDimensionPixelSize(R.dimen.txt_large);
                    }
                }
                txt_name.setAlpha(0.4f);
                txt_number.setAlpha(0.4f);

                txt_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            } else {
                txt_number.setAlpha(1);
                txt_name.setAlpha(1);
                int textSize = 0;

                if (AppUtils2.isTablet(getActivity())) {
                    // The current level's number is enlarged and then truncated by the int cast.
                    // For example, if txt_mlarge were 20 px, a phone would get (int)(20 * 1.1) =
                    // 22 px.
                    textSize = (int) (getResources().getDimensionPixelSize(R.dimen.txt_xlarge) * 1.4);
                }else{
                    if (AppUtils2.isTablet7(getActivity())) {
                        textSize = (int) (getResources().getDimensionPixelSize(R.dimen.txt_xlarge) * 1.4);
                    }else {
                        textSize = (int) (getResources().getDimensionPixelSize(R.dimen.txt_mlarge) * 1.1);
                    }
                }

                txt_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                txt_name.setVisibility(View.VISIBLE);
                // select() runs before setCustomView below, so the listener finds no custom view
                // on this tab and does nothing. The styling set in this loop is therefore what
                // appears.
                tabLayout.getTabAt(i).select();
            }

            // Installed last, after styling, so later selection changes restyle this exact view.
            tabLayout.getTabAt(i).setCustomView(relativeLayout);
        }
    }

    private void enlargeTab(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        // Tabs without a custom view, such as those selected during setupTabs before their view
        // was set, are left alone.
        if (view != null) {
            RelativeLayout relativeLayout = (RelativeLayout) view;
            TextView txt_name = null;
            TextView txt_number = relativeLayout.findViewById(R.id.textViewNumber);

            // The name view is looked up only when the number view exists, because both come from
            // the same tab_custom_lvl layout.
            if (txt_number != null) {
                txt_name = relativeLayout.findViewById(R.id.textViewName);
                txt_number.setAlpha(1);
                txt_name.setAlpha(1);
                int textSize = 0;
                if (AppUtils2.isTablet(getActivity())) {
                    textSize = (int) (getResources().getDimensionPixelSize(R.dimen.txt_xlarge) * 1.4);
                }else {
                    if (AppUtils2.isTablet7(getActivity())) {
                        textSize = (int) (getResources().getDimensionPixelSize(R.dimen.txt_xlarge) * 1.4);
                    }else {
                        textSize = (int) (getResources().getDimensionPixelSize(R.dimen.txt_mlarge) * 1.1);
                    }
                }
                txt_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            }
        }
    }

    /**
     * Mirrors enlargeTab: it restores the unselected number size and 0.4 alpha from setupTabs, but
     * changes only the alpha of the name view.
     */
    private void shrinkTab(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        if (view != null) {
            RelativeLayout relativeLayout = (RelativeLayout) view;
            TextView txt_name = null;
            TextView txt_number = relativeLayout.findViewById(R.id.textViewNumber);


            if (txt_number != null) {
                txt_name = relativeLayout.findViewById(R.id.textViewName);
                int textSize = 0;

                if (AppUtils2.isTablet(getActivity())) {
                    textSize = getResources().getDimensionPixelSize(R.dimen.txt_xlarge);
                }else{
                    if (AppUtils2.isTablet7(getActivity())) {
                        textSize = getResources().getDimensionPixelSize(R.dimen.txt_xlarge);
                    }else{
                        textSize = getResources().getDimensionPixelSize(R.dimen.txt_large);
                    }
                }
                txt_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                txt_number.setAlpha((float) 0.4);
                txt_name.setAlpha((float) 0.4);
            }
        }
    }

}
