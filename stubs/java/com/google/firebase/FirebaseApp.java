package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for firebase-common's FirebaseApp (not served). It only holds the application context
 * that the other Firebase stand-ins need; there is no options file and no server.
 */
public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /**
     * Creates the default app on the first call; later calls return it unchanged.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }

    /**
     * @throws IllegalStateException when initializeApp has not run yet
     */
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized; call FirebaseApp.initializeApp(Context) first");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
