/*
 * Locks a drag onto the horizontal axis. Once the gesture detector judges a scroll to be mainly
 * horizontal, the pager asks its parent to stop intercepting touches until the finger lifts, so an
 * enclosing scroll container cannot take over a sideways swipe. The flag is kept across the events
 * of one gesture and cleared on ACTION_UP.
 */
package gr.fenvavik.new_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.viewpager.widget.ViewPager;

public class NewsDetailsCustomViewPager  extends ViewPager{

    private GestureDetector mGestureDetector;
    /**
     * True from the first horizontal scroll of a gesture until ACTION_UP; ACTION_CANCEL does not
     * clear it.
     */
    private boolean mIsLockOnHorizontalAxis = false;

    private class XScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Upward finger moves never count; otherwise horizontal wins only when its distance is
            // strictly larger, so a tie counts as vertical.
            if(distanceY > 0)return false;
            return Math.abs(distanceX) > Math.abs(distanceY);
        }
    }
    public NewsDetailsCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new XScrollDetector());
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @Nullable @Size(2) int[] offsetInWindow) {

      return   super.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        return super.onInterceptTouchEvent(event);
    }

    /**
     * Returns a readable name for a touch action.
     */
    public static String getTouchType(int action) {
            // Compares the whole action value, so an action that carries pointer-index bits
            // matches no case.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    return "ACTION_DOWN";
                case MotionEvent.ACTION_UP:
                    return "ACTION_UP";
                case MotionEvent.ACTION_SCROLL:
                    return "ACTION_SCROLL";
                case MotionEvent.ACTION_MOVE:
                    return "ACTION_MOVE";
                case MotionEvent.ACTION_CANCEL:
                    return "ACTION_CANCEL";
            }
        return "UKNOWN_TYPE";
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once locked, the detector is no longer fed for the rest of the gesture; for example, a
        // move with distanceX -20 and distanceY -4 makes onScroll return true, the detector
        // returns true, and the lock latches.
        if(!mIsLockOnHorizontalAxis){
            mIsLockOnHorizontalAxis = mGestureDetector.onTouchEvent(event);
        }
        // Only the reset belongs to this condition; the call after it runs for every event.
        if(event.getAction() == MotionEvent.ACTION_UP)
            mIsLockOnHorizontalAxis = false;
            // On ACTION_UP this passes false and releases the ancestors; on any other event it
            // passes the current lock.
            getParent().requestDisallowInterceptTouchEvent(mIsLockOnHorizontalAxis);
        return super.onTouchEvent(event);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);

    }

}
