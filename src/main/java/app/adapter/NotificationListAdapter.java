/*
 * Binds notification items to three card layouts in a RecyclerView and reports close taps to a
 * masterclass home fragment. The type of each item picks the layout in onCreateViewHolder.
 * onBindViewHolder fills in the texts, loads a blurred Picasso image or a Glide image, and gives
 * the card sizes based on the screen width and on whether the device is a tablet. A card tap shows
 * a banner pop-up through the activity's fragment manager. removeItem edits the list the caller
 * passed in and notifies the RecyclerView.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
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
import com.bumptech.glide.RequestBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.dialog.BannerPopUpFragment;
import app.fragments.MasterclassHomeFragment;
import app.model.NotificationItem;
import it.talrilin.app.R;
import it.talrilin.app.common.App;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.BlurTransformation;

import java.util.ArrayList;

public class NotificationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies the context for inflating layouts and loading images, and the screen width used in
     * every size rule.
     */
    private Activity activity;
    /**
     * Holds the same ArrayList object the caller gave, so removals here shrink the caller's list
     * too, and outside edits need their own notify calls.
     */
    private ArrayList<NotificationItem> items;
    /**
     * Receives close taps through onMessageAction.
     */
    private MasterclassHomeFragment listener;
    /**
     * Obtained once in the constructor and shared by every pop-up shown from a card tap.
     */
    private FragmentManager fragmentManager;
    /**
     * Comes from the isTablet boolean resource and selects the tablet or phone sizing branch on
     * each bind.
     */
    private  boolean isTablet;

    /**
     * Casting to FragmentActivity and App throws ClassCastException if the activity or its
     * application context is some other type.
     */
    public NotificationListAdapter(Activity activity, ArrayList<NotificationItem> items, MasterclassHomeFragment listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        ((App) activity.getApplicationContext()).getSession();
        fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        isTablet = activity.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Returns true when the removal leaves the list empty. With 4 items and position 3, the last
     * item is removed, notifyItemRangeChanged(3, 3) is sent, and false comes back. A position
     * outside the list throws IndexOutOfBoundsException from ArrayList.remove, so no notification
     * is sent.
     */
    public boolean removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
        return items.size() <= 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the values 1 and 2 pick the first two layouts; every other type value gets the
        // third card.
        if (viewType == 1) {
            View v = LayoutInflater.from(activity).inflate(R.layout.card_notification_one, parent, false);
            return new NotificationListCardOneHolder(v);
        } else if(viewType == 2) {
            View v = LayoutInflater.from(activity).inflate(R.layout.card_notification_two, parent, false);
            return new NotificationListCardTwoHolder(v);
        }else{
            View v = LayoutInflater.from(activity).inflate(R.layout.card_notification_three, parent, false);
            return new NotificationListCardThreeHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Each bind reads the item at the given position, and the tap handlers below capture this
        // item.
        final NotificationItem item = items.get(position);

        // The pop-up is made fresh on each bind from the item and the position current then, and
        // only this bind's listener refers to it.
        final BannerPopUpFragment dialog = BannerPopUpFragment.newInstance(this.items.get(position), holder.getAdapterPosition());

        if (holder instanceof NotificationListCardOneHolder) {
            NotificationListCardOneHolder temp = (NotificationListCardOneHolder) holder;
            temp.dateText.setText( item.getDate());
            temp.titleText.setText(item.getTitle());
            temp.descriptionText.setText(item.getDescription());
            // An empty URL loads the placeholder, and both sources go through BlurTransformation.
            // A null URL would throw here, because isEmpty is called on it.
            if(!item.getImageUrl().isEmpty()){
                final RequestCreator creator = Picasso.get()
                        .load(item.getImageUrl())
                        ;
                creator.transform(new BlurTransformation(activity));
                creator.into(temp.imageView);


            }else{
                final RequestCreator creator = Picasso.get()
                        .load(R.drawable.placeholder);
                creator.transform(new BlurTransformation(activity));
                creator.into(temp.imageView);

            }
            temp.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is called when the tap happens, so items removed after
                    // binding shift the reported position correctly.
                    listener.onMessageAction(item,holder.getAdapterPosition());
                }
            });
            temp.bannerCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A quick second tap finds the dialog already added and shows it only once.
                    if (!dialog.isAdded())
                        dialog.show(fragmentManager, "");
                }
            });

            // Sizes are written on every bind because a recycled holder still carries the params
            // from its last item.
            if (isTablet) {
                // Width is the screen width divided by 2.5 and truncated: 1080 px gives 432.
                // Height MATCH_PARENT makes the card fill its parent's height.
                holder.itemView.getLayoutParams().width = (int) (AppUtils.getRealScreenWidth(activity) / 2.5);
                holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }else{
                // The image and the overlay view share half the screen width as their height on
                // phones, so 720 px gives 360 for both.
                temp.imageView.getLayoutParams().height = AppUtils.getRealScreenWidth(activity)/2;
                temp.imageOverlay.getLayoutParams().height = AppUtils.getRealScreenWidth(activity)/2;
            }

        } else if(holder instanceof NotificationListCardTwoHolder) {
            NotificationListCardTwoHolder temp = (NotificationListCardTwoHolder) holder;
            temp.dateText.setText(item.getDate());
            temp.titleText.setText(item.getTitle());
            temp.descriptionText.setText(item.getDescription());
            // An empty URL loads the placeholder, as the first card type does, which also replaces
            // what a recycled card showed or was still loading.
            if(!item.getImageUrl().isEmpty()){
                final RequestBuilder<Drawable> builder = Glide.with(activity)
                        .load(item.getImageUrl());
                // Glide first shows a copy of the same image at half size, then replaces it with
                // the full image.
                builder.thumbnail(0.5f);
                builder.into(temp.imageView);
            } else {
                Glide.with(activity).load(R.drawable.placeholder).into(temp.imageView);
            }
            temp.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second card reports close taps to onMessageAction in the same way as the
                    // first.
                    listener.onMessageAction(item,holder.getAdapterPosition());
                }
            });
            temp.bannerCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!dialog.isAdded())
                        dialog.show(fragmentManager, "");
                }
            });
            if (isTablet) {
                holder.itemView.getLayoutParams().width = (int) (AppUtils.getRealScreenWidth(activity) / 2.5);
                holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }else{
                // On phones the image is square, with each side a third of the screen width: 1080
                // px gives 360.
                temp.imageView.getLayoutParams().height = AppUtils.getRealScreenWidth(activity) / 3;
                temp.imageView.getLayoutParams().width = AppUtils.getRealScreenWidth(activity) / 3;
            }

        }else if(holder instanceof  NotificationListCardThreeHolder) {

            NotificationListCardThreeHolder temp = (NotificationListCardThreeHolder) holder;
            temp.dateText.setText(item.getDate());
            temp.descriptionText.setText(item.getDescription());
            if(!item.getImageUrl().isEmpty()){
                final RequestBuilder<Drawable> builder = Glide.with(activity)
                        .load(item.getImageUrl());
                builder.thumbnail(0.5f);
                builder.into(temp.imageView);
            } else {
                Glide.with(activity).load(R.drawable.placeholder).into(temp.imageView);
            }
            temp.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The third card also sends its close tap with the position read at tap time.
                    listener.onMessageAction(item,holder.getAdapterPosition());
                }
            });
            temp.bannerCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!dialog.isAdded())
                        dialog.show(fragmentManager, "");
                }
            });
            // The image height is a third of the screen width in both branches; the tablet branch
            // also sets the card to width divided by 2.5 and to the parent's full height.
            if (isTablet) {
                temp.imageView.getLayoutParams().height = AppUtils.getRealScreenWidth(activity) / 3;
                holder.itemView.getLayoutParams().width = (int) (AppUtils.getRealScreenWidth(activity) / 2.5);
                holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }else{
                temp.imageView.getLayoutParams().height = AppUtils.getRealScreenWidth(activity) / 3;
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type returned here comes back as viewType in onCreateViewHolder, so it must be 1, 2
        // or some other value meaning the third card.
        return items.get(position).getType();
    }

    /**
     * Finds the first card's views once, at holder creation; unlike the other two holders, it also
     * keeps the overlay view that is sized with the image.
     */
    public static class NotificationListCardOneHolder extends RecyclerView.ViewHolder {

        TextView dateText, titleText, descriptionText;

        ImageView closeButton, imageView;
        View imageOverlay;
        CardView bannerCard;

        public NotificationListCardOneHolder(View v) {
            super(v);
            dateText =  v.findViewById(R.id.textViewDateN1);
            descriptionText =  v.findViewById(R.id.textViewDescriptionN1);
            titleText =  v.findViewById(R.id.textViewTitlleN1);
            closeButton =  v.findViewById(R.id.ImageViewCloseN1);
            imageView =  v.findViewById(R.id.imageViewN1);
            bannerCard =  v.findViewById(R.id.cardBannerN1);
            imageOverlay =  v.findViewById(R.id.imageViewN1Black);

        }
    }

    /**
     * Keeps the second card's date, title and description texts, close button, image and card, but
     * has no overlay view.
     */
    public static class NotificationListCardTwoHolder extends RecyclerView.ViewHolder {

        TextView dateText, titleText, descriptionText;
        ImageView closeButton, imageView;
        CardView bannerCard;

        public NotificationListCardTwoHolder(View v) {
            super(v);
            dateText =  v.findViewById(R.id.textViewDateN2);
            descriptionText =  v.findViewById(R.id.textViewDescriptionN2);
            titleText =  v.findViewById(R.id.textViewTitlleN2);
            closeButton =  v.findViewById(R.id.ImageViewCloseN2);
            imageView =  v.findViewById(R.id.imageViewN2);
            bannerCard =  v.findViewById(R.id.cardBannerN2);

        }
    }

    /**
     * Keeps the third card's views, which have no title text, so a bind fills only the date and
     * the description.
     */
    public static class NotificationListCardThreeHolder extends RecyclerView.ViewHolder {

        TextView dateText, descriptionText;
        ImageView closeButton, imageView;
        CardView bannerCard;

        public NotificationListCardThreeHolder(View v) {
            super(v);
            dateText = v.findViewById(R.id.textViewDateN3);
            descriptionText =  v.findViewById(R.id.textViewDescriptionN3);
            closeButton =  v.findViewById(R.id.ImageViewCloseN3);
            imageView =  v.findViewById(R.id.imageViewN3);
            bannerCard =  v.findViewById(R.id.cardBannerN3);

        }
    }
}
