/*
 * Binds each PushNotification to a row showing its reformatted date, description and type.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.PushNotification;

import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.R;

import java.util.ArrayList;

/**
 * Read-only list of PushNotification rows. The Activity argument is not stored. The list is held by
 * reference, so callers that change it must notify the adapter themselves.
 */
public class NotificationHistoryAdapter extends RecyclerView.Adapter<NotificationHistoryAdapter.NotificationHolder> {

    private ArrayList<PushNotification> notifications;

    public NotificationHistoryAdapter(Activity activity, ArrayList<PushNotification> notifications) {
        this.notifications = notifications;
    }

    @Override
    public void onBindViewHolder(@NonNull final NotificationHistoryAdapter.NotificationHolder holder, int position) {
        PushNotification notification = notifications.get(position);
        // The raw date goes through AppUtils2.reformatTimestamp before display, and that method
        // decides the output format.
        holder.dateText.setText(AppUtils2.reformatTimestamp(notification.getDate()));
        holder.descText.setText(notification.getDesc());
        holder.typeText.setText(notification.getType());

    }

    @NonNull
    @Override
    public NotificationHistoryAdapter.NotificationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification, parent, false);
        return new NotificationHistoryAdapter.NotificationHolder(view);
    }

    @Override
    public int getItemCount() {
        // One row per notification. The list must be non-null.
        return notifications.size();
    }

    /**
     * Caches the row's three text views, looked up once when the row is inflated.
     */
    public static class NotificationHolder extends RecyclerView.ViewHolder {

        TextView dateText, descText, typeText;

        public NotificationHolder(@NonNull View itemView) {
            super(itemView);

            this.dateText = (TextView) itemView.findViewById(R.id.row_notification_txt_date);
            this.descText = (TextView) itemView.findViewById(R.id.row_notification_txt_desc);
            this.typeText = (TextView) itemView.findViewById(R.id.row_notification_txt_type);

        }
    }
}
