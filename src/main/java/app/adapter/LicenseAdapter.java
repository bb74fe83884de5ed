/*
 * Lists license entries in a RecyclerView, inflating item_license for each row and filling its two
 * text views from a TextPair: the first value as the title, the second as the license text.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.TextPair;

import it.talrilin.app.R;

import java.util.ArrayList;

public class LicenseAdapter extends RecyclerView.Adapter<LicenseAdapter.LicenseViewHolder> {

    /**
     * Held by reference and never changed here, so callers must notify the adapter after altering
     * it.
     */
    private ArrayList<TextPair> licenses;

    public LicenseAdapter(ArrayList<TextPair> licenses){
        this.licenses = licenses;
    }

    @Override
    public int getItemCount(){
        return licenses.size();
    }

    @Override
    public void onBindViewHolder(LicenseViewHolder holder, int position){

        TextPair tp = licenses.get(position);
        holder.titleView.setText(tp.getFirst());
        holder.licenseView.setText(tp.getSecond());

    }

    @Override
    public LicenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_license, parent, false);

        return new LicenseViewHolder(itemView);
    }

    public static class LicenseViewHolder extends RecyclerView.ViewHolder {

        protected TextView titleView;
        protected TextView licenseView;

        /**
         * Both text views are found once here; binding only sets their text.
         */
        public LicenseViewHolder(View v){
            super(v);

            titleView = (TextView) v.findViewById(R.id.item_license_txt_title);
            licenseView = (TextView) v.findViewById(R.id.item_license_txt_license);
        }

    }

}
