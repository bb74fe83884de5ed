/*
 * Lists the digital tasks of one course as a title-less dialog. newInstance stores the course and
 * a level string in the arguments, and onCreate reads both back before any view exists.
 * onCreateView binds the header image, title and row container, then bindHeader fills the header
 * and calls populateDigitals to add one row per task. The level string chooses the header image,
 * level name and star images. onStart sizes the window from the tablet flag.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.model.Course;
import app.model.DigitalActivity;

import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.R;

public class TeenDigitalDialogFragment extends DialogFragment {

    private boolean isTablet;
    /**
     * Read from the arguments in onCreate. It supplies the description for the title and the task
     * list for the rows.
     */
    private Course teenElement;
    /**
     * Passed unchanged to the AppUtils2 helpers that pick images and the level name resource.
     */
    private String teenLevel;

    private ImageView levelImage;
    private AppCompatTextView titleView;
    private LinearLayout digitsLayout;

    public static TeenDigitalDialogFragment newInstance(Course teenElement, String teenLevel) {
        TeenDigitalDialogFragment frag = new TeenDigitalDialogFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("mElem",teenElement);
        arg.putString("teen_level",teenLevel);
        frag.setArguments(arg);

        return frag;
    }

    /**
     * Removing all views first means calling this again rebuilds the rows instead of adding
     * duplicates. It needs digitsLayout bound and teenElement read, so it runs only after
     * onCreateView's lookups.
     */
    public void populateDigitals(){
        LayoutInflater li = getLayoutInflater();
        digitsLayout.removeAllViews();

        for(int i=0;i<teenElement.getTasks().size();i++){
            // This is final so the click listener below can capture it.
            final DigitalActivity digitalItem = teenElement.getTasks().get(i);
            View layout = li.inflate(R.layout.layout_teen_digital,null);

            LinearLayout layoutDigit = layout.findViewById(R.id.teen_digital_layout_layout);
            TextView title = layout.findViewById(R.id.teen_digital_txt_name);
            TextView date = layout.findViewById(R.id.teen_digital_txt_date);
            TextView score = layout.findViewById(R.id.teen_digital_txt_score);
            AppCompatImageView starImage = layout.findViewById(R.id.teen_digital_img_star);

            title.setText(digitalItem.getTitle());
            // A task counts as completed only when both score and date are non-null and non-empty.
            // A score of 80 then shows as 80% in the color chosen for that score, with a full
            // star. Any other task falls to one of the two branches below, which do the same
            // thing.
            if(digitalItem.getScore() != null && digitalItem.getDate() != null){
                if(!digitalItem.getScore().isEmpty() && !digitalItem.getDate().isEmpty()){
                    date.setText(digitalItem.getDate());
                    score.setText(digitalItem.getScore()+"%");
                    score.setTextColor(ContextCompat.getColor(getActivity(),AppUtils2.getScoreColor(digitalItem.getScore())));
                    starImage.setImageResource(AppUtils2.getTeenStarFullImage(teenLevel));
                    // Completed rows get no click listener, so tapping them opens nothing.
                    layoutDigit.setOnClickListener(null);
                }else{
                    // An unfinished task shows the tap-to-begin text and an empty star. Tapping
                    // opens the task URL in a landscape web view only when the URL is non-null and
                    // non-empty text, and otherwise does nothing.
                    date.setText(R.string.tap_to_begin);
                    starImage.setImageResource(AppUtils2.getTeenStarEmptyImage(teenLevel));
                    layoutDigit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(digitalItem.getUrl() != null && AppUtils2.isNonEmptyText(digitalItem.getUrl())){
                                AppUtils2.openWebviewLandscape(getActivity(),digitalItem.getUrl());
                            }
                        }
                    });
                }
            }else{
                date.setText(R.string.tap_to_begin);
                starImage.setImageResource(AppUtils2.getTeenStarEmptyImage(teenLevel));
                layoutDigit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(digitalItem.getUrl() != null && AppUtils2.isNonEmptyText(digitalItem.getUrl())){
                            AppUtils2.openWebviewLandscape(getActivity(),digitalItem.getUrl());
                        }
                    }
                });
            }

            digitsLayout.addView(layout);
        }
    }

    /**
     * Sets the level image and a title that joins the level name, a spaced dash and the course
     * description, then builds the task rows.
     */
    public void bindHeader(){
        levelImage.setImageResource(AppUtils2.getTeenWarmupImage(teenLevel));

        StringBuilder sb = new StringBuilder(getString(AppUtils2.getTeenLevelName(teenLevel)));
        sb.append(" - ").append(teenElement.getDescription());
        titleView.setText(sb);

        populateDigitals();
    }

    /**
     * The arguments are read here, before onCreateView, so teenElement and teenLevel are set when
     * bindHeader runs.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        teenElement = (Course) getArguments().getSerializable("mElem");
        teenLevel = getArguments().getString("teen_level");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // request a window without the title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View rootView = inflater.inflate(R.layout.frag_dialog_teen_digital,
                container, false);

        levelImage = rootView.findViewById(R.id.frag_dialog_teen_digital_img_digital);
        titleView = rootView.findViewById(R.id.frag_dialog_teen_digital_txt_level_and_name);
        digitsLayout = rootView.findViewById(R.id.frag_dialog_teen_digital_layout_digitals);
        isTablet = getResources().getBoolean(R.bool.isTablet);

        // All three views must already be bound, because bindHeader and populateDigitals write to
        // them.
        bindHeader();
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        final Dialog d = getDialog();

        if (d != null) {
            d.getWindow().setWindowAnimations(R.style.dialog_animation_fade);

            // Tablets get the real screen width divided by 2.5, truncated: 1600 pixels gives 640.
            // Phones fill the parent's width, and the height wraps the content.
            int width = isTablet ? (int) (AppUtils.getRealScreenWidth(getActivity())/ 2.5) : WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            d.getWindow().setLayout(width, height);
        }
    }
}
