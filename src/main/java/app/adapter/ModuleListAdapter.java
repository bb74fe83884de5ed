/*
 * Shows each Course as a card row with its title as a number, its description as a name,
 * language-specific icons and one star per task. On phones the header toggles an expansion panel:
 * ToggleClickListener flips the course's done flag and animates the arrow, and bind reads that
 * flag back to restore each recycled row's state. LayoutChangeListener then asks the fragment to
 * scroll to the newly expanded row. Tapping the lessons or digital area opens a dialog for that
 * course.
 */
package app.adapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.TeenDigitalDialogFragment;
import app.dialog.TeenLessonsDialogFragment;
import app.fragments2.ModulePageFragment;
import app.model.Course;
import app.model.DigitalActivity;

import com.github.florent37.expansionpanel.ExpansionLayout;

import it.talrilin.app.R;
import it.talrilin.app.common.AppUtils;
import it.talrilin.app.common.AppUtils2;

import java.util.ArrayList;

public class ModuleListAdapter extends RecyclerView.Adapter<ModuleListAdapter.TeenModuleViewHolder>{

    /**
     * Used for resources, screen sizes, star image views and the fragment manager that shows the
     * dialogs.
     */
    private FragmentActivity activity;
    /**
     * Package-private so LayoutChangeListener can call isRowVisible and scrollToPosition on the
     * hosting page.
     */
    ModulePageFragment fragment;
    private ArrayList<Course> modules;
    /**
     * Selects the image and tint variants requested from AppUtils2 and is passed on to both
     * dialogs.
     */
    private String language;

    public ModuleListAdapter(ModulePageFragment fragment, FragmentActivity activity, ArrayList<Course> modules, String language){
        this.fragment = fragment;
        this.activity = activity;
        this.modules = modules;
        this.language = language;
    }

    @Override
    public int getItemCount(){
        return modules.size();
    }

    @Override
    public void onBindViewHolder(final TeenModuleViewHolder holder, final int position){

        final Course c = modules.get(position);
        holder.nameView.setText(c.getDescription());
        holder.numberView.setText(c.getTitle());

        holder.numberImage.setImageResource(AppUtils2.getTeenExagonImage(language));
        holder.lessonsImage.setImageResource(AppUtils2.getTeenLessonImage(language));
        holder.digitalImage.setImageResource(AppUtils2.getTeenWarmupImage(language));

        AppUtils2.tintTeenLevelIcon(activity, holder.lessonsStateImage, language);
        AppUtils2.tintTeenLevelIcon(activity, holder.digitalStateImage, language);

        populateStars(holder, c);

        // The done flag acts as the expanded state here; applying it without animation on every
        // bind keeps a recycled holder from showing the panel state of the course it held before.
        if(!activity.getResources().getBoolean(R.bool.isTablet)) {
            if (c.isDone()) {
                if (holder.expansionLayout != null) {
                    holder.expansionLayout.expand(false);
                }
                holder.arrowImage.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);

            } else {
                if (holder.expansionLayout != null){
                    holder.expansionLayout.collapse(false);
                }
                holder.arrowImage.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);

            }
        }
        // Listeners are replaced on every bind, so they always refer to the course now at this
        // position.
        holder.lessonsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TeenLessonsDialogFragment df = TeenLessonsDialogFragment.newInstance(c, language);
                df.show(activity.getSupportFragmentManager(), null);

            }
        });

        holder.digitalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TeenDigitalDialogFragment df = TeenDigitalDialogFragment.newInstance(c, language);
                df.show(activity.getSupportFragmentManager(), null);

            }
        });

        // Header toggling exists only on phones; on tablets no click listener is set, matching the
        // arrow the view holder hides there.
        if(!activity.getResources().getBoolean(R.bool.isTablet)) {
            // The listener captures the bind-time position, which LayoutChangeListener later uses
            // to scroll.
            holder.headerLayout.setOnClickListener(new ToggleClickListener(this, c, holder, position));
        }

    }

    @Override
    public TeenModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.row_teen_module_element, parent, false);

        return new TeenModuleViewHolder(activity, itemView);
    }

    /**
     * Rotates the arrow from 0 to 180 degrees over 250 ms, setting the rotation on each animation
     * frame; ToggleClickListener calls it when a row expands.
     */
    public void animateArrowDown(final ImageView arrow){
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 180F);
        animator.setDuration(250);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rotation = (float) animation.getAnimatedValue();
                arrow.setRotation(rotation);
            }
        });
    }

    /**
     * Rotates from 180 to 360 degrees over 250 ms; 360 looks the same as 0, so a later
     * animateArrowDown starting at 0 does not jump. Called when a row collapses.
     */
    public void animateArrowUp(final ImageView arrow){
        ValueAnimator animator = ValueAnimator.ofFloat(180F, 360F);
        animator.setDuration(250);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rotation = (float) animation.getAnimatedValue();
                arrow.setRotation(rotation);
            }
        });
    }

    /**
     * Rebuilds the star row from scratch: one ImageView per task of the course, full when the task
     * has both a non-empty score and a non-empty date, empty otherwise. Existing stars are removed
     * first because holders are reused, and a course with no tasks leaves the row empty.
     */
    public void populateStars(TeenModuleViewHolder holder, Course c){

        holder.starsLayout.removeAllViews();

        // Stars are square; tablets scale from screen height, phones from width. On a phone 1080
        // px wide, 1080 / 21 gives 51 px after integer division.
        int size;
        if(activity.getResources().getBoolean(R.bool.isTablet)){
            size = AppUtils.getRealScreenHeight(activity)/30;
        }else{
            size = AppUtils.getRealScreenWidth(activity)/21;
        }
        int padding= activity.getResources().getDimensionPixelSize(R.dimen.padding_small);

        // Every star but the last gets a right margin of padding_small; the last uses lastParams
        // with no margin, so the row has no trailing gap.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(size, size);
        params.setMargins(0,0,padding,0);
        params.gravity = Gravity.CENTER_VERTICAL;
        lastParams.gravity = Gravity.CENTER_VERTICAL;

        ImageView star;
        DigitalActivity p;
        for(int i = 0; i < c.getTasks().size(); i++){
            // Each task is cast to DigitalActivity; a task of another type throws
            // ClassCastException here.
            p = (DigitalActivity) c.getTasks().get(i);
            star = new ImageView(activity);
            // A null score or date counts the same as an empty one.
            if(p.getScore() != null && p.getDate() != null) {
                if (!p.getScore().isEmpty() && !p.getDate().isEmpty()) {
                    star.setImageResource(AppUtils2.getTeenStarFullImage(language));
                } else {
                    star.setImageResource(AppUtils2.getTeenStarEmptyImage(language));
                }
            }else{
                star.setImageResource(AppUtils2.getTeenStarEmptyImage(language));
            }
            if(i+1 == c.getTasks().size()){
                star.setLayoutParams(lastParams);
            }else{
                star.setLayoutParams(params);

            }
            holder.starsLayout.addView(star);

        }

    }

    /**
     * Caches the row's views and sizes the number badge once per holder, from screen size and the
     * isTablet resource, rather than on each bind.
     */
    public static class TeenModuleViewHolder extends RecyclerView.ViewHolder{

        protected ExpansionLayout expansionLayout;
        protected LinearLayout headerLayout;
        protected RelativeLayout numberLayout;
        protected AppCompatTextView nameView;
        protected AppCompatTextView numberView;
        protected ImageView numberImage;
        protected ImageView lessonsImage;
        protected ImageView digitalImage;
        protected ImageView lessonsStateImage;
        protected ImageView digitalStateImage;
        protected ImageView arrowImage;
        protected LinearLayout starsLayout;
        protected LinearLayout lessonsLayout;
        protected LinearLayout digitalLayout;

        public TeenModuleViewHolder(Activity activity, View itemView){
            super(itemView);

            CardView cardView = (CardView) itemView.findViewById(R.id.teen_module_card);

            expansionLayout = (ExpansionLayout) itemView.findViewById(R.id.teen_module_element_expansion_layout);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.teen_module_element_header);
            nameView = (AppCompatTextView) itemView.findViewById(R.id.teen_module_element_txt_name);
            numberView = (AppCompatTextView) itemView.findViewById(R.id.teen_module_element_txt_number);
            numberLayout = (RelativeLayout) itemView.findViewById(R.id.teen_module_element_layout_number);
            numberImage = (ImageView) itemView.findViewById(R.id.teen_module_element_img_number);
            lessonsImage = (ImageView) itemView.findViewById(R.id.teen_module_element_lessons_img);
            digitalImage = (ImageView) itemView.findViewById(R.id.teen_module_element_digital_img);
            lessonsStateImage = (ImageView) itemView.findViewById(R.id.teen_module_element_img_state_lessons);
            digitalStateImage = (ImageView) itemView.findViewById(R.id.teen_module_element_img_state_digital);
            arrowImage = (ImageView) itemView.findViewById(R.id.teen_module_element_img_arrow);
            starsLayout = (LinearLayout) itemView.findViewById(R.id.teen_module_element_layout_stars);
            lessonsLayout = (LinearLayout) itemView.findViewById(R.id.teen_module_element_lessons_layout);
            digitalLayout = (LinearLayout) itemView.findViewById(R.id.teen_module_element_digital_layout);

            View expandLine = itemView.findViewById(R.id.teen_module_element_expand_line);

            // Square badge size: on tablets a ninth of the screen height, on phones the width
            // divided by 5.5 and truncated, so 1080 px gives 196 px.
            int size;
            if(activity.getResources().getBoolean(R.bool.isTablet)){
                // Tablets get the larger name text and no arrow, since no header toggle is wired
                // there.
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.txt_mlarge));

                arrowImage.setVisibility(View.GONE);

                size = AppUtils.getRealScreenHeight(activity)/9;
            }else{
                size = (int) (AppUtils.getRealScreenWidth(activity)/5.5);

            }

            numberLayout.getLayoutParams().width = size;
            numberLayout.getLayoutParams().height = size;

        }

    }

}
