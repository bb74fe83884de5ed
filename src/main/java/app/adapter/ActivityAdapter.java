/*
 * Binds a list of Exercise entries to RecyclerView rows, one row_activity layout per entry.
 * onCreateViewHolder inflates a row, and its holder sizes the three buttons once. onBindViewHolder
 * then fills the texts, icon, visibilities and click handlers from the entry at that position.
 * Delete taps go back to the NextActivitiesFragment through confirmUnbook, and manual taps open
 * the entry's source in a web view.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.fragments.NextActivitiesFragment;
import app.model.Exercise;
import it.talrilin.app.R;
import it.talrilin.app.common.App;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;

import java.util.ArrayList;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ActivityViewHolder> {

	private ArrayList<Exercise> activities;
	private Activity activity;
	/**
	 * Receives confirmUnbook when a row's delete button is tapped, so it must be set whenever a
	 * completed entry can be bound and tapped.
	 */
	private NextActivitiesFragment listener;

	public ActivityAdapter(Activity activity, NextActivitiesFragment list, ArrayList<Exercise> activities) {
		super();
		this.activity = activity;
		this.listener = list;
		this.activities = activities;
		((App) activity.getApplicationContext()).getSession();
	}

	@Override
	public void onBindViewHolder(ActivityViewHolder hold, int position) {

		final Exercise item = activities.get(position);

		// The explanation string picks the icon: "LESSON" also makes the room block visible,
		// "FOCUS" gets its own icon, and any other value gets the generic one. A null explanation
		// throws here.
		if (item.getExplanation().equals("LESSON")) {
			hold.roomLayout.setVisibility(View.VISIBLE);
			hold.icon.setImageResource(R.drawable.lesson_full);
		} else {
			if (item.getExplanation().equals("FOCUS")) {
				hold.icon.setImageResource(R.drawable.focus_full);
			} else {
				hold.icon.setImageResource(R.drawable.nestactivities_full);
			}
		}

		hold.typeText.setText(item.getExplanation());

		hold.lessonText.setText(item.getAudio());

		String text = item.getAnswer();
		hold.activityText.setText(text);

		// Hint and image share one line, joined by eight spaces; for example "Mon" and "10:00"
		// show as "Mon        10:00".
		String date = item.getHint() + "        " + item.getImage();
		hold.dateText.setText(date);

		// A null tip, an empty tip and the literal text "NULL" in any case (for example "null")
		// all show the R.string.nd text; any other value is shown as it is.
		if (item.getTip() == null) {
			hold.roomText.setText(R.string.nd);
		} else if (item.getTip().isEmpty()) {
			hold.roomText.setText(R.string.nd);
		} else if (item.getTip().equalsIgnoreCase("NULL")) {
			hold.roomText.setText(R.string.nd);
		} else {
			hold.roomText.setText(item.getTip());
		}

		// Rows are recycled, so each branch sets the button state both ways; otherwise a row that
		// once held a completed entry would keep its delete button.
		if (item.isCompleted()) {
			// The spacer shows only when both the delete and the manual buttons show.
			hold.buttonSpace.setVisibility(View.VISIBLE);
			hold.deleteButton.setVisibility(View.VISIBLE);
			// The listener captures this bind's item, so a tap unbooks the entry bound when the
			// listener was set.
			hold.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.confirmUnbook(item);
				}
			});
		} else {
			hold.buttonSpace.setVisibility(View.GONE);
			hold.deleteButton.setVisibility(View.GONE);
		}

		// A single-choice entry shows the overbooking text and moves the room block below it;
		// otherwise the text is hidden and the room block is anchored below the icon. The rule is
		// rewritten on every bind because recycled rows keep their layout params.
		if (item.isSingleChoice()) {
			hold.overbookingText.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hold.roomLayout.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, hold.overbookingText.getId());
		} else {
			hold.overbookingText.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hold.roomLayout.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, 0);
			params.addRule(RelativeLayout.BELOW, hold.icon.getId());
		}

		if (item.getSource() != null) {
			hold.manualButton.setVisibility(View.VISIBLE);
			hold.manualButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The source is passed to the embedded Google Docs viewer as its url
					// parameter, encoded so that its own query stays part of it.
					String path = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(item.getSource(), ":/");
					// Encoding leaves ':' and '/' as they are, so a source ending in "a.pdf?v=2"
					// goes into the path as "a.pdf%3Fv%3D2" and stays inside the one url
					// parameter.
					AppUtils2.openWebview(activity, path, true);
				}
			});
		} else {
			// Without a source, the manual button and the spacer are hidden and the old click
			// listener is dropped, so a recycled row cannot open a previous entry's document.
			hold.buttonSpace.setVisibility(View.GONE);
			hold.manualButton.setVisibility(View.GONE);
			hold.manualButton.setOnClickListener(null);
		}

		// Tinting runs on every bind: green for the confirm button's icons and red for the delete
		// button's.
		tintGreen(hold.confirmButton);
		tintRed(hold.deleteButton);
	}

	@Override
	public ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_activity, parent, false);
		return new ActivityViewHolder(activity, view);
	}

	/**
	 * Applies the colour with SRC_ATOP to each of the button's four compound drawable slots that
	 * is set, so the icon keeps its shape and only changes colour; empty slots are null and
	 * skipped.
	 */
	private void tintRed(Button button) {
		for (Drawable drawable : button.getCompoundDrawables()) {
			if (drawable != null) {
				drawable.setColorFilter(activity.getResources().getColor(R.color.EsaRed), PorterDuff.Mode.SRC_ATOP);
			}

		}
	}

	/**
	 * Works like tintRed, but with the greenDeep colour.
	 */
	private void tintGreen(Button button) {
		for (Drawable drawable : button.getCompoundDrawables()) {
			if (drawable != null) {
				drawable.setColorFilter(activity.getResources().getColor(R.color.greenDeep), PorterDuff.Mode.SRC_ATOP);
			}
		}
	}

	@Override
	public int getItemCount() {
		return activities.size();
	}

	/**
	 * Finds the row's views once per inflated row, so binds need no lookups.
	 */
	public static class ActivityViewHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView activityText;
		TextView roomText;
		TextView lessonText;
		TextView typeText;
		TextView dateText;
		TextView overbookingText;
		LinearLayout roomLayout;

		Button confirmButton;
		Button deleteButton;
		Button manualButton;

		Space buttonSpace;

		public ActivityViewHolder(Activity activity, View itemView) {
			super(itemView);
			roomLayout = (LinearLayout) itemView.findViewById(R.id.LinearLayoutRoom);
			LinearLayout buttonLayout = (LinearLayout) itemView.findViewById(R.id.buttons);
			icon = (ImageView) itemView.findViewById(R.id.imageViewActivityIcon);
			roomText = (TextView) itemView.findViewById(R.id.textViewRoom);
			lessonText = (TextView) itemView.findViewById(R.id.textViewLesson);
			dateText = (TextView) itemView.findViewById(R.id.textViewActivityDate);
			activityText = (TextView) itemView.findViewById(R.id.textViewTextActivity);
			typeText = (TextView) itemView.findViewById(R.id.textViewType);
			deleteButton = (Button) itemView.findViewById(R.id.buttonDeleteActivity);
			confirmButton = (Button) itemView.findViewById(R.id.buttonConfirmActivity);
			manualButton = (Button) itemView.findViewById(R.id.buttonViewManual);
			overbookingText = (TextView) itemView.findViewById(R.id.textViewOverbookingActivity);
			buttonSpace = (Space) itemView.findViewById(R.id.activity_space_buttons);

			int deviceWidth = AppUtils.getRealScreenWidth(activity);

			// Each of the three buttons gets the screen width divided by 2.4, cut to an int; a
			// 1080 px screen gives 450 px per button. This runs once when the holder is created,
			// not on each bind.
			int width = (int) (deviceWidth / 2.4);
			ViewGroup.LayoutParams params = confirmButton.getLayoutParams();
			params.width = width;

			params = deleteButton.getLayoutParams();
			params.width = width;

			params = manualButton.getLayoutParams();
			params.width = width;

		}
	}
}
