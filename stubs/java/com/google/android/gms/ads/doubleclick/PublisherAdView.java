package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for Google Mobile Ads' DFP banner (play-services-ads, not served). An empty
 * FrameLayout that never shows an ad: each loadAd reports onAdFailedToLoad(ERROR_CODE_NO_FILL) on
 * the main thread to the listener set by then (callers set it right after loadAd), so every
 * caller takes its no-ad path.
 */
public class PublisherAdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private AdSize[] adSizes;

    private final Runnable reportNoFill = new Runnable() {
        @Override
        public void run() {
            if (adListener != null) {
                adListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
            }
        }
    };

    public PublisherAdView(Context context) {
        super(context);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        handler.removeCallbacks(reportNoFill);
        handler.post(reportNoFill);
    }

    /**
     * Nothing is showing or refreshing, so there is nothing to pause.
     */
    public void pause() {
    }

    public void resume() {
    }

    /**
     * Drops a pending failure report and the listener.
     */
    public void destroy() {
        handler.removeCallbacks(reportNoFill);
        adListener = null;
    }
}
