/*
 * Registered by ToggleClickListener on a row's expansion layout right after it expands, and reads
 * that listener's adapter, holder and position. Scrolling happens only when the position is above
 * zero and the fragment's isRowVisible returns true for the laid-out view.
 */
package app.adapter;

import android.view.View;

class LayoutChangeListener implements View.OnLayoutChangeListener{

    final ToggleClickListener toggleClickListener;

    LayoutChangeListener(ToggleClickListener toggleClickListener){
        this.toggleClickListener = toggleClickListener;
    }

    // Scrolls to the expanded row once, then stops listening
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom){

        if(toggleClickListener.position > 0){

            if(toggleClickListener.adapter.fragment.isRowVisible(v)){
                toggleClickListener.adapter.fragment.scrollToPosition(toggleClickListener.position);
            }

        }

        // Removed in every case, so this listener reacts to a single layout pass.
        toggleClickListener.holder.expansionLayout.removeOnLayoutChangeListener(this);
    }

}
