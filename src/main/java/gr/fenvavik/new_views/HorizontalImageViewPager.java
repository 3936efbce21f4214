/*
 * Passes every touch event this ViewPager receives in onTouchEvent through a GestureDetector whose
 * listener judges whether a scroll is mainly horizontal, then lets ViewPager handle the event as
 * usual. The detector's answer never changes what any method here returns, so paging behaves as in
 * the base class.
 */
package gr.fenvavik.new_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import co.syvitro.views.SyvitroObservableScrollView;

/**
 * A {@code ViewPager} that feeds its touch events through a horizontal scroll detector.
 */
public class HorizontalImageViewPager extends ViewPager {

    /**
     * Set from outside through setScrollViewParent; it stays null until then.
     */
    private CustomDetailsScrollView scrollViewParent;


    public HorizontalImageViewPager(Context context) {
        super(context);
        // The detector field is final, so each constructor must create it.
        mGestureDetector = new GestureDetector(context, new XScrollDetector());
    }

    public HorizontalImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new XScrollDetector());

    }

    SyvitroObservableScrollView mScrollView;

    private class XScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // GestureDetector passes the previous position minus the current one, so a positive
            // distanceY means the finger moved up, and such moves never count as horizontal; for
            // example, distanceX -12 and distanceY -5 give 12 > 5, so the result is true.
            if(distanceY > 0)return false;
            return Math.abs(distanceX) > Math.abs(distanceY);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return super.onInterceptTouchEvent(ev);
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        return super.dispatchTouchEvent(event);
    }

    private final GestureDetector mGestureDetector;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result only decides whether the same event is fed to it a second time.
        if (!mGestureDetector.onTouchEvent(event)) {
            mGestureDetector.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }

    public void setScrollViewParent(CustomDetailsScrollView scrollViewParent) {
        this.scrollViewParent = scrollViewParent;
    }

}
