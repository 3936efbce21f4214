/*
 * Abstract scroll listener for the fab library's ObservableScrollView. Subclasses supply
 * onScrollUp and onScrollDown, and setScrollThreshold stores a distance in mScrollThreshold.
 */
package co.syvitro.utils.helper;

import android.widget.ScrollView;

import com.melnykov.fab.ObservableScrollView;

public abstract class ScrollViewScrollDetector implements ObservableScrollView.OnScrollChangedListener {
    private int mScrollThreshold;

    @Override
    public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
    }

    public void setScrollThreshold(int scrollThreshold) {
        mScrollThreshold = scrollThreshold;
    }

    protected abstract void onScrollUp();

    protected abstract void onScrollDown();
}
