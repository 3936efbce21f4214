/*
 * Keeps one Matrix of zoom and pan that onDraw applies to the canvas before Drawee draws. Two
 * gesture detectors, both fed from onTouchEvent, change it: the scale detector scales around the
 * focus point and the pan detector translates. After every change, keepInside maps the view
 * rectangle through the matrix and shifts the content back over the view.
 */
package co.syvitro.views.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

/**
 * A Fresco image view that zooms with a pinch (1x to 4x, around the fingers) and, while zoomed,
 * pans with one finger without showing anything beyond the view's edges. Back at 1x the parent
 * (e.g. a ViewPager) gets its touch events again.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {
    private static final float MAX_SCALE = 4f;

    private final Matrix transform = new Matrix();
    private final RectF bounds = new RectF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector panDetector;
    /**
     * The total zoom is tracked apart from the matrix, so the limits and the pan check never need
     * to read it back out.
     */
    private float scale = 1f;

    public ZoomableDraweeView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new total is clamped to 1..4 and divided by the old total to give the step
                // to apply; e.g. at 3.5 with a gesture factor of 1.5 the total would be 5.25, is
                // capped at 4, and the step is 4/3.5, about 1.14.
                float factor = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                transform.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
        panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At 1x a one-finger drag is not handled here, which leaves it to the parent.
                if (scale <= 1f) return false;
                transform.postTranslate(-distanceX, -distanceY);
                keepInside();
                return true;
            }
        });
    }

    /**
     * Moves the zoomed content back so it still covers the whole view.
     */
    private void keepInside() {
        bounds.set(0, 0, getWidth(), getHeight());
        transform.mapRect(bounds);
        // A gap on the left or top is closed before one on the opposite side; at a scale of 1 or
        // more the mapped rectangle is at least as large as the view, so only one side of each
        // axis can show a gap.
        float dx = bounds.left > 0 ? -bounds.left : Math.max(0, getWidth() - bounds.right);
        float dy = bounds.top > 0 ? -bounds.top : Math.max(0, getHeight() - bounds.bottom);
        transform.postTranslate(dx, dy);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        panDetector.onTouchEvent(event);
        // While zoomed, one-finger moves pan the image instead of turning the page.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        // super still receives every event, so Drawee's own touch handling runs, but this view
        // always reports the event as consumed.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(transform);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
