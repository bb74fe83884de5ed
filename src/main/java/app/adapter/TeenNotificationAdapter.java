/*
 * Shows notification cards in three layouts chosen by each item's type, with no header row, so
 * adapter position and list index are the same. Each bind fills the card's date and description,
 * plus a title for types 1 and 2. Type 1 images load through Picasso with a blur, the other types
 * through Glide. The close icon is wired to the TeenHomeFragment listener and the card to a popup
 * shown through the activity's fragment manager. Card sizes come from the screen width, with
 * separate tablet and phone rules, and removeItem updates the list and the RecyclerView together.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.dialog.BannerPopUpFragment;
import app.fragments.TeenHomeFragment;
import app.model.NotificationItem;
import it.talrilin.app.common.App;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.BlurTransformation;
import it.talrilin.app.R;

import java.util.ArrayList;

public class TeenNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Held by reference, so the caller's list and this adapter change together.
     */
    private ArrayList<NotificationItem> notifications;

    private Activity activity;
    private TeenHomeFragment listener;
    private FragmentManager fragmentManager;
    private boolean isTablet;

    public TeenNotificationAdapter(Activity context, ArrayList<NotificationItem> notifications, TeenHomeFragment listener) {
        this.activity = context;
        this.notifications = notifications;
        this.listener = listener;
        ((App) context.getApplicationContext()).getSession();
        // The activity must be a FragmentActivity or this cast throws ClassCastException; its
        // support fragment manager shows the banner popups.
        fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();

        this.isTablet = context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Holder for type 1 cards; on phones its black overlay is sized along with the image.
     */
    public static class NotificationOneHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView description;
        TextView date;
        ImageView image;
        ImageView closeButton;
        CardView banner;
        View blackOverlay;

        public NotificationOneHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.textViewDateN1);
            description = (TextView) itemView.findViewById(R.id.textViewDescriptionN1);
            title = (TextView) itemView.findViewById(R.id.textViewTitlleN1);
            closeButton = (ImageView) itemView.findViewById(R.id.ImageViewCloseN1);
            image = (ImageView) itemView.findViewById(R.id.imageViewN1);
            banner = (CardView) itemView.findViewById(R.id.cardBannerN1);
            blackOverlay = itemView.findViewById(R.id.imageViewN1Black);
        }

    }

    public static class NotificationTwoHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView description;
        TextView date;
        ImageView image;
        ImageView closeButton;
        CardView banner;

        public NotificationTwoHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.textViewDateN2);
            description = (TextView) itemView.findViewById(R.id.textViewDescriptionN2);
            title = (TextView) itemView.findViewById(R.id.textViewTitlleN2);
            closeButton = (ImageView) itemView.findViewById(R.id.ImageViewCloseN2);
            image = (ImageView) itemView.findViewById(R.id.imageViewN2);
            banner = (CardView) itemView.findViewById(R.id.cardBannerN2);
        }
    }

    /**
     * Holder for every type other than 1 and 2; its layout has no title, so binding sets only date
     * and description.
     */
    public static class NotificationThreeHolder extends RecyclerView.ViewHolder {
        TextView description;
        TextView date;
        ImageView image;
        ImageView closeButton;
        CardView banner;

        public NotificationThreeHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.textViewDateN3);
            description = (TextView) itemView.findViewById(R.id.textViewDescriptionN3);
            closeButton = (ImageView) itemView.findViewById(R.id.ImageViewCloseN3);
            image = (ImageView) itemView.findViewById(R.id.imageViewN3);
            banner = (CardView) itemView.findViewById(R.id.cardBannerN3);


        }
    }

    /**
     * position is both the adapter position and the list index; ArrayList.remove throws
     * IndexOutOfBoundsException when it is out of range. removeItem(2) on five items removes the
     * third and returns false, and removing the last remaining item returns true.
     */
    public boolean removeItem(int position) {

        notifications.remove(position);
        notifyItemRemoved(position);
        // Rebinding the rows from the removed position onward rebuilds each one's popup with its
        // new bind-time position.
        notifyItemRangeChanged(position, notifications.size());

        return notifications.size() <= 0;
    }

    @Override
    public int getItemCount() {
        // There is no extra row, so an empty list shows nothing.
        return notifications.size();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View v = null;
        // Types 1 and 2 get their own layouts; every other value, such as 0 or 3, gets the third.
        if (viewType == 1) {
            v = LayoutInflater.from(activity).inflate(R.layout.card_notification_one, parent, false);
            vh = new NotificationOneHolder(v);
        } else if (viewType == 2) {
            v = LayoutInflater.from(activity).inflate(R.layout.card_notification_two, parent, false);
            vh = new NotificationTwoHolder(v);
        } else {
            v = LayoutInflater.from(activity).inflate(R.layout.card_notification_three, parent, false);
            vh = new NotificationThreeHolder(v);
        }
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final NotificationItem item = notifications.get(position);
        // A fresh popup is built on every bind with the item and the bind-time position; the
        // banner listener captures this instance.
        final BannerPopUpFragment dialog = BannerPopUpFragment.newInstance(notifications.get(position), holder.getAdapterPosition());

        if (holder instanceof NotificationOneHolder) {
            final NotificationOneHolder h = (NotificationOneHolder) holder;
            h.date.setText(item.getDate());
            h.title.setText(item.getTitle());
            h.description.setText(item.getDescription());
            // A null image URL would throw here, while an empty one selects the placeholder.
            if (!item.getImageUrl().isEmpty()) {
                // The blur is applied to the placeholder as well, so type 1 cards always show a
                // blurred picture.
                RequestCreator creator  = Picasso.get().load(item.getImageUrl());
                creator.transform( new BlurTransformation(activity));
                creator.into(h.image);
            } else {
                RequestCreator creator  = Picasso.get().load(R.drawable.placeholder);
                creator.transform( new BlurTransformation(activity));
                creator.into(h.image);

            }
            h.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's adapter position is read at tap time and passed along with the item.
                    listener.onMessageAction(item, holder.getAdapterPosition());
                }
            });

            h.banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A quick second tap finds the dialog already added and shows it only once.
                    if (!dialog.isAdded())
                        dialog.show(fragmentManager,"");
                }
            });

            // Tablets give the card a width of screen width / 2.5 and the full parent height;
            // phones give the image and its black overlay the same height, half the screen width
            // (540 px for 1080), so the overlay covers the picture exactly.
            if (isTablet) {
                holder.itemView.getLayoutParams().width = (int) (AppUtils.getRealScreenWidth(activity) / 2.5);
                holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                h.image.getLayoutParams().height = AppUtils.getRealScreenWidth(activity) / 2;
                h.blackOverlay.getLayoutParams().height = AppUtils.getRealScreenWidth(activity) / 2;
            }

        } else if (holder instanceof NotificationTwoHolder) {
            final NotificationTwoHolder h = (NotificationTwoHolder) holder;
            h.date.setText(item.getDate());
            h.title.setText(item.getTitle());
            h.description.setText(item.getDescription());
            // Without an image the placeholder is loaded, which also replaces what a recycled card
            // showed or was loading.
            if (!item.getImageUrl().isEmpty()) {
                // thumbnail(0.5f) makes Glide show a half-size version first while the full image
                // loads.
                Glide.with(activity).load(item.getImageUrl()).thumbnail(0.5f).into(h.image);
            } else {
                Glide.with(activity).load(R.drawable.placeholder).into(h.image);
            }
            h.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMessageAction(item, holder.getAdapterPosition());
                }
            });

            h.banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!dialog.isAdded())
                        dialog.show(fragmentManager,"");
                }
            });

            // On phones the type 2 image becomes a square a third of the screen width, e.g. 360 x
            // 360 for a 1080 px screen.
            if (isTablet) {
                holder.itemView.getLayoutParams().width = (int) (AppUtils.getRealScreenWidth(activity) / 2.5);
                holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                h.image.getLayoutParams().height = AppUtils.getRealScreenWidth(activity) / 3;
                h.image.getLayoutParams().width = AppUtils.getRealScreenWidth(activity) / 3;
            }

        } else if (holder instanceof NotificationThreeHolder) {
            final NotificationThreeHolder h = (NotificationThreeHolder) holder;
            h.date.setText(item.getDate());
            h.description.setText(item.getDescription());
            if (!item.getImageUrl().isEmpty()) {
                Glide.with(activity).load(item.getImageUrl()).thumbnail(0.5f).into(h.image);
            } else {
                Glide.with(activity).load(R.drawable.placeholder).into(h.image);
            }
            h.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position is read at tap time, so it reflects any removals made
                    // after this bind.
                    listener.onMessageAction(item, holder.getAdapterPosition());
                }
            });

            h.banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!dialog.isAdded())
                        dialog.show(fragmentManager,"");
                }
            });

            // The type 3 image height is a third of the screen width on both device kinds; tablets
            // also get the fixed card width and the full parent height.
            if (isTablet) {
                h.image.getLayoutParams().height = AppUtils.getRealScreenWidth(activity) / 3;
                holder.itemView.getLayoutParams().width = (int) (AppUtils.getRealScreenWidth(activity) / 2.5);
                holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                h.image.getLayoutParams().height = AppUtils.getRealScreenWidth(activity) / 3;
            }

        }
    }

    @Override
    public int getItemViewType(int position) {

        // The item's type is used directly as the view type that onCreateViewHolder switches on.
        return  notifications.get(position).getType();

    }
}
