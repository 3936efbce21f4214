/*
 * Logging wrapper around android.util.Log that stays silent unless Statics.DEBUG is true. Callers
 * get the single shared instance through with(), which records the class whose name becomes the
 * tag for the lifecycle methods; those methods then route through v(). The recorded class is a
 * static field, so each log call should go through with() just before the logging method to keep
 * the tag matched to its caller.
 */
package co.syvitro.utils.helper;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

public class LogHelper {
    private static LogHelper instance = null;
    private static Class clazz;

    /**
     * Creates the instance on first use and overwrites the shared class on every call; for
     * example, with(SyvitroActivity.class).onStart() logs tag
     * co.syvitro.activities.SyvitroActivity with message onStart.
     */
    public static LogHelper with(Class<?> clazz) {
        if (instance == null) {
            instance = new LogHelper();
        }

        instance.clazz = clazz;
        return instance;
    }

    public void onCreate() {
        if (!Statics.DEBUG) return;
        v(clazz.getName(), "onCreate");
    }

    public void onStart() {
        if (!Statics.DEBUG) return;
        v(clazz.getName(), "onStart");
    }

    public void onResume() {
        if (!Statics.DEBUG) return;
        v(clazz.getName(), "onResume");
    }

    public void onPause() {
        if (!Statics.DEBUG) return;
        v(clazz.getName(), "onPause");
    }

    public void onStop() {
        if (!Statics.DEBUG) return;
        v(clazz.getName(), "onStop");
    }

    public void onDestroy() {
        if (!Statics.DEBUG) return;
        v(clazz.getName(), "onDestroy");
    }

    public void onAttach(Activity activity) {
        if (!Statics.DEBUG) return;
        v(clazz.getName(), "onAttach");
    }

    public void onDetach() {
        if (!Statics.DEBUG) return;
        v(clazz.getName(), "onDetach");
    }

    public void onCreateView() {
        if (!Statics.DEBUG) return;
        v(clazz.getName(), "onCreateView");
    }

    public void onActivityCreated() {
        if (!Statics.DEBUG) return;
        v(clazz.getName(), "onActivityCreated");
    }

    public void onDestroyView() {
        if (!Statics.DEBUG) return;
        v(clazz.getName(), "onDestroyView");
    }

    /**
     * These level methods use the tag they are given, not the recorded class.
     */
    public void d(String tag, String msg) {
        if (!Statics.DEBUG) return;
        Log.d(tag, msg);
    }

    public void e(String tag, String msg) {
        if (!Statics.DEBUG) return;
        Log.e(tag, msg);
    }

    public void i(String tag, String msg) {
        if (!Statics.DEBUG) return;
        Log.i(tag, msg);
    }

    public void v(String tag, String msg) {
        if (!Statics.DEBUG) return;
        Log.v(tag, msg);
    }

    public static void writeToSD(String prefix, JSONObject object) {
    }
}
