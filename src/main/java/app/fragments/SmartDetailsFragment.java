/*
 * Shows a tabbed pager of levels for the session user, loaded in two network steps while a looping
 * loader animation plays. onCreateView starts LevelRangeTask. rangeReceiver catches its broadcast,
 * stores the min, max and current level, keeps the first range entry as selectedLevel, writes its
 * id into the session and starts LevelTask. levelsReceiver then builds the pager and its custom
 * tabs through setupLevels, and swaps the loader for the details layout. Receivers live between
 * onResume and onPause, while dimTab and highlightTab restyle tabs as the selection moves.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;

import app.adapter.LevelsPagerAdapter;
import app.model.User;
import app.model.Chapter;
import app.model.Definition;
import app.network.LevelRangeTask;
import app.network.LevelTask;

import it.talrilin.app.R;
import it.talrilin.app.common.App;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.common.CustomViewPager;

import java.util.ArrayList;

public class SmartDetailsFragment extends Fragment {

	/**
	 * Set in onCreate and used as the Context for tasks, receivers and inflation.
	 */
	private Activity activity;
	private User session;
	private BroadcastReceiver rangeReceiver;
	private BroadcastReceiver levelsReceiver;
	/**
	 * Set by rangeReceiver. levelsReceiver builds tabs only once it is non-null.
	 */
	private Definition selectedLevel;
	/**
	 * Filled from the range broadcast, with -1 when an extra is missing. minLevel and maxLevel
	 * bound LevelTask, and actualLevel chooses the opening page and is passed to
	 * LevelsPagerAdapter.
	 */
	private int minLevel, maxLevel, actualLevel;
	private LevelsPagerAdapter levelsAdapter;
	private boolean isTablet;
	private LinearLayout detailsLayout;

	//Tabs
	private TabLayout tabLayout;
	private CustomViewPager viewPager;

	//Loader
	private LottieAnimationView loaderView;

	public SmartDetailsFragment() {
		// required null constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Retrieve required data
		activity = getActivity();
		// Read from a resource, whereas the tab sizing code asks AppUtils2.isTablet and isTablet7;
		// these are separate checks.
		isTablet = getResources().getBoolean(R.bool.isTablet);
		session = ((App) activity.getApplicationContext()).getSession();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		//Load the layout
		View v = inflater.inflate(R.layout.frag_my_smart_details, container, false);
		tabLayout = (TabLayout) v.findViewById(R.id.tabLevels);
		viewPager = (CustomViewPager) v.findViewById(R.id.flContentLvlPage);
		loaderView = (LottieAnimationView) v.findViewById(R.id.smart_details_loader_view);
		detailsLayout = (LinearLayout) v.findViewById(R.id.smart_details_layout);
		int height;
		// Height is two text lines plus spacing, truncated to int. With txt_xlarge 40px and
		// padding_small 8px: 40*2.5 + 2*8 = 116. With txt_mlarge 30px and padding_x_small 4px: 60
		// + 9.2 = 69.
		if (AppUtils2.isTablet(getActivity())) {
			tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
			height = (int) (getResources().getDimensionPixelSize(R.dimen.txt_xlarge) * 2.5 + 2 * getResources().getDimensionPixelSize(R.dimen.padding_small));
		} else if (AppUtils2.isTablet7(getActivity())) {
			height = (int) ((getResources().getDimensionPixelSize(R.dimen.txt_xlarge) * 2) + 2.3 * getResources().getDimensionPixelSize(R.dimen.txt_normal));
		} else {
			height = (int) ((getResources().getDimensionPixelSize(R.dimen.txt_mlarge) * 2) + 2.3 * getResources().getDimensionPixelSize(R.dimen.padding_x_small));
		}

		// The view is not laid out yet, so changing the height in place takes effect on its first
		// layout.
		tabLayout.getLayoutParams().height = height;

		(new LevelRangeTask(activity, session.getCodeNumber() + "", session.getCodePrefix())).execute();

		//Broadcast Receivers
		rangeReceiver = new BroadcastReceiver() {

			@SuppressWarnings("unchecked")
			public void onReceive(Context context, Intent intent) {

				// A missing RESPONSE_KEY defaults to 1 and is compared with NO_VALUE like a sent
				// value.
				int response = intent.getIntExtra(AppConstants.RESPONSE_KEY, 1);

				if (response != AppConstants.NO_VALUE) {

					ArrayList<Definition> rangeLevel = (ArrayList<Definition>) intent.getSerializableExtra(AppConstants.EXTRA_LEVEL_RANGE);
					// These are plain string keys, and -1 marks an extra that was not sent.
					minLevel = intent.getIntExtra("minLev", -1);
					maxLevel = intent.getIntExtra("maxLev", -1);
					actualLevel = intent.getIntExtra("actualLev", -1);

					// Only the first range entry is used. Its definition string must parse as an
					// int, or Integer.parseInt throws NumberFormatException. LevelTask starts only
					// after this step.
					if (rangeLevel.size() > 0) {
						selectedLevel = rangeLevel.get(0);
						session.setCurrentLevelId(Integer.parseInt(selectedLevel.getDefinition()));
						(new LevelTask(activity, session.getCodeNumber() + "", session.getCodePrefix(), minLevel, maxLevel)).execute();
					}
				}
			}
		};

		levelsReceiver = new BroadcastReceiver() {

			@SuppressWarnings("unchecked")
			public void onReceive(Context context, Intent intent) {

				int response = intent.getIntExtra(AppConstants.RESPONSE_KEY, 1);

				if (response != AppConstants.NO_VALUE) {

					ArrayList<Chapter> levels = (ArrayList<Chapter>) intent.getSerializableExtra(AppConstants.EXTRA_LEVELS);

					// Tabs are built only when the list is non-empty and a range was chosen.
					// Either way, the loader stops and the details appear below.
					if (levels.size() > 0) {
						if (selectedLevel != null) {
							setupLevels(selectedLevel, levels);
						}
					}

					detailsLayout.setVisibility(View.VISIBLE);
					loaderView.cancelAnimation();
					loaderView.setVisibility(View.GONE);
				}
			}
		};

		// Runs after the sizing branch, so where both checks hold, this CENTER gravity replaces
		// the FILL set earlier.
		if (isTablet) {
			tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
		}

		// onTabUnselected dims a tab and onTabSelected highlights it; the initial look is set in setupLevels.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				dimTab(tab);
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				highlightTab(tab);
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}

		});

		// The loader loops until the levels receiver hides it.
		loaderView.setAnimation("load_anim.json");
		// Looping keeps the loader moving through both network steps.
		loaderView.loop(true);
		loaderView.playAnimation();
		loaderView.setVisibility(View.VISIBLE);

		return v;
	}

	@Override
	public void onPause() {

		super.onPause();
		// Unregistered unconditionally, matching the unconditional registration in onResume.
		activity.unregisterReceiver(levelsReceiver);
		activity.unregisterReceiver(rangeReceiver);

	}

	@Override
	public void onResume() {

		super.onResume();
		// RECEIVER_NOT_EXPORTED limits both receivers to broadcasts from this app. Results
		// broadcast while the fragment is paused are not received.
		activity.registerReceiver(levelsReceiver, new IntentFilter(AppConstants.ACTION_LEVELS), Context.RECEIVER_NOT_EXPORTED);
		activity.registerReceiver(rangeReceiver, new IntentFilter(AppConstants.ACTION_LEVEL_RANGE), Context.RECEIVER_NOT_EXPORTED);

	}

	// Builds one tab per level and selects the current one
	private void setupLevels(Definition rangeLevel, ArrayList<Chapter> levels) {

		int minRange = Integer.parseInt(rangeLevel.getExample());
		int maxRange = Integer.parseInt(rangeLevel.getWord());
		// Index of the tab whose title equals the range's definition string, or 0. It decides
		// which tab starts with the highlighted look.
		int startingTabIndex = findLevelIndex(rangeLevel.getDefinition(), levels);

		// actualLevel is passed on so the adapter can use the user's current level for its pages.
		levelsAdapter = new LevelsPagerAdapter(getChildFragmentManager(), levels, actualLevel);
		viewPager.setAdapter(levelsAdapter);
		// Creates one tab per level page, so the tab indices below match the indices in levels.
		tabLayout.setupWithViewPager(viewPager);

		// Opens on the first page whose title, parsed as an int, equals actualLevel. With no
		// match, for example actualLevel -1, the pager stays on page 0.
		for (int i = 0; i < levels.size(); i++) {
			if (Integer.parseInt(levels.get(i).getTitle()) == actualLevel) {
				viewPager.setCurrentItem(i);
				break;
			}
		}

		for (int a = 0; a < tabLayout.getTabCount(); a++) {
			LayoutInflater inf = LayoutInflater.from(activity);
			@SuppressLint("InflateParams") RelativeLayout thisTab = (RelativeLayout) inf.inflate(R.layout.tab_custom_lvl, null);
			TextView tabNumber = (TextView) thisTab.findViewById(R.id.textViewNumber);
			TextView tabName = (TextView) thisTab.findViewById(R.id.textViewName);

			// Counts up to 9 get a leading zero, so 7 shows as "07" and 12 as "12".
			if (levels.get(a).getCount() <= 9) {
				tabNumber.setText("0" + levels.get(a).getCount());
			} else {
				tabNumber.setText("" + levels.get(a).getCount());
			}
			tabName.setText(levels.get(a).getSubtitle());
			// These are the same sizes and alphas that dimTab and highlightTab apply, set here
			// because the views are new; change all three together.
			if (a != startingTabIndex) {
				int lvlTextSize;
				if (AppUtils2.isTablet(getActivity())) {
					lvlTextSize = getResources().getDimensionPixelSize(R.dimen.txt_xlarge);
				} else if (AppUtils2.isTablet7(getActivity())) {
					lvlTextSize = getResources().getDimensionPixelSize(R.dimen.txt_xlarge);
				} else {
					lvlTextSize = getResources().getDimensionPixelSize(R.dimen.txt_large);
				}
				tabName.setAlpha(0.35f);
				tabNumber.setAlpha(0.35f);
				tabNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, lvlTextSize);
			} else {
				tabNumber.setAlpha(1.0f);
				tabName.setAlpha(1.0f);
				int lvlTextSize;
				if (AppUtils2.isTablet(getActivity())) {
					// With txt_xlarge 40px, the highlighted number is 56px (40*1.4). The phone
					// case with txt_mlarge 30px gives 33px.
					lvlTextSize = (int) (getResources().getDimensionPixelSize(R.dimen.txt_xlarge) * 1.4);
				} else if (AppUtils2.isTablet7(getActivity())) {
					lvlTextSize = (int) (getResources().getDimensionPixelSize(R.dimen.txt_xlarge) * 1.4);
				} else {
					lvlTextSize = (int) (getResources().getDimensionPixelSize(R.dimen.txt_mlarge) * 1.1);
				}
				tabNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, lvlTextSize);
				// Only the starting tab sets its name visible explicitly; the other tabs keep the
				// layout's default visibility.
				tabName.setVisibility(View.VISIBLE);
			}
			tabLayout.getTabAt(a).setCustomView(thisTab);
		}

	}

	/**
	 * Linear search for the first title equal to startingLevel. For titles "3","4","5" and "4" it
	 * returns 1, and with no match it returns 0, the same as a match at the first tab.
	 */
	private int findLevelIndex(String startingLevel, ArrayList<Chapter> levels) {
		int count = 0;
		for (Chapter l : levels) {
			if (l.getTitle().equals(startingLevel)) {
				return count;
			}
			++count;
		}
		return 0;
	}

	/**
	 * Skips tabs with no custom view or no number view. The number shrinks to the unselected size
	 * and both texts fade to 0.35 alpha.
	 */
	private void dimTab(final TabLayout.Tab tab) {

		RelativeLayout v = (RelativeLayout) tab.getCustomView();

		if (v != null) {
			TextView tabNumber = (TextView) v.findViewById(R.id.textViewNumber);
			if (tabNumber != null) {

				TextView tabName = (TextView) v.findViewById(R.id.textViewName);
				int lvlTextSize;
				if (AppUtils2.isTablet(getActivity())) {
					lvlTextSize = getResources().getDimensionPixelSize(R.dimen.txt_xlarge);
				} else if (AppUtils2.isTablet7(getActivity())) {
					lvlTextSize = getResources().getDimensionPixelSize(R.dimen.txt_xlarge);
				} else {
					lvlTextSize = getResources().getDimensionPixelSize(R.dimen.txt_large);
				}
				tabNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, lvlTextSize);
				tabNumber.setAlpha(0.35f);
				tabName.setAlpha(0.35f);
			}
		}
	}

	/**
	 * The mirror of dimTab: full alpha, and the number enlarged by 1.4 on both tablet checks or by
	 * 1.1 on phones.
	 */
	private void highlightTab(final TabLayout.Tab tab) {

		RelativeLayout v = (RelativeLayout) tab.getCustomView();

		if (v != null) {
			TextView tabNumber = (TextView) v.findViewById(R.id.textViewNumber);
			if (tabNumber != null) {
				TextView tabName = (TextView) v.findViewById(R.id.textViewName);
				tabNumber.setAlpha(1.0f);
				tabName.setAlpha(1.0f);
				int lvlTextSize;
				if (AppUtils2.isTablet(getActivity())) {
					lvlTextSize = (int) (getResources().getDimensionPixelSize(R.dimen.txt_xlarge) * 1.4);
				} else if (AppUtils2.isTablet7(getActivity())) {
					lvlTextSize = (int) (getResources().getDimensionPixelSize(R.dimen.txt_xlarge) * 1.4);
				} else {
					lvlTextSize = (int) (getResources().getDimensionPixelSize(R.dimen.txt_mlarge) * 1.1);
				}
				tabNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, lvlTextSize);
			}
		}
	}

}
