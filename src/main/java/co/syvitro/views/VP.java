/*
 * Overrides only onMeasure. When the height is not fixed, it measures each attached page and
 * passes the tallest height to ViewPager as an exact spec.
 */
package co.syvitro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that can sit inside a scroll view: unless its height is fixed, it takes the height
 * of its tallest page.
 */
public class VP extends ViewPager {

    public VP(Context context) {
        super(context);
    }

    public VP(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A scroll view measures its child with an unspecified height, which would leave the pager
        // with no height at all.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each page is measured with the pager's own width spec and an unspecified height
                // so it reports its natural height; only the pages the pager currently holds as
                // children count toward the maximum.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
