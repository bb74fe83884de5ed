/*
 * Shows one row per Message with its date, plain-text body and sender, and dims rows that are
 * already read. onBindViewHolder reads the message at the bound position, sets opacity and font
 * from its read flag, and wires the see-more button. That button starts either the tablet or the
 * phone message screen, passing the message as an intent extra. The only state kept is the
 * activity and the list from the constructor.
 */
package app.adapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Message;

import it.talrilin.app.Activities.Act_message;
import it.talrilin.app.Activities_Tablet.Act_messageTablet;
import it.talrilin.app.common.App;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.R;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {

    /**
     * Held by reference. Callers that change it must notify the adapter.
     */
    private ArrayList<Message> messages;
    private FragmentActivity activity;

    public MessageAdapter(FragmentActivity activity, ArrayList<Message> messages) {
        this.activity = activity;
        this.messages = messages;
        ((App) activity.getApplicationContext()).getSession();
    }

    @Override
    public void onBindViewHolder(@NonNull final MessageHolder holder, int position) {
        // Declared final so the click listener captures this row's message rather than one from a
        // later binding.
        final Message message = messages.get(position);
        holder.dateText.setText(message.getDate());
        // Converting the parsed HTML to a string drops its styling, so "<b>Hi</b>" shows as plain
        // Hi.
        holder.messageText.setText(AppUtils.fromHtml(message.getMessage()).toString());
        holder.senderText.setText(message.getSender());

        // Both branches set all four alphas and the typeface, so a recycled read row does not
        // carry its dim look into an unread one. Read rows use 0.3 and the thin font, and unread
        // rows use 1 and the bold font.
        if (message.isRead()) {
            holder.messageText.setAlpha(0.3f);
            holder.senderText.setAlpha(0.3f);
            holder.dateText.setAlpha(0.3f);
            holder.iconView.setAlpha(0.3f);
            Typeface typeface = ResourcesCompat.getFont(activity, R.font.roboto_thin);
            holder.messageText.setTypeface(typeface);
        } else {
            holder.messageText.setAlpha(1f);
            holder.senderText.setAlpha(1f);
            holder.dateText.setAlpha(1f);
            holder.iconView.setAlpha(1f);
            Typeface typeface = ResourcesCompat.getFont(activity, R.font.roboto_bold);
            holder.messageText.setTypeface(typeface);
        }


        holder.seeMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The device check picks the screen to start. Both receive the message under the
                // key "message", so Message must be a type putExtra accepts, such as Parcelable or
                // Serializable.
                if (AppUtils2.isTablet(activity)) {
                    Intent intent2 = new Intent(activity, Act_messageTablet.class);
                    intent2.putExtra("message", message);
                    activity.startActivity(intent2);
                } else {
                    Intent intent2 = new Intent(activity, Act_message.class);
                    intent2.putExtra("message", message);
                    activity.startActivity(intent2);
                }
                // Called right after startActivity, so the new screen slides up while the current
                // one stays in place.
                activity.overridePendingTransition(R.anim.slide_in_up, R.anim.do_not_move);

            }
        });
    }


    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message, parent, false);
        return new MessageHolder(view);
    }

    @Override
    public int getItemCount() {
        // One row per message.
        return messages.size();
    }

    /**
     * Caches the row's views, looked up once per inflated row.
     */
    public static class MessageHolder extends RecyclerView.ViewHolder {

        TextView dateText, messageText, senderText;
        Button seeMoreButton;
        ImageView iconView;


        public MessageHolder(@NonNull View itemView) {
            super(itemView);

            this.dateText = (TextView) itemView.findViewById(R.id.textViewMessageDate);
            this.messageText = (TextView) itemView.findViewById(R.id.textViewTextMessage);
            this.senderText = (TextView) itemView.findViewById(R.id.textViewSender);
            this.seeMoreButton = (Button) itemView.findViewById(R.id.buttonSeeMore);
            this.iconView = (ImageView) itemView.findViewById(R.id.imageViewMessageIcon);

        }
    }
}
