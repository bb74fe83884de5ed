/*
 * Shows each Topic as a square podcast card: the audio value as level text, the subtitle as HTML
 * title, a remote image, a colored bottom line, an optional script link and a listening marker.
 * Tapping a card starts the phone or tablet podcast screen with the whole list and the tapped
 * index. Tablet checks go through AppUtils2.isTablet, both when sizing cards in the holder and
 * when binding.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Topic;

import com.squareup.picasso.Picasso;

import it.talrilin.app.Activities.Act_podcast;
import it.talrilin.app.Activities_Tablet.Act_podcast_tablet;
import it.talrilin.app.R;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;

import java.util.ArrayList;

public class PodcastAdapter extends RecyclerView.Adapter<PodcastAdapter.PodcastViewHolder> {

    /**
     * Passed whole as an intent extra on each card tap, so the podcast screen receives every
     * topic, not just the tapped one.
     */
    private ArrayList<Topic> podcasts;
    private Activity activity;

    public PodcastAdapter(Activity activity, ArrayList<Topic> podcasts){
        this.activity = activity;
        this.podcasts = podcasts;
    }

    @Override
    public int getItemCount() {
        return podcasts.size();
    }

    @Override
    public void onBindViewHolder(PodcastViewHolder holder, final int position) {

        final Topic t = podcasts.get(position);

        holder.levelView.setText(t.getAudio());
        if(AppUtils2.isTablet(activity)){
            holder.titleView.setText(AppUtils.fromHtmlReplacingBreaks(t.getSubtitle()));
        }else{
            holder.titleView.setText(AppUtils.fromHtml(t.getSubtitle()));
        }

        // Footer holds an image address that Picasso loads into imageView; a null footer loads the
        // placeholder, which also replaces what a recycled row showed or was still loading.
        if(t.getFooter() != null)
            Picasso.get().load(Uri.parse(t.getFooter())).into(holder.imageView);
        else
            Picasso.get().load(R.drawable.placeholder).into(holder.imageView);

        // Image holds a color string for Color.parseColor, which throws IllegalArgumentException
        // if the text is not a color format it understands.
        if(t.getImage() != null){
            holder.bottomLine.setBackgroundColor(Color.parseColor(t.getImage()));
        }

        // position is the bind-time index, captured as final; it becomes the index extra that
        // tells the podcast screen which entry of the podcasts extra was tapped.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent;
                // Both branches send the same extras and differ only in the target screen class.
                if(AppUtils2.isTablet(activity)){
                    intent = new Intent(activity, Act_podcast_tablet.class);
                    intent.putExtra("podcasts", podcasts);
                    intent.putExtra("index", position);
                    activity.startActivity(intent);
                }else{
                    intent = new Intent(activity, Act_podcast.class);
                    intent.putExtra("podcasts", podcasts);
                    intent.putExtra("index", position);
                    activity.startActivity(intent);
                }
            }
        });

        // Body holds a document address; visibility and listener are both reset in each branch, so
        // a recycled row does not keep another topic's script link.
        if(t.getBody() != null) {
            holder.scriptLayout.setVisibility(View.VISIBLE);
            holder.scriptLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uri.encode keeps ':' and '/' but escapes '?', '=' and '&', so the document's
                    // own query stays inside the url parameter instead of splitting it.
                    String pdf = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(t.getBody(), ":/");
                    AppUtils2.openWebview(activity, pdf, true);
                }
            });
        }else{
            holder.scriptLayout.setVisibility(View.GONE);
            holder.scriptLayout.setOnClickListener(null);
        }


        // The listening icon shows only when a podcast is playing and this topic's title equals
        // its title; INVISIBLE keeps its space in the layout.
        if(AppUtils2.getCurrentPodcast(activity.getApplication()) != null){
            if(t.getTitle().equals(AppUtils2.getCurrentPodcastTitle(activity.getApplication()))) {
                holder.listeningIcon.setVisibility(View.VISIBLE);
            }else{
                holder.listeningIcon.setVisibility(View.INVISIBLE);
            }
        }else{
            holder.listeningIcon.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public PodcastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_podcast, parent, false);

        return new PodcastViewHolder(activity, itemView);
    }

    /**
     * Sizes each card square once per holder: a quarter of the screen height on tablets, a third
     * of the width on phones, so a 1080 px wide phone gets 360 px cards.
     */
    public static class PodcastViewHolder extends RecyclerView.ViewHolder {

        protected CardView cardView;
        protected ImageView imageView;
        protected View bottomLine;
        protected RelativeLayout layout;
        protected TextView levelView;
        protected TextView titleView;
        protected LinearLayout scriptLayout;
        protected ImageView listeningIcon;


        public PodcastViewHolder(Activity activity, View v) {
            super(v);

            cardView = (CardView) v.findViewById(R.id.podcast_card);
            imageView = (ImageView) v.findViewById(R.id.podcast_card_img);
            bottomLine = v.findViewById(R.id.podcast_bottom_line);
            layout = (RelativeLayout) v.findViewById(R.id.podcast_layout);
            levelView = (TextView) v.findViewById(R.id.podcast_txt_level);
            titleView = (TextView) v.findViewById(R.id.podcast_txt_title);
            scriptLayout = (LinearLayout) v.findViewById(R.id.podcast_layout_script);
            listeningIcon = (ImageView) v.findViewById(R.id.podcast_img_listening) ;

            if(AppUtils2.isTablet(activity)){
                cardView.getLayoutParams().width = AppUtils.getRealScreenHeight(activity)/4;
                cardView.getLayoutParams().height = AppUtils.getRealScreenHeight(activity)/4;
            }else {
                cardView.getLayoutParams().width = AppUtils.getRealScreenWidth(activity) / 3;
                cardView.getLayoutParams().height = AppUtils.getRealScreenWidth(activity) / 3;
            }

        }

    }

}
