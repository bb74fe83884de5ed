/*
 * Toggles a section row when its header is tapped, using the Lesson's done flag as the expanded
 * state that onBindViewHolder reads back on rebind. Each tap animates the arrow through the
 * adapter, folds or unfolds the panel with animation and flips the flag. Expanding also adds a
 * one-shot ScrollToRowListener that uses the bind-time position.
 */
package app.adapter;

import android.view.View;

import app.model.Lesson;

class LevelRowClickListener implements View.OnClickListener {
    final LevelAdapter adapter;
    final Lesson lesson;
    final LevelAdapter.LevelViewHolder viewHolder;
    final int position;

    LevelRowClickListener(LevelAdapter adapter, Lesson lesson, LevelAdapter.LevelViewHolder viewHolder, int position) {
        this.adapter = adapter;
        this.lesson = lesson;
        this.viewHolder = viewHolder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {

        // Expanding/collapsing
        if (this.lesson.isDone()) {
            this.adapter.collapseArrow(this.viewHolder.rowImage);
            this.viewHolder.expansionLayout.collapse(true);
            this.lesson.setDone(false);
        } else {
            this.adapter.expandArrow(this.viewHolder.rowImage);
            this.viewHolder.expansionLayout.expand(true);
            this.viewHolder.expansionLayout.addOnLayoutChangeListener(new ScrollToRowListener(this));
            this.lesson.setDone(true);
        }

    }

}
