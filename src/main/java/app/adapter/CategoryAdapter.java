/*
 * Binds each Masterclass in the list to a row inflated from row_masterclass_element, showing its
 * title, date and result as text. A row's PDF button is shown and wired only when the masterclass
 * has a PDF address; tapping it opens that address through an online viewer in a web view, via
 * AppUtils2.openWebview and the hosting activity.
 */
package app.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Masterclass;

import it.talrilin.app.R;
import it.talrilin.app.common.AppUtils2;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MasterclassViewHolder> {

    /**
     * Held by reference; getItemCount and onBindViewHolder read it directly, so position indexes
     * straight into it.
     */
    private ArrayList<Masterclass> masterclasses;
    /**
     * Context handed to openWebview when a PDF button is tapped.
     */
    private Activity activity;

    public CategoryAdapter(Activity activity, ArrayList<Masterclass> masterclasses){
        this.activity = activity;
        this.masterclasses = masterclasses;
    }

    @Override
    public void onBindViewHolder(MasterclassViewHolder holder, final int position){

        final Masterclass m = masterclasses.get(position);

        holder.titleView.setText(m.getTitle());
        holder.dateView.setText(m.getDate());
        holder.resultView.setText(m.getResult());

        // Both branches set visibility and listener because holders are recycled: without the
        // else, a row with no PDF could keep the button and listener bound for an earlier
        // masterclass.
        if(m.getPdf() != null){
            holder.pdfButton.setVisibility(View.VISIBLE);
            holder.pdfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The PDF address is appended, encoded so that its own query stays part of it,
                    // to an embedded online viewer address, and the result is passed to openWebview.
                    String pdf = "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(m.getPdf(), ":/");
                    AppUtils2.openWebview(activity, pdf, true);
                }
            });
        }else{
            holder.pdfButton.setVisibility(View.GONE);
            holder.pdfButton.setOnClickListener(null);
        }

    }

    @Override
    public MasterclassViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_masterclass_element, parent, false);

        return new MasterclassViewHolder(itemView);
    }

    @Override
    public int getItemCount(){
        return masterclasses.size();
    }

    public static class MasterclassViewHolder extends RecyclerView.ViewHolder {

        protected AppCompatTextView titleView;
        protected AppCompatTextView dateView;
        protected AppCompatTextView resultView;
        protected AppCompatButton pdfButton;

        /**
         * Looks up the four row views once per holder, so binding only sets their content.
         */
        public MasterclassViewHolder(View v){
            super(v);

            titleView = (AppCompatTextView) v.findViewById(R.id.row_melement_txt_title);
            dateView = (AppCompatTextView) v.findViewById(R.id.row_melement_txt_date);
            resultView = (AppCompatTextView) v.findViewById(R.id.row_melement_txt_result);
            pdfButton = (AppCompatButton) v.findViewById(R.id.row_melement_btn_pdf);

        }

    }

}
