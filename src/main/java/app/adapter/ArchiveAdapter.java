/*
 * Shows a list of NotificationItem entries as plain archive rows inflated from row_archive. The
 * holder finds the date, title and description views once per row. onBindViewHolder copies the
 * three strings from the entry at that position. There is one view type and no click handling.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.NotificationItem;
import it.talrilin.app.R;
import it.talrilin.app.common.App;

import java.util.ArrayList;

public class ArchiveAdapter extends RecyclerView.Adapter<ArchiveAdapter.ArchiveViewHolder> {

	private ArrayList<NotificationItem> archives;
	private Activity activity;

	public ArchiveAdapter(Activity activity, ArrayList<NotificationItem> archives) {
		super();
		this.activity = activity;
		// The list is stored without copying, so changes made to it by the caller appear once the
		// adapter is notified.
		this.archives = archives;
		((App) activity.getApplicationContext()).getSession();
	}

	@Override
	public void onBindViewHolder(ArchiveViewHolder hold, int position) {

		final NotificationItem item = archives.get(position);

		hold.dateText.setText(item.getDate());
		hold.descriptionText.setText(item.getDescription());
		hold.titleText.setText(item.getTitle());

	}

	@Override
	public ArchiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_archive, parent, false);
		return new ArchiveViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return archives.size();
	}

	public static class ArchiveViewHolder extends RecyclerView.ViewHolder {
		TextView descriptionText;
		TextView titleText;
		TextView dateText;

		public ArchiveViewHolder(View itemView) {
			super(itemView);
			dateText = (TextView) itemView.findViewById(R.id.textViewArchiveDate);
			descriptionText = (TextView) itemView.findViewById(R.id.textViewTextArchive);
			titleText = (TextView) itemView.findViewById(R.id.textViewTitle);

		}
	}

}
