/*
 * Widens the overscroll allowance above the top of the scroll view. Drags past the top and the
 * return scroll both run through overScrollBy, so the scroll listener inherited from
 * ObservableScrollView reports negative offsets. The bottom edge keeps the platform's default
 * limit.
 */
package gr.fenvavik.new_views;

import android.content.Context;
import android.util.AttributeSet;

import com.melnykov.fab.ObservableScrollView;

/**
 * The scroll view of the detail pages. Dragging past the top scrolls it on into negative offsets
 * (up to {@link #MAX_OVERSCROLL_DP}), and it springs back to 0 when released, so the scroll
 * listener receives a negative t while the header is pulled down; the detail pages zoom their
 * header image on it.
 */
public class CustomDetailsScrollView extends ObservableScrollView {

    /**
     * In density-independent pixels; converted once per view in the constructor.
     */
    public static final int MAX_OVERSCROLL_DP = 100;

    private final int maxOverScroll;

    public CustomDetailsScrollView(Context context) {
        this(context, null);
    }

    public CustomDetailsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density-independent pixels to pixels. For example, at density 2 the limit is 200 px; the
        // result is rounded to the nearest pixel.
        maxOverScroll = Math.round(MAX_OVERSCROLL_DP * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Widens the vertical overscroll above the top, for drags and for the spring back alike, so
     * the return from a negative offset runs smoothly. The bottom keeps the usual limit.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // The wide limit applies when the view is already above the top or when this move would
        // take it there. For example, scrollY 0 and deltaY -30 give -30 < 0, so up to
        // maxOverScroll is allowed.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, scrollY + deltaY < 0 || scrollY < 0 ? maxOverScroll : maxOverScrollY, isTouchEvent);
    }
}
