package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Fabric SDK (not served by any registry). with() only records which kits were
 * asked for in the log; nothing is started and nothing is sent anywhere.
 */
public class Fabric {

    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        for (Kit kit : kits) {
            Log.d("Fabric", "kit " + kit.getClass().getSimpleName() + " (local stand-in, no reporting)");
        }
        return instance;
    }
}
