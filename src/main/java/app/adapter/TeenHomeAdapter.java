/*
 * Shows a teen home list whose first row is a header with the user's level badge, level name and
 * name, followed by notification cards in three layouts chosen by each item's type. Adapter
 * position 0 is the header, so a notification at adapter position p sits at list index p - 1.
 * getItemCount, getItemViewType, onBindViewHolder and removeItem all keep that offset. Binding a
 * card sets its texts and image, wires the close icon to the TeenHomeFragment listener and the
 * card to a popup shown through the activity's fragment manager. Sizes come from the screen
 * dimensions, with separate tablet and phone rules.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.common.BlurTransformation;
import it.talrilin.app.R;

import java.util.ArrayList;

public class TeenHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    // View type of the teen header row.
    private static final int TOP_HOLDER = 100;

    /**
     * Held by reference; list index 0 appears at adapter position 1, below the header.
     */
    private ArrayList<NotificationItem> notifications;

    private Activity activity;

    private boolean isTablet;
    /**
     * Used only by the header, through the AppUtils2 helpers that pick its badge image and level
     * name.
     */
    private String level;
    private TeenHomeFragment listener;
    private FragmentManager fragmentManager;

    public TeenHomeAdapter(Activity context, ArrayList<NotificationItem> notifications, TeenHomeFragment listener, String level) {
        this.activity = context;
        this.notifications = notifications;
        this.listener = listener;
        ((App) context.getApplicationContext()).getSession();
        // The activity must be a FragmentActivity or this cast throws ClassCastException; the
        // support fragment manager is what shows the banner popups.
        fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        this.isTablet = context.getResources().getBoolean(R.bool.isTablet);
        this.level = level;
    }

    /**
     * Holder for type 1 cards; its constructor also sets the title and description sizes from
     * dimension resources.
     */
    public static class NotificationOneHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView description;
        TextView date;
        ImageView image;
        ImageView closeButton;
        CardView banner;

        public NotificationOneHolder(Context context, View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.textViewDateN1);
            description = (TextView) itemView.findViewById(R.id.textViewDescriptionN1);
            title = (TextView) itemView.findViewById(R.id.textViewTitlleN1);
            closeButton = (ImageView) itemView.findViewById(R.id.ImageViewCloseN1);
            image = (ImageView) itemView.findViewById(R.id.imageViewN1);
            banner = (CardView) itemView.findViewById(R.id.cardBannerN1);
            View imageOverlay = itemView.findViewById(R.id.imageViewN1Black);

            // COMPLEX_UNIT_PX is used because getDimensionPixelSize has already converted the
            // dimension to pixels; giving the same number in sp would scale it a second time.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.txt_large));
            description.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.txt_xnormal));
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
     * Holder for every type other than 1, 2 and the header; its layout has no title, so binding
     * sets only date and description.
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

    public static class TeenTopHolder extends RecyclerView.ViewHolder {
        protected ImageView badge;
        protected TextView level;
        protected TextView name;
        protected LinearLayout layout;

        public TeenTopHolder(Activity activity, View view) {
            super(view);
            this.layout = (LinearLayout) view.findViewById(R.id.home_teen_top_layout);
            this.level = (TextView) view.findViewById(R.id.home_teen_top_txt_level);
            this.name = (TextView) view.findViewById(R.id.home_teen_top_txt_name);
            this.badge = (ImageView) view.findViewById(R.id.home_teen_top_img_badge);

            // The badge is a square one third of the screen width and the header is the screen
            // height divided by 2.5; on a 1080 x 2400 screen that is a 360 px badge and a 960 px
            // header.
            int widthLayout = AppUtils.getRealScreenWidth(activity) / 3;
            layout.getLayoutParams().height = (int) (AppUtils.getRealScreenHeight(activity) / 2.5);

            badge.getLayoutParams().width = widthLayout;
            badge.getLayoutParams().height = widthLayout;
        }
    }

    /**
     * position is an adapter position, so the list index is position - 1; removeItem(3) removes
     * index 2 and notifies position 3. It returns true only when the list has become empty,
     * leaving just the header, and returns false without changes when the check fails.
     */
    public boolean removeItem(int position) {
        if(notifications.size() > position - 1) {
            notifications.remove(position - 1);
            notifyItemRemoved(position);
            // Rebinding the rows from the removed position onward rebuilds each one's popup with
            // its new bind-time position.
            notifyItemRangeChanged(position, notifications.size());

            return notifications.size() <= 0;
        }
        return false;
    }


    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty list still shows the header; 4 notifications
        // give 5 rows.
        return notifications.size() + 1;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View v = null;
        // Type 100 is the header, 1 and 2 pick their own card layouts, and every other value,
        // including 0 or 3, gets the third layout.
        if (viewType == TOP_HOLDER) {
            v = LayoutInflater.from(activity).inflate(R.layout.home_teen_top, parent, false);
            vh = new TeenTopHolder(activity, v);
        } else if (viewType == 1) {
            v = LayoutInflater.from(activity).inflate(R.layout.card_notification_one, parent, false);
            // Only the type 1 holder takes the activity, which it needs to read the text size
            // dimensions.
            vh = new NotificationOneHolder(activity, v);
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
        if (holder instanceof TeenTopHolder) {

            TeenTopHolder teenTopHolder = (TeenTopHolder) holder;
            teenTopHolder.badge.setImageResource(AppUtils2.getTeenBadgeImage(this.level));
            teenTopHolder.level.setText(AppUtils2.getTeenLevelName(this.level));
            teenTopHolder.name.setText(AppUtils2.getUser(activity.getApplication()).getName());
        } else {
            // Subtracting 1 skips the header row, which has no list entry.
            final NotificationItem item = notifications.get(position - 1);
            // A fresh popup is built on every bind with the item and the holder's position at bind
            // time; the banner listeners below all capture this instance.
            final BannerPopUpFragment dialog = BannerPopUpFragment.newInstance(notifications.get(position - 1), holder.getAdapterPosition());

            if (holder instanceof NotificationOneHolder) {

                final NotificationOneHolder h = (NotificationOneHolder) holder;
                h.date.setText(item.getDate());
                h.title.setText(item.getTitle());
                h.description.setText(item.getDescription());
                // A null image URL would throw here, while an empty one selects the placeholder.
                if (!item.getImageUrl().isEmpty()) {


                    // Type 1 cards load through Picasso with BlurTransformation, so both the
                    // picture and the placeholder appear blurred behind the card text.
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
                        // The adapter position is read at tap time and counts the header, so it is
                        // one more than the item's list index, which is the form removeItem takes.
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


                // Tablets give the card a fixed width of screen width / 2.5 and the full parent
                // height, e.g. 640 px on a 1600 px screen; phones set only the banner height, to
                // half the screen width, e.g. 540 px for 1080.
                if (isTablet) {
                    holder.itemView.getLayoutParams().width = (int) (AppUtils.getRealScreenWidth(activity) / 2.5);
                    holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    h.banner.getLayoutParams().height = AppUtils.getRealScreenWidth(activity) / 2;
                }

            } else if (holder instanceof NotificationTwoHolder) {

                final NotificationTwoHolder h = (NotificationTwoHolder) holder;
                h.date.setText(item.getDate());
                h.title.setText(item.getTitle());
                h.description.setText(item.getDescription());
                if (!item.getImageUrl().isEmpty()) {
                    // thumbnail(0.5f) makes Glide show a half-size version first while the full
                    // image loads; Glide.with(activity) ties the request to the activity's
                    // lifecycle.
                    Glide.with(activity).load(item.getImageUrl()).thumbnail(0.5f).into(h.image);
                } else {
                    // The placeholder also replaces what a recycled card showed or was loading.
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

                // Tablets size type 2 cards like type 1; on phones only the image height is set,
                // to a third of the screen width, e.g. 360 px for 1080.
                if (isTablet) {
                    holder.itemView.getLayoutParams().width = (int) (AppUtils.getRealScreenWidth(activity) / 2.5);
                    holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    h.image.getLayoutParams().height = AppUtils.getRealScreenWidth(activity) / 3;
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

                // The type 3 image height is a third of the screen width on both device kinds;
                // tablets also get the fixed card width and the full parent height.
                if (isTablet) {
                    h.image.getLayoutParams().height = AppUtils.getRealScreenWidth(activity) / 3;
                    holder.itemView.getLayoutParams().width = (int) (AppUtils.getRealScreenWidth(activity) / 2.5);
                    holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    h.image.getLayoutParams().height = AppUtils.getRealScreenWidth(activity) / 3;
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header; any other position returns the type of the item one
        // index earlier, e.g. position 1 returns notifications.get(0).getType(). An item whose
        // type is 100 would get the header holder and be bound as the header.
        if (position == 0) {
            return TOP_HOLDER;
        } else {
            return notifications.get(position - 1).getType();
        }
    }
}
