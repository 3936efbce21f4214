/*
 * Is a ViewPager nested inside another pager that never reacts to touch. Its pages change only
 * when code calls setCurrentItem. Since it refuses touch and reports that it cannot scroll
 * sideways, horizontal drags over it are handled by the outer pager.
 */
package gr.fenvavik.helpers_new;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager nested in a page of the father (outer) pager whose pages change only from code,
 * through setCurrentItem from buttons. It takes no touch itself and never claims to scroll
 * horizontally, so horizontal swipes over it go to the father pager and switch its tabs.
 */
public class NonSwipeableViewPager extends ViewPager {

    /**
     * The pager this one sits in; it gets the horizontal swipes this one refuses.
     */
    private ViewPager fatherVp;

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the reference; nothing in this class reads it.
     */
    public void setFatherVp(ViewPager fatherVp) {
        this.fatherVp = fatherVp;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so taps still reach the buttons inside its pages.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Leaving every event, including the down event, unconsumed sends the gesture on to the
        // parent views.
        return false;
    }

    /**
     * The father pager asks its children whether they can scroll before it intercepts a drag;
     * answering no lets it take the swipe.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }
}
