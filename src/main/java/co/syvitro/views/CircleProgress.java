/*
 * Draws a round progress indicator: a translucent filled pie sector for progress out of max inside
 * a stroked ring, centred as a square in the padded area. The setters only store values and
 * invalidate, so all geometry is worked out again in onDraw, and animateProgress drives
 * setProgress through one ValueAnimator at a time.
 */
package co.syvitro.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle whose filled sector shows progress out of max, inside a border ring. max comes from
 * android:max in the layout, 100 if absent, or setMax. A disabled view is drawn faded.
 */
public class CircleProgress extends View {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max;
    private int progress;
    private ValueAnimator animator;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads android:max straight from the attribute set in the android namespace, with no
        // styleable; a view built in code, where attrs is null, gets 100.
        max = attrs == null ? 100 : attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
        finishedPaint.setStyle(Paint.Style.FILL);
        finishedPaint.setColor(0x66FFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        // 2 dp converted to pixels, e.g. 4 px at density 2.0; onDraw derives its inset from this
        // same width.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /**
     * Animates from the current progress to target over durationMs, starting after delayMs. A
     * running animation is replaced.
     */
    public void animateProgress(int target, int durationMs, int delayMs) {
        // Cancelling first stops the old animator from pushing its own values through setProgress
        // alongside the new one.
        if (animator != null) animator.cancel();
        // Starts from the current progress, so a second call mid-animation carries on from where
        // the first stopped; e.g. at 40 on the way to 100, a new target of 20 animates from 40
        // down to 20.
        animator = ValueAnimator.ofInt(progress, target);
        animator.setDuration(durationMs);
        animator.setStartDelay(delayMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Colour of the sector covering the progress.
     */
    public void setFinishedColor(int color) {
        finishedPaint.setColor(color);
        invalidate();
    }

    /**
     * Colour of the ring around the whole circle.
     */
    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.3f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke width: a stroke is centred on the oval's edge, so pulling the oval in by
        // this much keeps the whole ring inside the view.
        float inset = borderPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // size is the side of the largest square that fits the padded area, and left and top
        // centre that square along the longer axis; e.g. a 300x200 view with no padding gives size
        // 200, left 50 and top 0.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        oval.set(left + inset, top + inset, left + size - inset, top + size - inset);

        // Skips the sector when max is 0 or below, which also keeps the division from being by
        // zero, and when progress is 0 or negative.
        if (max > 0 && progress > 0) {
            // Starts at twelve o'clock and runs clockwise; progress above max fills the circle.
            float sweep = 360f * Math.min(progress, max) / max;
            canvas.drawArc(oval, -90, sweep, true, finishedPaint);
        }
        canvas.drawOval(oval, borderPaint);
    }
}
