/*
 * Toggles the revision/checks row when its header is tapped, keeping the expanded state in the
 * Session's finished flag, which onBindViewHolder reads back on rebind. Collapsing rotates the
 * arrow back and folds the panel. Expanding rotates the arrow, unfolds the panel with animation
 * and adds a one-shot ScrollToReviewListener that may scroll to the captured position after
 * relayout.
 */
package app.adapter;

import android.view.View;

import app.model.Session;

class ReviewRowClickListener implements View.OnClickListener {

    final LevelAdapter adapter;
    final Session session;
    final LevelAdapter.ReviewViewHolder viewHolder;
    final int position;

    ReviewRowClickListener(LevelAdapter adapter, Session session, LevelAdapter.ReviewViewHolder viewHolder, int position) {
        this.adapter = adapter;
        this.session = session;
        this.viewHolder = viewHolder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {

        // Expanding/collapsing
        if (this.session.isFinished()) {
            this.adapter.collapseArrow(this.viewHolder.rowImage);
            this.viewHolder.expansionLayout.collapse(true);
            this.session.setFinished(false);
        } else {
            this.adapter.expandArrow(this.viewHolder.rowImage);
            this.viewHolder.expansionLayout.expand(true);
            this.session.setFinished(true);
            this.viewHolder.expansionLayout.addOnLayoutChangeListener(new ScrollToReviewListener(this));
        }

    }

}
