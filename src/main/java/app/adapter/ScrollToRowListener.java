package app.adapter;

import android.view.View;

/**
 * After a relayout, scrolls the list to the clicked section row, but only when the row is not
 * first and isFullyVisible(v) is true. It listens to that one relayout only, so a row expanded
 * again adds a fresh listener without the old ones scrolling too.
 */
class ScrollToRowListener implements View.OnLayoutChangeListener {

    final LevelRowClickListener rowClickListener;

    ScrollToRowListener(LevelRowClickListener rowClickListener) {
        this.rowClickListener = rowClickListener;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (rowClickListener.position > 0)
            if (this.rowClickListener.adapter.listener.isFullyVisible(v)) {
                rowClickListener.adapter.listener.scrollTo(rowClickListener.position);
            }
        v.removeOnLayoutChangeListener(this);
    }

}
