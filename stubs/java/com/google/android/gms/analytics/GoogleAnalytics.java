package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (play-services-analytics, not served). Hands out trackers that
 * write their hits to logcat; nothing is dispatched.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private int dispatchPeriodSeconds;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Kept for the record only: there is no dispatcher here.
     */
    public void setLocalDispatchPeriod(int seconds) {
        dispatchPeriodSeconds = seconds;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
