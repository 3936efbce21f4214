/*
 * Draws only the settled shape for each state, with fixed proportions.
 */
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for MaterialMenu's drawable (not served). Draws the navigation icon for its state, a
 * burger (three lines), a back arrow or an X, in the given colour and stroke. A state change is
 * shown at once, without the morphing animation.
 */
public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        BURGER, ARROW, X
    }

    /**
     * Line thickness in dp.
     */
    public enum Stroke {
        /**
         * Only THIN exists here, unlike MaterialMenu, which offers further stroke widths.
         */
        THIN(2);

        final int dp;

        Stroke(int dp) {
            this.dp = dp;
        }
    }

    /** Intrinsic size in dp, the size of a toolbar navigation button. */
    private static final int SIZE_DP = 40;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState iconState = IconState.BURGER;
    private boolean neverDrawTouch;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = Math.round(SIZE_DP * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.dp * density);
        paint.setColor(color);
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    /**
     * Shows the new state at once; drawTouch is ignored, as touch feedback is never drawn here.
     */
    public void animateIconState(IconState iconState, boolean drawTouch) {
        setIconState(iconState);
    }

    /**
     * Kept for the record: this drawable draws no touch feedback in any case.
     */
    public void setNeverDrawTouch(boolean neverDrawTouch) {
        this.neverDrawTouch = neverDrawTouch;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        // The icon takes half of the smaller side, like a 20dp glyph in a 40dp button.
        float half = Math.min(b.width(), b.height()) / 4f;
        switch (iconState) {
            case BURGER:
                float gap = half * 0.7f;
                canvas.drawLine(cx - half, cy - gap, cx + half, cy - gap, paint);
                canvas.drawLine(cx - half, cy, cx + half, cy, paint);
                canvas.drawLine(cx - half, cy + gap, cx + half, cy + gap, paint);
                break;
            case ARROW:
                canvas.drawLine(cx - half, cy, cx + half, cy, paint);
                canvas.drawLine(cx - half, cy, cx, cy - half, paint);
                canvas.drawLine(cx - half, cy, cx, cy + half, paint);
                break;
            case X:
                float d = half * 0.8f;
                canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
                canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
                break;
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
