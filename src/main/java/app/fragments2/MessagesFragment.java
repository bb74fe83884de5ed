/*
 * Lists the user's messages with pull-to-refresh and reports the unread count to the rest of the
 * app. Each resume registers for ACTION_MESSAGES and starts a MessageListTask with the session
 * codes. Each reply broadcast replaces the messages field and shows either the list or the empty
 * view. It then broadcasts an ACTION_NOT_EXTRA intent carrying the unread count under
 * EXTRA_NOT_MSG. The receiver is registered only between onResume and onPause.
 */
package app.fragments2;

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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.MessageAdapter;
import app.model.User;
import app.model.Message;
import app.network.MessageListTask;

import it.talrilin.app.common.App;
import it.talrilin.app.common.AppConstants;
import it.talrilin.app.R;

import java.util.ArrayList;

public class MessagesFragment extends Fragment {

    private Activity activity;
    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private LinearLayout emptyView;

    /**
     * Starts empty and is replaced, not merged, by each reply broadcast. It becomes null when a
     * reply lacks the extra.
     */
    private ArrayList<Message> messages = new ArrayList<>();

    private MessageAdapter adapter;

    private SwipeRefreshLayout swipeLayout;

    private BroadcastReceiver messagesReceiver;
    private User session;

    public MessagesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();

        session = ((App) activity.getApplicationContext()).getSession();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_sub_messages, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycleViewMessages);

        emptyView = (LinearLayout) view.findViewById(R.id.ViewEmptyListMessages);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayoutMessages);

        layoutManager = new LinearLayoutManager(activity);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        session = ((App) activity.getApplicationContext()).getSession();

        messagesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                // The extra is cast without a check. A missing extra shows the empty view and
                // later reports an unread count of 0.
                messages = (ArrayList<Message>) i.getSerializableExtra(AppConstants.EXTRA_MESSAGE);
                if (messages != null) {
                    if (messages.isEmpty()) {
                        showEmptyView();
                    } else {
                        showMessages(messages);
                    }
                } else {
                    showEmptyView();
                }
                // Runs for every reply, including empty and missing lists. For example, five
                // messages with two unread send 2, and a null list sends 0.
                sendUnreadCount(messages);
            }
        };

        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.EsaBlue));
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessages();
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the registration in onResume, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        activity.unregisterReceiver(messagesReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before loadMessages so the reply to this load is caught.
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
        activity.registerReceiver(messagesReceiver, new IntentFilter(AppConstants.ACTION_MESSAGES), Context.RECEIVER_NOT_EXPORTED);
        loadMessages();
    }

    private void showMessages(ArrayList<Message> messages) {
        if (messages.size() == 0) {
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Each non-empty reply builds a new adapter and replaces the old one.
            adapter = new MessageAdapter(getActivity(), messages);
            recyclerView.setAdapter(adapter);
        }
        swipeLayout.setRefreshing(false);
    }

    /**
     * Counts the messages whose isRead() is false; a null list counts as 0 and is still broadcast.
     */
    private void sendUnreadCount(ArrayList<Message> messages) {
        int c = 0;
        if (messages != null) {
            for (Message m : messages) {
                if (!m.isRead()) {
                    c++;
                }
            }
        }
        Intent intent = new Intent(AppConstants.ACTION_NOT_EXTRA);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(activity.getPackageName());
        intent.putExtra(AppConstants.EXTRA_NOT_MSG, c);
        activity.sendBroadcast(intent);
    }

    private void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        swipeLayout.setRefreshing(false);
    }

    private void loadMessages() {
        // Uses the session read in onCreate and onCreateView; the result arrives only through
        // messagesReceiver.
        MessageListTask task = new MessageListTask(activity, session.getCodeNumber(), session.getCodePrefix());
        task.execute();
    }
}
