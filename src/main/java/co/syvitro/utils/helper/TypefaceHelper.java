/*
 * Loads Roboto fonts from the app's assets and caches each Typeface by its asset path, so repeated
 * lookups reuse one object. The FONT constants are the paths callers pass to get().
 */
package co.syvitro.utils.helper;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceHelper {
    private static final String TAG = "TypefaceHelper";

    private static final Hashtable<String, Typeface> mTypefaces = new Hashtable<>();

    public static final String FONT = "fonts/Roboto-Regular.ttf";

    public static final String FONT_LIGHT = "fonts/Roboto-Light.ttf";

    public static final String FONT_THIN = "fonts/Roboto-Thin.ttf";

    public static final String FONT_MEDIUM = "fonts/Roboto-Medium.ttf";

    public static final String FONT_BOLD = "fonts/Roboto-Bold.ttf";


    public static Typeface get(Context c, String path) {
        // Locking the map makes the check, the load and the put one step, so two threads cannot
        // both load the same path.
        synchronized (mTypefaces) {
            if (!mTypefaces.containsKey(path)) {
                try {
                    Typeface typeface = Typeface.createFromAsset(c.getAssets(), path);
                    mTypefaces.put(path, typeface);
                } catch (Exception e) {
                    LogHelper.with(Typeface.class).e(TAG, "Could not get typeface '" + path + "' because " + e.getMessage());

                    // A failed load is not cached, so a later call with the same path tries to
                    // load it again.
                    return Typeface.DEFAULT;

                }
            }
            return mTypefaces.get(path);
        }
    }
}
