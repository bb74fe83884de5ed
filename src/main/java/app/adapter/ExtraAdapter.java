/*
 * Binds a list of Dialogue items to rows that show category, source and translation text. Each row
 * and its button are tinted with a color parsed from the item, and a tap on the button opens the
 * item's author value as a web address. Each bind rewrites every tinted view and replaces the
 * button's click handler, so a recycled row keeps nothing from its previous item. The tablet flag,
 * read once in the constructor, decides whether a tap goes to the ExtrasFragment or to a Custom
 * Tab launched from the activity.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.extra.ExtrasFragment;
import app.model.Dialogue;
import it.talrilin.app.R;

import java.util.ArrayList;

public class ExtraAdapter extends RecyclerView.Adapter<ExtraAdapter.ExtraViewHolder> {

    private Activity activity;
    private boolean isTablet;
    private ArrayList<Dialogue> items;
    private ExtrasFragment listener;

    public ExtraAdapter(Activity activity, ArrayList<Dialogue> items, int scheduleItemHeight, ExtrasFragment listener) {
        this.activity = activity;
        // The list is held by reference, not copied, so later changes made by the caller show only
        // after a notify call.
        this.items = items;
        this.listener = listener;
        // isTablet is read from a boolean resource once, so it is fixed for the life of this
        // adapter.
        this.isTablet = this.activity.getResources().getBoolean(R.bool.isTablet);
    }

    // for creating new Views
    @NonNull
    @Override
    public ExtraAdapter.ExtraViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the layout view you have created for the list rows here
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_extra, parent, false);
        return new ExtraViewHolder(view);
    }

    //It simply takes a ViewHolder as a parameter; its job is to bind items data to views.
    @Override
    public void onBindViewHolder(@NonNull ExtraAdapter.ExtraViewHolder holder, int position) {

        final Dialogue item = items.get(position);
        // bind your data to the row here
        holder.category.setText(item.getCategory());

        holder.title.setText(item.getSource());
        holder.level.setText(item.getTranslation());


        Drawable background = holder.extraView.getBackground();
        background = DrawableCompat.wrap(background);
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on anything else, so one bad value fails the bind; for example
        // "#3366CC" gives an opaque blue row.
        holder.extraView.setBackgroundColor(Color
                .parseColor(item.getAudioUrl()));

        // The button's background is recolored in place according to its drawable class; a
        // background of any other class keeps its layout color.
        Drawable backgroundButton = holder.openButton.getBackground();

        // Set the color
        if (backgroundButton instanceof ShapeDrawable) {
            // cast to 'ShapeDrawable'
            ShapeDrawable shapeDrawable = (ShapeDrawable) backgroundButton;
            shapeDrawable.getPaint().setColor(Color.parseColor(item.getAudioUrl()));
        } else if (backgroundButton instanceof GradientDrawable) {
            // cast to 'GradientDrawable'
            GradientDrawable gradientDrawable = (GradientDrawable) backgroundButton;
            gradientDrawable.setColor(Color.parseColor(item.getAudioUrl()));
        } else if (backgroundButton instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) backgroundButton;
            colorDrawable.setColor(Color.parseColor(item.getAudioUrl()));
        }



        // A new listener replaces the one from the row's previous item and captures this item, so
        // a tap opens the address of the row shown now.
        holder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tablets hand the address to the fragment's loadUrl; phones open it in a Custom
                // Tab whose toolbar uses the EsaBlue color.
                if (isTablet) {
                    listener.loadUrl(item.getAuthor());
                } else {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(activity, R.color.EsaBlue));

                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(activity, Uri.parse(item.getAuthor()));
                }
            }
        });


    }
    @Override
    public int getItemCount() {
        // return the number of the items in the list
        return items.size();
    }

    //Every list item will be represented by ExtraViewHolder class which extends the RecyclerView.ViewHolder
    public static class ExtraViewHolder extends RecyclerView.ViewHolder {
        TextView category;
        TextView title;
        TextView level;
        View extraView;
        Button openButton;

        public ExtraViewHolder(View itemView) {
            super(itemView);
            category = itemView.findViewById(R.id.textViewCategoria);
            title = itemView.findViewById(R.id.textViewTitolo);
            level = itemView.findViewById(R.id.textViewLivello);
            extraView = itemView.findViewById(R.id.viewExtra);
            openButton = itemView.findViewById(R.id.buttonDelateExtra);

        }
    }
}
