/*
 * Lists the units of one course as a title-less dialog. Each row has a done or not-done check and
 * an optional button that opens a linked document. newInstance stores the course and a level
 * string in the arguments, and onCreate reads them. onCreateView binds the header views, then
 * bindHeader sets the lesson image and title and calls populateLessons to add one row per unit.
 * The level string picks the images and the tint color. onStart sizes the window.
 */
package app.dialog;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import app.model.Choice;
import app.model.Course;

import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.R;

public class TeenLessonsDialogFragment extends DialogFragment {

    private boolean isTablet;
    /**
     * Supplies the description for the title and the units that become rows.
     */
    private Course teenElement;
    private String teenLevel;

    private ImageView lessonsImage;
    private AppCompatTextView titleView;
    private LinearLayout lessonsLayout;

    public static TeenLessonsDialogFragment newInstance(Course teenElement, String teenLevel) {
        TeenLessonsDialogFragment frag = new TeenLessonsDialogFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("mElem",teenElement);
        arg.putString("teen_level",teenLevel);
        frag.setArguments(arg);

        return frag;
    }

    /**
     * Clearing the container first lets a repeat call rebuild the rows instead of appending
     * duplicates. It relies on lessonsLayout having been bound in onCreateView.
     */
    public void populateLessons(){
        LayoutInflater li = getLayoutInflater();
        lessonsLayout.removeAllViews();

        for(int i=0;i<teenElement.getUnits().size();i++){
            // This is final so the button listener can capture it for its URL.
            final Choice lessonItem = teenElement.getUnits().get(i);
            View layout = li.inflate(R.layout.layout_teen_lesson,null);

            TextView txtLabel = layout.findViewById(R.id.teen_lesson_txt_name);
            TextView txtDate = layout.findViewById(R.id.teen_lesson_txt_date);
            AppCompatImageView imgStatus = layout.findViewById(R.id.teen_lesson_img_check);
            Button btnLabel = layout.findViewById(R.id.teen_lesson_btn_pdf);

            txtLabel.setText(lessonItem.getText());
            // An index of exactly 1 marks the unit done: its label is shown in the date field with
            // a full check. Any other index leaves the date field as the layout defines it and
            // shows an empty check.
            if(lessonItem.getIndex() == 1){
                txtDate.setText(lessonItem.getLabel());
                imgStatus.setImageResource(AppUtils2.getCheckFullTeenImage(teenLevel));
            }else{
                imgStatus.setImageResource(AppUtils2.getCheckEmptyTeenImage(teenLevel));
            }
            // A non-null value shows the document button. A null value hides it with GONE, which
            // also frees its space in the row.
            if(lessonItem.getValue() != null){
                btnLabel.setVisibility(View.VISIBLE);
                btnLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The value is percent-encoded, except colons and slashes, before it is
                        // appended as the viewer's url parameter. A space in the path becomes %20,
                        // so the link stays one query value.
                        AppUtils2.openWebview(getActivity(),"http://docs.google.com/gview?embedded=true&url="+Uri.encode(lessonItem.getValue(), ":/"),true);
                    }
                });
            }else{
                btnLabel.setVisibility(View.GONE);
            }

            // The tint is applied after the check image is set, so both the full and the empty
            // check take the level's color.
            AppUtils.tintImageFromResource(getActivity(), imgStatus, AppUtils2.getTeenColor(teenLevel));

            lessonsLayout.addView(layout);
        }
    }

    /**
     * Sets the lesson image and a title made of the level name, a spaced dash and the course
     * description, then builds the rows. It needs the views bound and the arguments read first.
     */
    public void bindHeader(){
        lessonsImage.setImageResource(AppUtils2.getTeenLessonImage(teenLevel));

        StringBuilder sb = new StringBuilder(getString(AppUtils2.getTeenLevelName(teenLevel)));
        sb.append(" - ").append(teenElement.getDescription());
        titleView.setText(sb);

        populateLessons();
    }

    /**
     * This runs before onCreateView, so both fields are ready when bindHeader is called there.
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

        View rootView = inflater.inflate(R.layout.frag_dialog_teen_lessons,
                container, false);

        lessonsImage = rootView.findViewById(R.id.frag_dialog_teen_lessons_img_lessons);
        titleView = rootView.findViewById(R.id.frag_dialog_teen_lessons_txt_level_and_name);
        lessonsLayout = rootView.findViewById(R.id.frag_dialog_teen_lessons_layout_lessons);
        isTablet = getResources().getBoolean(R.bool.isTablet);

        bindHeader();
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        final Dialog d = getDialog();

        if (d != null) {
            d.getWindow().setWindowAnimations(R.style.dialog_animation_fade);

            // Tablets get the real screen width divided by 2.5, truncated: 1200 pixels gives 480.
            // Phones fill the parent's width, and the height wraps the content.
            int width = isTablet ? (int) (AppUtils.getRealScreenWidth(getActivity())/ 2.5) : WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            d.getWindow().setLayout(width, height);
        }
    }
}
