/*
 * Shows Exercise items as activity cards, with an icon chosen from the explanation value, several
 * text fields, a room line and an optional button that opens the item's source in an embedded
 * Drive viewer. onCreateViewHolder inflates row_focus once per recycled row, and onBindViewHolder
 * fills it each time a position comes into view. Because holders are reused, a bind has to set or
 * reset every field it changes, as the manual button branches do.
 */
package app.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Exercise;
import it.talrilin.app.common.App;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.R;

import java.util.ArrayList;

public class FocusAdapter extends RecyclerView.Adapter<FocusAdapter.FocusViewHolder> {

    private Activity activity;
    private ArrayList<Exercise> items;

    public FocusAdapter(Activity activity, ArrayList<Exercise> items) {
        this.activity = activity;
        this.items = items;
        ((App) activity.getApplicationContext()).getSession();
    }


    @Override
    public void onBindViewHolder(@NonNull FocusViewHolder holder, int position) {
        final Exercise item = items.get(position);

        // The explanation is matched exactly and case-sensitively: "LESSON" also makes the room
        // layout visible, "FOCUS" gets its own icon, and any other value, such as "lesson", falls
        // to the nested activities icon.
        if (item.getExplanation().equals("LESSON")) {
            holder.roomLayout.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.lesson_full);
        } else if (item.getExplanation().equals("FOCUS")) {
            holder.icon.setImageResource(R.drawable.focus_full);
        } else {
            holder.icon.setImageResource(R.drawable.nestactivities_full);
        }

        // The raw explanation string doubles as the label shown in the type field.
        holder.type.setText(item.getExplanation());
        holder.lesson.setText(item.getAudio());
        holder.activityText.setText(item.getAnswer());
        // Hint and image values share one line, joined by eight spaces; for example "Mon" and
        // "10:00" show as "Mon        10:00".
        holder.activityDate.setText(item.getHint() + "        " + item.getImage());
        // A missing tip, an empty one, or the literal text "NULL" in any letter case all show the
        // nd string; any other value is shown as it is.
        if (item.getTip() == null) {
            holder.room.setText(R.string.nd);
        } else if (item.getTip().isEmpty()) {
            holder.room.setText(R.string.nd);
        } else if (item.getTip().equalsIgnoreCase("NULL")) {
            holder.room.setText(R.string.nd);
        } else {
            holder.room.setText(item.getTip());
        }

        // The button appears whenever the source is not null; an empty string still counts as a
        // source here.
        if(item.getSource() != null){
            holder.manualButton.setVisibility(View.VISIBLE);
            holder.manualButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The source is appended as the url parameter of the Google Drive viewer,
                    // encoded so that its own query stays part of it.
                    AppUtils2.openWebview(activity,
                            "https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(item.getSource(), ":/"), true);
                }
            });
        }else{
            // Both visibility and listener are cleared because the holder may come from a row
            // whose item had a source.
            holder.manualButton.setVisibility(View.GONE);
            holder.manualButton.setOnClickListener(null);
        }


    }

    @Override
    public FocusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout view you have created for the list rows here
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_focus, parent, false);
        return new FocusViewHolder(view);
    }

    // return the number of the items in the list
    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class FocusViewHolder extends RecyclerView.ViewHolder {
        LinearLayout roomLayout;
        ImageView icon;
        TextView room, lesson, activityDate, activityText, type;
        Button manualButton;
        TextView overbookingLabel;

        /**
         * No bind ever touches the overbooking label, so hiding it here keeps it hidden for the
         * whole life of the holder.
         */
        public FocusViewHolder(View view) {
            super(view);
            roomLayout = view.findViewById(R.id.LinearLayoutRoom);
            LinearLayout buttonLayout = view.findViewById(R.id.buttons);
            icon = view.findViewById(R.id.imageViewActivityIcon);
            room = view.findViewById(R.id.textViewRoom);
            lesson = view.findViewById(R.id.textViewLesson);
            activityDate = view.findViewById(R.id.textViewActivityDate);
            activityText = view.findViewById(R.id.textViewTextActivity);
            type =  view.findViewById(R.id.textViewType);
            manualButton = view.findViewById(R.id.buttonViewManual);
            overbookingLabel = view.findViewById(R.id.textViewOverbookingActivity);

            //Nasconde il tag "Prenotata"
            overbookingLabel.setVisibility(View.GONE);
        }
    }
}
