/*
 * Both calls go straight to android.util.Log and keep nothing between calls.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics crash reporting (not served by any registry). Logs and exceptions go
 * to logcat only; no crash report is recorded or uploaded.
 */
public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    /**
     * Writes the message to logcat with the given Log priority.
     */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal", throwable);
    }
}
