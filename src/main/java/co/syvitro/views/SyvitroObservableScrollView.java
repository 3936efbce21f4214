/*
 * Only forwards the two constructors to the library's ObservableScrollView, one for code and one
 * for layout inflation; all listener behaviour is inherited unchanged.
 */
package co.syvitro.views;

import android.content.Context;
import android.util.AttributeSet;

import com.melnykov.fab.ObservableScrollView;

/**
 * A ScrollView that reports scroll changes through
 * {@link ObservableScrollView.OnScrollChangedListener}.
 */
public class SyvitroObservableScrollView extends ObservableScrollView {

    public SyvitroObservableScrollView(Context context) {
        super(context);
    }

    public SyvitroObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
