/*
 * A thin subclass of the library's ObservableWebView that passes both constructors through
 * unchanged, so layouts can declare it by this package's name.
 */
package co.syvitro.views;

import android.content.Context;
import android.util.AttributeSet;

import com.github.ksoichiro.android.observablescrollview.ObservableWebView;

/**
 * A WebView that reports its scrolling to ksoichiro's scroll callbacks.
 */
public class SyvitroObservableWebView extends ObservableWebView {

    public SyvitroObservableWebView(Context context) {
        super(context);
    }

    public SyvitroObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
