package com.livefront.bridge;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for Livefront Bridge (not served). The real library keeps saved state outside the
 * Bundle; here the handler given to initialize simply writes into and reads from the Bundle
 * itself, and clear has nothing to drop.
 */
public class Bridge {

    private static SavedStateHandler handler;

    private Bridge() {
    }

    public static void initialize(Context context, SavedStateHandler savedStateHandler) {
        handler = savedStateHandler;
    }

    public static void saveInstanceState(Object target, Bundle state) {
        handler.saveInstanceState(target, state);
    }

    public static void restoreInstanceState(Object target, Bundle state) {
        handler.restoreInstanceState(target, state);
    }

    /**
     * No state is held outside the Bundle, so nothing to clear.
     */
    public static void clear(Object target) {
    }
}
