/*
 * Subclasses ObservableGridView with only its two constructors, so layouts can inflate it under
 * this package; all scrolling and grid behaviour comes from the parent class.
 */
package co.syvitro.views;

import android.content.Context;
import android.util.AttributeSet;

import com.github.ksoichiro.android.observablescrollview.ObservableGridView;

/**
 * A GridView that takes header views spanning all columns (addHeaderView before setAdapter).
 */
public class HeaderGridView extends ObservableGridView {

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
