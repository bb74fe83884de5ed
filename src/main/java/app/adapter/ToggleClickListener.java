/*
 * Toggles a module row's expansion panel on header taps. The course's done flag stores the
 * expanded state: a done course is cleared and collapsed with animation; otherwise the flag is
 * set, the panel expands and, when the panel exists, gets a one-shot LayoutChangeListener so the
 * row can be scrolled into place.
 */
package app.adapter;

import android.view.View;

import com.github.florent37.expansionpanel.ExpansionLayout;

import app.model.Course;

class ToggleClickListener implements View.OnClickListener{

    final Course course;
    /**
     * Fields are package-private so LayoutChangeListener can read the adapter, holder and
     * position.
     */
    final ModuleListAdapter.TeenModuleViewHolder holder;
    final ModuleListAdapter adapter;
    final int position;

    ToggleClickListener(ModuleListAdapter adapter, Course course, ModuleListAdapter.TeenModuleViewHolder holder, int position){
        this.adapter = adapter;
        this.course = course;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v){

        if(course.isDone()){

            adapter.animateArrowUp(holder.arrowImage);

            course.setDone(false);
            ExpansionLayout expansionLayout = holder.expansionLayout;
            if(expansionLayout != null){
                expansionLayout.collapse(true);
            }


        }else{

            adapter.animateArrowDown(holder.arrowImage);

            course.setDone(true);
            ExpansionLayout expansionLayout = holder.expansionLayout;
            if(expansionLayout != null){
                expansionLayout.expand(true);
                holder.expansionLayout.addOnLayoutChangeListener(new LayoutChangeListener(this));
            }
        }

    }

}
