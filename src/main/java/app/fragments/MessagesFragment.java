/*
 * Shows the user's messages and archive in one of two arrangements, chosen by the isTablet boolean
 * resource. On phones it builds a two-page pager of child fragments with custom tab views, and
 * restyles each tab as the selection changes. On tablets it binds both lists in its own layout.
 * There, onResume registers three broadcast receivers and starts the message and archive network
 * tasks; the results come back as broadcasts, which the receivers turn into list or empty-state
 * views, and onPause unregisters them. The messages and session fields are shared by the
 * receivers, the refresh listener and the fetch methods.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import app.adapter.ArchiveAdapter;
import app.adapter.MessageAdapter;
import app.adapter.PagerAdapter;
import app.fragments2.ArchiveFragment;
import app.model.User;
import app.model.Message;
import app.model.NotificationItem;
import app.network.MessageListTask;
import app.network.MessagesFetchTask;

import it.talrilin.app.R;
import it.talrilin.app.common.App;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.common.CustomViewPager;

import java.util.ArrayList;

public class MessagesFragment extends Fragment {

	//Tabs
	private boolean isTablet;
	/**
	 * The tab and pager fields are set only on phones. On tablets they stay null, and setupTabs
	 * and styleTab are never reached.
	 */
	private TabLayout tabLayout;
	private CustomViewPager viewPager;
	private PagerAdapter tabPagerAdapter;

	//Messages
	private ArrayList<Message> messages = new ArrayList<Message>();
	private ArrayList<NotificationItem> archive = new ArrayList<>();
	/**
	 * Captured once in onCreate. It is used as the Context for receiver registration, network
	 * tasks, adapters and fonts.
	 */
	private Activity activity;
	private User session;
	private BroadcastReceiver messagesReceiver;
	private BroadcastReceiver archiveReceiver;
	/**
	 * The list, empty-state and refresh views below are bound only on tablets. Every path that
	 * touches them goes through an isTablet check or a tablet-only receiver.
	 */
	private RecyclerView messagesList, archiveList;
	private LinearLayout emptyMessagesView, emptyArchiveView;
	private MessageAdapter messagesAdapter;
	private ArchiveAdapter archiveAdapter;
	private LinearLayoutManager messagesLayoutManager, archiveLayoutManager;
	private SwipeRefreshLayout messagesRefresh, archiveRefresh;
	/**
	 * Reloads the archive whenever ACTION_ACT_READ_BANNER is broadcast.
	 */
	private BroadcastReceiver readBannerReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// Read once, so onCreateView, onPause and onResume all take the same branch for the
		// fragment's lifetime.
		isTablet = getResources().getBoolean(R.bool.isTablet);
		session = ((App) activity.getApplicationContext()).getSession();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// frag_messages must hold the views for the branch taken below, because findViewById
		// returns null for an id that is absent.
		View v = inflater.inflate(R.layout.frag_messages, container, false);

		if (!isTablet) {
			tabLayout = (TabLayout) v.findViewById(R.id.tabMessages);
			viewPager = (CustomViewPager) v.findViewById(R.id.flContentMessages);

			// setupTabs relies on tabLayout and viewPager being assigned first.
			setupTabs();

			// Highlight the selected tab, dim the other tabs
			tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabUnselected(TabLayout.Tab icon) {
					// Any alpha other than exactly 1 also switches the title to the light font
					// inside styleTab.
					styleTab(icon, 0.5f);
				}

				@Override
				public void onTabSelected(TabLayout.Tab icon) {
					styleTab(icon, 1f);
				}

				@Override
				public void onTabReselected(TabLayout.Tab arg) {
				}
			});

		} else {

			messagesList = (RecyclerView) v.findViewById(R.id.recycleViewMessages);
			emptyMessagesView = (LinearLayout) v.findViewById(R.id.ViewEmptyListMessages);
			messagesRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeLayoutMessages);

			archiveList = (RecyclerView) v.findViewById(R.id.recycleViewArchive);
			emptyArchiveView = (LinearLayout) v.findViewById(R.id.ViewEmptyListArchive);
			archiveRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeLayoutArchive);

			messagesLayoutManager = new LinearLayoutManager(activity);
			archiveLayoutManager = new LinearLayoutManager(activity);

			// Fixed size lets the RecyclerView skip re-measuring itself when the adapter contents
			// change.
			messagesList.setHasFixedSize(true);
			messagesList.setLayoutManager(messagesLayoutManager);

			archiveList.setHasFixedSize(true);
			archiveList.setLayoutManager(archiveLayoutManager);

			session = ((App) activity.getApplicationContext()).getSession();

			//Messages Broadcast Receiver
			messagesReceiver = new BroadcastReceiver() {

				public void onReceive(Context context, Intent intent) {
					// A missing RESPONSE_KEY defaults to 1 and is then compared with NO_VALUE like
					// any value that was sent.
					int response = intent.getIntExtra(AppConstants.RESPONSE_KEY, 1);
					if (response != AppConstants.NO_VALUE) {
						// The received list replaces the messages field, which refreshMessages
						// later redisplays.
						messages = (ArrayList<app.model.Message>) intent.getSerializableExtra(AppConstants.EXTRA_MESSAGE);
						if (messages != null) {
							// Null, empty and NO_VALUE replies all fall back to the empty view;
							// only a non-empty list is rendered.
							if (messages.isEmpty()) {
								showEmptyMessages();
							} else {
								showMessages(messages);
							}
						} else {
							showEmptyMessages();
						}
					} else {
						showEmptyMessages();
					}
				}
			};

			//Archive List Broadcast Receiver
			archiveReceiver = new BroadcastReceiver() {

				public void onReceive(Context context, Intent intent) {

					// No response code is checked here. A null extra leaves the archive views and
					// any running spinner as they were.
					ArrayList<NotificationItem> items = (ArrayList<NotificationItem>) intent.getSerializableExtra(AppConstants.EXTRA_ARCHIVE);

					if (items != null) {
						if (items.isEmpty()) {
							showEmptyArchive();
						} else {
							showArchive(items);
						}
					}
				}
			};

			messagesRefresh.setColorSchemeColors(getResources().getColor(R.color.EsaBlue));
			// Pulling the messages list re-renders the cached messages and does not start
			// MessageListTask. New data arrives only through fetchMessages in onResume.
			messagesRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					refreshMessages();
				}
			});

			readBannerReceiver = new BroadcastReceiver() {

                public void onReceive(Context context, Intent intent) {

                    fetchArchive();

                }
            };

			archiveRefresh.setColorSchemeColors(getResources().getColor(R.color.EsaBlue));
			// Here a pull does start a network fetch. The spinner stops when archiveReceiver
			// reaches showArchive or showEmptyArchive.
			archiveRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					fetchArchive();
				}
			});
		}

		return v;
	}

	@Override
	public void onPause() {

		super.onPause();

		// Registration happens only on tablets, so unregistering needs the same guard;
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		if (isTablet) {
			activity.unregisterReceiver(messagesReceiver);
			activity.unregisterReceiver(archiveReceiver);
			activity.unregisterReceiver(readBannerReceiver);
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		// Receivers are registered before the fetches so the result broadcasts have a listener.
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, and both lists are
		// fetched again on every resume.
		if (isTablet) {
			activity.registerReceiver(messagesReceiver, new IntentFilter(AppConstants.ACTION_MESSAGES), Context.RECEIVER_NOT_EXPORTED);
			activity.registerReceiver(archiveReceiver, new IntentFilter(AppConstants.ACTION_ARCHIVES), Context.RECEIVER_NOT_EXPORTED);
			activity.registerReceiver(readBannerReceiver, new IntentFilter(AppConstants.ACTION_ACT_READ_BANNER), Context.RECEIVER_NOT_EXPORTED);
			fetchMessages();
			fetchArchive();
		}

	}

	//Messages Tab Logic
	private void fetchMessages() {
		(new MessageListTask(activity, session.getCodeNumber(), session.getCodePrefix())).execute();
	}

	/**
	 * Only shows the empty view. When showMessages takes its empty branch, it hides the list
	 * before this call and stops the spinner after it.
	 */
	private void showEmptyMessages() {
		emptyMessagesView.setVisibility(View.VISIBLE);
	}

    /**
     * Reuses the last list from messagesReceiver and makes no network call.
     */
    private void refreshMessages() {
        showMessages(messages);
    }

	private void showMessages(ArrayList<Message> messages) {
		// An empty list hides the RecyclerView and shows the empty view instead.
		if (messages.size() == 0) {
			messagesList.setVisibility(View.GONE);
			showEmptyMessages();
		} else {
			//Aggiorna Menu se ci sono nuovi messaggi in arrivo:
			int conta = 0;
			// Counts unread messages. For example, three messages with one read give 2.
			for (Message m : messages) {
				if (!m.isRead())
					conta++;
			}

			Intent intent = new Intent(AppConstants.ACTION_NOT_EXTRA);
			// setPackage restricts the unread-count broadcast to this app's own receivers.
			intent.setPackage(activity.getPackageName());
			intent.putExtra(AppConstants.EXTRA_NOT_MSG, conta);
			activity.sendBroadcast(intent);

			emptyMessagesView.setVisibility(View.GONE);
			emptyArchiveView.setVisibility(View.GONE);
			messagesList.setVisibility(View.VISIBLE);

			// A fresh adapter replaces the previous one on each call rather than updating it.
			messagesAdapter = new MessageAdapter(getActivity(), messages);
			messagesList.setAdapter(messagesAdapter);
		}
		// Runs in both branches, ending any pull-to-refresh.
		messagesRefresh.setRefreshing(false);
	}

	//Archive List Logic
	private void fetchArchive() {
		(new MessagesFetchTask(activity, "" + session.getCodeNumber(), session.getCodePrefix())).execute();
	}

	private void showEmptyArchive() {
		emptyArchiveView.setVisibility(View.VISIBLE);
		// An empty reply to a pull-to-refresh ends it here, as showArchive does for a list.
		archiveRefresh.setRefreshing(false);
	}

	/**
	 * A non-empty list hides the empty view and installs a new ArchiveAdapter.
	 */
	private void showArchive(ArrayList<NotificationItem> items) {
		if (items.size() == 0) {
			archiveList.setVisibility(View.GONE);
			showEmptyArchive();
		} else {
			emptyArchiveView.setVisibility(View.GONE);
			archiveAdapter = new ArchiveAdapter(activity, items);
			archiveList.setAdapter(archiveAdapter);
		}
		archiveRefresh.setRefreshing(false);
	}

	/**
	 * Expects the custom view to be the LinearLayout inflated in setupTabs; tabs without one, or
	 * without textViewMessageSec, are skipped. Alpha exactly 1 picks the bold font, and any other
	 * value the light one.
	 */
	private void styleTab(final TabLayout.Tab tab, float alpha) {

		LinearLayout v = (LinearLayout) tab.getCustomView();

		if (v != null) {
			TextView title = (TextView) v.findViewById(R.id.textViewMessageSec);
			if (title != null) {
				if (alpha == 1)
					title.setTypeface(ResourcesCompat.getFont(activity, R.font.roboto_bold));
				else
					title.setTypeface(ResourcesCompat.getFont(activity, R.font.roboto_light));
				title.setAlpha(alpha);
			}
		}
	}

	private void setupTabs() {

		// The child fragment manager is used because the pages are fragments nested inside this
		// one.
		tabPagerAdapter = new PagerAdapter(getChildFragmentManager());
		// Insertion order fixes tab order: index 0 is the messages page and index 1 the archive.
		tabPagerAdapter.addFragment(new app.fragments2.MessagesFragment(), getString(R.string.messagesTitle).toUpperCase());
		tabPagerAdapter.addFragment(new ArchiveFragment(), getString(R.string.archive).toUpperCase());
		viewPager.setAdapter(tabPagerAdapter);
		// With only two pages, a limit of 2 keeps both alive while switching.
		viewPager.setOffscreenPageLimit(2);

		// setupWithViewPager creates one tab per adapter page, so the loop below sees two tabs.
		tabLayout.setupWithViewPager(viewPager);

		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			LayoutInflater inflater = LayoutInflater.from(activity);

			// Inflated without a parent because TabLayout attaches it as the tab's custom view.
			@SuppressLint("InflateParams") LinearLayout tab = (LinearLayout) inflater.inflate(R.layout.tab_custom_messages, null);
			TextView title = (TextView) tab.findViewById(R.id.textViewMessageSec);

			// Index 0 gets the messages title and every later index the archive title, matching
			// the pager order.
			if (i == 0) {
				title.setText(getString(R.string.messagesTitle).toUpperCase());
			} else {
				title.setText(getString(R.string.archive).toUpperCase());
			}
			tabLayout.getTabAt(i).setCustomView(tab);
		}

		// The selection listener is added only after setupTabs returns, so the starting look is
		// applied by hand: page 0 bright and bold, page 1 dimmed.
		viewPager.setCurrentItem(0);
		styleTab(tabLayout.getTabAt(0), 1f);
		styleTab(tabLayout.getTabAt(1), 0.5f);
	}
}
