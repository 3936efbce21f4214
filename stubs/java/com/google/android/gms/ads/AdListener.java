package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' listener (play-services-ads, not served). The ad stand-ins only
 * ever call onAdFailedToLoad; every callback does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
