/*
 * Drives a home list whose first row is a progress header and whose later rows are notification
 * cards. getItemViewType maps position 0 to type 100 and each later position to the type of the
 * item one place earlier; onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills it. Card taps show a BannerPopUpFragment through the activity's fragment manager. Close
 * taps reach the HomeFragment through sendMessageAction, with a position that counts the header.
 * removeItem takes that same header-inclusive position and reports when the last notification is
 * gone.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.dialog.BannerPopUpFragment;
import app.fragments.HomeFragment;
import app.model.NotificationItem;
import it.talrilin.app.R;
import it.talrilin.app.common.App;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.BlurTransformation;

import java.util.ArrayList;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private ArrayList<NotificationItem> items;
	private Activity activity;
	private HomeFragment listener;
	/**
	 * Read from the isTablet boolean resource; it switches card sizing in onBindViewHolder between
	 * the tablet and phone rules.
	 */
	private boolean isTablet;
	private FragmentManager fragmentManager;
	/**
	 * Both percentages are set only in the constructor, so the header keeps showing the values the
	 * adapter was built with.
	 */
	private int idealProgress;
	private int realProgress;

	public HomeAdapter(Activity activity, ArrayList<NotificationItem> items, HomeFragment listener, int idealProgress, int realProgress) {
		super();
		this.activity = activity;
		this.items = items;
		this.listener = listener;
		((App) activity.getApplicationContext()).getSession();
		// The cast requires the host to be a FragmentActivity; any other Activity throws
		// ClassCastException here.
		fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
		isTablet = activity.getResources().getBoolean(R.bool.isTablet);
		this.realProgress = realProgress;
		this.idealProgress = idealProgress;
	}

	@Override
	public int getItemCount() {
		// The extra row is the header, so an empty list still shows one row.
		return items.size()+1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;

		// Type 100 is the header, and types 1 and 2 have their own card layouts; every other type
		// falls to the third card layout.
		if(viewType == 100) {
			View view = LayoutInflater.from(activity).inflate(R.layout.home_top, parent, false);
			holder = new HomeTopViewHolder(view);
		} else if (viewType == 1) {
			View view = LayoutInflater.from(activity).inflate(R.layout.card_notification_one, parent, false);
			holder = new NotificationOneViewHolder(activity, view);
		} else if (viewType == 2) {
			View view = LayoutInflater.from(activity).inflate(R.layout.card_notification_two, parent, false);
			holder = new NotificationTwoViewHolder(view);
		} else {
			View view = LayoutInflater.from(activity).inflate(R.layout.card_notification_three, parent, false);
			holder = new NotificationThreeViewHolder(view);
		}

		return holder;
	}

	/**
	 * Takes an adapter position that counts the header, so the item sits at position - 1. With
	 * three items, position 2 removes index 1, notifies removal at 2, rebinds from 2 on, and
	 * returns false because two items remain. It returns true only when the removal leaves the
	 * list empty.
	 */
	public boolean removeItem(int position){
		if(items.size() > position - 1 ) {
			items.remove(position-1);
			notifyItemRemoved(position);
			// Rows after the removed one shift up, so they are rebound to refresh the positions
			// their banners and close handlers were built with.
			notifyItemRangeChanged(position, items.size());
			return items.size()>0 ? false : true;
		}
		return false;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder hold, int position) {


		if(hold instanceof HomeTopViewHolder ) {
			final HomeTopViewHolder topViewHolder = (HomeTopViewHolder) hold;

			// When real progress is below the ideal, the real circle and its line turn red; equal
			// or higher values turn them green.
			if (realProgress < idealProgress) {
				topViewHolder.realCircle.setBarColor(ContextCompat.getColor(activity, R.color.EsaRed));
				topViewHolder.realCircle.setRimColor(ContextCompat.getColor(activity, R.color.EsaRedTrans));
				// The line view may be absent from the inflated header, so it is checked before
				// use.
				if(topViewHolder.realLine != null) {
					topViewHolder.realLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.EsaRed));
				}
			} else {
				topViewHolder.realCircle.setBarColor(ContextCompat.getColor(activity, R.color.greenDeep));
				topViewHolder.realCircle.setRimColor(ContextCompat.getColor(activity, R.color.greenDeepTrans));
				if(topViewHolder.realLine != null) {
					topViewHolder.realLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.greenDeep));
				}
			}

			// A tap replays the animation from 0 up to the stored value over 300 ms.
			topViewHolder.realCircle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					topViewHolder.realCircle.setValueAnimated(0,realProgress,300);
				}
			});

			topViewHolder.idealCircle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					topViewHolder.idealCircle.setValueAnimated(0,idealProgress,300);
				}
			});

			// On bind, each circle animates from its current value to the stored one. The labels
			// show the raw numbers; for example, 45 becomes "45%".
			topViewHolder.realCircle.setValueAnimated(realProgress, 300);
			topViewHolder.idealCircle.setValueAnimated(idealProgress, 300);
			topViewHolder.idealValueText.setText(Integer.toString(idealProgress) + "%");
			topViewHolder.realValueText.setText(Integer.toString(realProgress) + "%");

		}else{
			// Notification rows are offset by one because of the header.
			final NotificationItem item = items.get(position-1);

			// A new dialog fragment is built on every bind, with the item and the row's adapter
			// position at that moment, and the banner click listeners below capture it.
			final BannerPopUpFragment banner  = BannerPopUpFragment.newInstance(items.get(position-1),hold.getAdapterPosition());

			if(hold instanceof NotificationOneViewHolder) {
				final NotificationOneViewHolder hold1 = (NotificationOneViewHolder) hold;

				hold1.dateText.setText(item.getDate());
				hold1.titleText.setText(item.getTitle());
				hold1.descriptionText.setText(item.getDescription());

				// getImageUrl must not return null here. Both the URL and the placeholder go
				// through BlurTransformation, so this card shows a blurred image either way.
				if (!item.getImageUrl().isEmpty()) {
					RequestCreator creator = Picasso.get().load(item.getImageUrl());
					creator.transform(new BlurTransformation(activity));
					creator.into(hold1.image);
				} else {
					RequestCreator creator = Picasso.get().load(R.drawable.placeholder);
					creator.transform(new BlurTransformation(activity));
					creator.into(hold1.image);
				}

				// The item is fixed at bind time, but the position is read at tap time, so it
				// follows the row after earlier rows are removed.
				hold1.closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.sendMessageAction(item, hold.getAdapterPosition());
					}
				});

				hold1.banner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A quick second tap finds the dialog already added and shows it only once.
						if (!banner.isAdded())
							banner.show(fragmentManager, "");
					}
				});

				// On a tablet, the whole card is the screen width divided by 2.5 (a 1200 px screen
				// gives 480 px) and fills the parent's height. On a phone, only the banner height
				// is set, to half the screen width: 540 px on a 1080 px screen.
				if(isTablet) {
					ViewGroup.LayoutParams params = hold.itemView.getLayoutParams();
					params.width = (int) (AppUtils.getRealScreenWidth(activity)/2.5);
					hold.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
				} else {
					hold1.banner.getLayoutParams().height = AppUtils.getRealScreenWidth(activity)/2;
				}

			} else {
				if (hold instanceof NotificationTwoViewHolder) {
					final NotificationTwoViewHolder hold2 = (NotificationTwoViewHolder) hold;

					hold2.dateText.setText(item.getDate());
					hold2.titleText.setText(item.getTitle());
					hold2.descriptionText.setText(item.getDescription());

					// An empty URL loads the placeholder, which also replaces what a recycled card
					// showed or was still loading.
					if (!item.getImageUrl().isEmpty()) {
						RequestBuilder<Drawable> requestBuilder = Glide.with(activity).load(item.getImageUrl());
						// The thumbnail request loads the image at half size first and shows it
						// until the full image arrives.
						requestBuilder.thumbnail(0.5f);
						requestBuilder.into(hold2.image);
					} else {
						Glide.with(activity).load(R.drawable.placeholder).into(hold2.image);
					}

					hold2.closeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.sendMessageAction(item, hold.getAdapterPosition());
						}
					});

					hold2.banner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!banner.isAdded())
								banner.show(fragmentManager, "");
						}
					});

					// Tablet sizing matches the first card. On a phone, the image height is a
					// third of the screen width, for example 360 px on a 1080 px screen.
					if(isTablet) {
						ViewGroup.LayoutParams params = hold.itemView.getLayoutParams();
						params.width = (int) (AppUtils.getRealScreenWidth(activity)/2.5);
						hold.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
					} else {
						hold2.image.getLayoutParams().height = AppUtils.getRealScreenWidth(activity)/3;
					}

				} else if (hold instanceof NotificationThreeViewHolder) {
					final NotificationThreeViewHolder hold3 = (NotificationThreeViewHolder) hold;

					// This card has no title view, so only the date and description are set.
					hold3.dateText.setText(item.getDate());
					hold3.descriptionText.setText(item.getDescription());

					if (!item.getImageUrl().isEmpty()) {
						RequestBuilder<Drawable> requestBuilder = Glide.with(activity).load(item.getImageUrl());
						requestBuilder.thumbnail(0.5f);
						requestBuilder.into(hold3.image);
					} else {
						Glide.with(activity).load(R.drawable.placeholder).into(hold3.image);
					}

					hold3.closeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.sendMessageAction(item, hold.getAdapterPosition());
						}
					});

					hold3.banner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!banner.isAdded())
								banner.show(fragmentManager, "");
						}
					});

					// Unlike the other cards, this one sets the image height of a third of the
					// screen width on tablets too, before the card's width and height.
					if(isTablet) {
						hold3.image.getLayoutParams().height = AppUtils.getRealScreenWidth(activity)/3;
						ViewGroup.LayoutParams params = hold.itemView.getLayoutParams();
						params.width = (int) (AppUtils.getRealScreenWidth(activity)/2.5);
						hold.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
					} else {
						hold3.image.getLayoutParams().height = AppUtils.getRealScreenWidth(activity)/3;
					}
				}
			}


		}



	}



	@Override
	public int getItemViewType(int position) {
		// position 0 is the progress header, notifications follow it
		if(position == 0) {
			return 100;
		} else {
			// Item types come straight from getType and drive onCreateViewHolder's choice of
			// layout.
			return items.get(position - 1).getType();
		}
	}

	/**
	 * Holds the views of the card without a title, found once per inflated card.
	 */
	public static class NotificationThreeViewHolder extends  RecyclerView.ViewHolder {

		TextView dateText;
		TextView descriptionText;
		ImageView image;
		ImageView closeButton;
		CardView banner;

		public NotificationThreeViewHolder(View itemView) {
			super(itemView);
			dateText = (TextView) itemView.findViewById(R.id.textViewDateN3);
			descriptionText = (TextView) itemView.findViewById(R.id.textViewDescriptionN3);
			closeButton = (ImageView) itemView.findViewById(R.id.ImageViewCloseN3);
			image = (ImageView) itemView.findViewById(R.id.imageViewN3);
			banner = (CardView) itemView.findViewById(R.id.cardBannerN3);

		}
	}

	public static class NotificationTwoViewHolder extends  RecyclerView.ViewHolder {
		TextView dateText;
		TextView descriptionText;
		TextView titleText;
		ImageView image;
		ImageView closeButton;
		CardView banner;

		public NotificationTwoViewHolder(View itemView) {
			super(itemView);
			dateText = (TextView) itemView.findViewById(R.id.textViewDateN2);
			descriptionText = (TextView) itemView.findViewById(R.id.textViewDescriptionN2);
			titleText = (TextView) itemView.findViewById(R.id.textViewTitlleN2);
			closeButton = (ImageView) itemView.findViewById(R.id.ImageViewCloseN2);
			image = (ImageView) itemView.findViewById(R.id.imageViewN2);
			banner = (CardView) itemView.findViewById(R.id.cardBannerN2);
		}
	}

	/**
	 * Holds the views of the blurred-image card; the constructor also sets its title and
	 * description text sizes.
	 */
	public static class NotificationOneViewHolder extends  RecyclerView.ViewHolder {

		TextView dateText;
		TextView descriptionText;
		TextView titleText;
		ImageView image;
		ImageView closeButton;
		CardView banner;

		public NotificationOneViewHolder(Context context, View itemView) {
			super(itemView);
			dateText = (TextView) itemView.findViewById(R.id.textViewDateN1);
			descriptionText = (TextView) itemView.findViewById(R.id.textViewDescriptionN1);
			titleText = (TextView) itemView.findViewById(R.id.textViewTitlleN1);
			closeButton = (ImageView) itemView.findViewById(R.id.ImageViewCloseN1);

			image = (ImageView) itemView.findViewById(R.id.imageViewN1);
			banner = (CardView) itemView.findViewById(R.id.cardBannerN1);

			ImageView imageGradient = itemView.findViewById(R.id.imageViewN1Black);

			// The sizes are read as pixels and applied with COMPLEX_UNIT_PX, so they are not
			// scaled a second time.
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.txt_large));

			descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.txt_xnormal));

		}
	}

	/**
	 * Holds the progress header's views. realLine is null when the inflated layout has no
	 * home_real_line view.
	 */
	public static class HomeTopViewHolder extends  RecyclerView.ViewHolder {

		protected TextView idealValueText;
		protected TextView realValueText;
		protected CircleProgressView idealCircle;
		protected CircleProgressView realCircle;
		protected View realLine;

		public HomeTopViewHolder(View view) {
			super(view);
			idealValueText = (TextView) view.findViewById(R.id.textViewValueideal);
			realValueText = (TextView) view.findViewById(R.id.textViewValueReal);
			idealCircle = (CircleProgressView) view.findViewById(R.id.circleProgressViewIdeal);
			realCircle = (CircleProgressView) view.findViewById(R.id.circleProgressViewReal);
			realLine = (View) view.findViewById(R.id.home_real_line);
		}

	}
}
