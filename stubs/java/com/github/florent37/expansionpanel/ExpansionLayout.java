// Stand-in for the ExpansionPanel library's ExpansionLayout (not served by any registry): only the members this app calls.
// Collapsed, its content is GONE and it measures 0 high; expanding shows the content and grows to its height.
package com.github.florent37.expansionpanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Unlike the library's ExpansionLayout, which extends NestedScrollView, this stub is a FrameLayout
 * and does not scroll. Here expand and collapse only move a 0-to-1 fraction, animated over 300 ms
 * or set at once, and onMeasure scales the children's unbounded height by that fraction.
 */
public class ExpansionLayout extends FrameLayout {

    private static final long DURATION = 300;

    private boolean expanded = false;
    private float fraction = 0f;
    private ValueAnimator animator;

    public ExpansionLayout(Context context) {
        super(context);
    }

    public ExpansionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (!expanded) {
            child.setVisibility(View.GONE);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand(boolean animated) {
        if (expanded) {
            return;
        }
        expanded = true;
        setContentVisibility(View.VISIBLE);
        animateTo(1f, animated);
    }

    public void collapse(boolean animated) {
        if (!expanded) {
            return;
        }
        expanded = false;
        animateTo(0f, animated);
    }

    private void animateTo(final float target, boolean animated) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animated) {
            setFraction(target);
            return;
        }
        animator = ValueAnimator.ofFloat(fraction, target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    setFraction(target);
                }
            }
        });
        animator.start();
    }

    private void setFraction(float value) {
        fraction = value;
        if (value == 0f) {
            setContentVisibility(View.GONE);
        }
        requestLayout();
    }

    private void setContentVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * fraction));
    }
}
