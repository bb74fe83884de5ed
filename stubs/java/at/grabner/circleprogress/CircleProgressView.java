// Stand-in for the CircleProgressView library (not served by any registry): only the members this app calls.
// Draws a rim ring and, over it, a bar arc for the current value out of 100; values can be animated.
package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    /**
     * The maximum is fixed at 100 in this stub, whereas the library lets it be changed with
     * setMaxValue; a value outside 0 to 100 is clamped only when the sweep is drawn.
     */
    private static final float MAX_VALUE = 100f;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int[] barColors = {Color.parseColor("#FF5E35B1")};
    private float currentValue = 0f;
    private ValueAnimator animator;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 8 * context.getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(stroke);
        rimPaint.setColor(Color.parseColor("#22000000"));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(stroke);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setBarColor(int... colors) {
        barColors = colors;
        barPaint.setShader(null);
        invalidate();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public void setValueAnimated(float to, long duration) {
        setValueAnimated(currentValue, to, duration);
    }

    public void setValueAnimated(float from, float to, long duration) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentValue = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        currentValue = from;
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        barPaint.setShader(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = barPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - 2 * inset;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        bounds.set(left, top, left + size, top + size);

        if (barColors.length > 1) {
            if (barPaint.getShader() == null) {
                barPaint.setShader(new SweepGradient(bounds.centerX(), bounds.centerY(), barColors, null));
            }
        } else if (barColors.length == 1) {
            barPaint.setColor(barColors[0]);
        }

        canvas.drawArc(bounds, 0f, 360f, false, rimPaint);
        float sweep = 360f * Math.max(0f, Math.min(currentValue, MAX_VALUE)) / MAX_VALUE;
        canvas.drawArc(bounds, -90f, sweep, false, barPaint);
    }
}
