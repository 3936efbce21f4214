/*
 * Sets the list's overscroll limit in code: overScrollBy hands overscrollDistance to super as the
 * vertical maximum and, after each step, reports the resulting scrollY to the handler whenever the
 * list sits at or above its top. pullUp returns the scroll to 0 and sends the handler a matching
 * rest call.
 */
package co.syvitro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that can be pulled past its ends by a set distance and reports pulls at its top to an
 * {@link OverScrollHandler}, e.g. to start a refresh once the pull reaches that distance.
 */
public class SyvitroOverScrollListView extends ListView {

    public interface OverScrollHandler {
        /**
         * Called on every overscroll step at the top and when the list returns to rest.
         *
         * @param deltaX  the vertical offset the list moves to: negative while pulled down past its
         *                top, 0 at rest, never below -scrollY
         * @param scrollX the horizontal scroll, always 0 for a list
         * @param scrollY the overscroll distance in pixels, so deltaX == -scrollY when the pull
         *                reaches its limit
         */
        void overScrollBy(int deltaX, int scrollX, int scrollY);
    }

    private int overscrollDistance;
    private OverScrollHandler overScrollHandler;

    public SyvitroOverScrollListView(Context context) {
        super(context);
    }

    public SyvitroOverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * How far, in dp, the list can be pulled past either end; 0 turns pulling off.
     */
    public void setOverscrollDistance(int distanceDp) {
        // Converted to pixels once here and truncated rather than rounded, e.g. 60 dp at density
        // 3.0 gives 180 px.
        overscrollDistance = (int) (distanceDp * getResources().getDisplayMetrics().density);
    }

    public void setOverScrollHandler(OverScrollHandler handler) {
        overScrollHandler = handler;
    }

    /**
     * Puts a list that is still pulled past its top back to rest, e.g. once a refresh is done.
     */
    public void pullUp() {
        scrollTo(0, 0);
        if (overScrollHandler != null) {
            // Sends 0 as the offset, the same rest state the handler receives when the list
            // settles at its top through overScrollBy.
            overScrollHandler.overScrollBy(0, 0, overscrollDistance);
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {
        // The caller's maxOverScrollY is replaced by overscrollDistance, so the platform's default
        // for this view never applies; with 0, super stops the list exactly at its ends.
        boolean clamped = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                scrollRangeY, maxOverScrollX, overscrollDistance, isTouchEvent);
        // super has moved the list by now, so getScrollY() is where this step ended up.
        if (overScrollHandler != null && getScrollY() <= 0) {
            overScrollHandler.overScrollBy(getScrollY(), getScrollX(), overscrollDistance);
        }
        // Passes super's clamped flag back unchanged, so the handler call has no effect on the
        // result the platform's scrolling receives.
        return clamped;
    }
}
