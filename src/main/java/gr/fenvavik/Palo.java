/*
 * Sets up process-wide services when the application starts and exposes a few shared helpers to
 * the rest of the app. attachBaseContext runs first, installing MultiDex and storing the instance
 * in a static field that getInstance casts back. onCreate then initializes, in a fixed order,
 * crash reporting, the local database, Firebase, Google Analytics, alarms and the Fresco and
 * Picasso image loaders, and it registers Icepick-backed state saving with Bridge. The remote
 * config and tracker getters re-run their setup when their fields are null. A private
 * SharedPreferences file named after the package backs the string key/value helpers.
 */
package gr.fenvavik;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import co.syvitro.utils.helper.LogHelper;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.livefront.bridge.Bridge;
import com.livefront.bridge.SavedStateHandler;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import gr.fenvavik.alarm.PaloAlarmManager;

import icepick.Icepick;

import io.fabric.sdk.android.Fabric;

import ollie.Ollie;

public class Palo extends Application {

    /**
     * Assigned in attachBaseContext, which runs before onCreate, so getInstance returns null only
     * if it is called before the base context is attached.
     */
    private static Context app_context = null;

    public static Tracker mtracker;
    public static GoogleAnalytics analytics;

    /**
     * Holds the literal until onCreate replaces it with getPackageName(), so code reading it
     * earlier sees the literal.
     */
    public static String packagename = "gr.fenvavik.greece";

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    public void onCreate() {

        super.onCreate();
        // Crash reporting is started before the other init steps, so it is already set up while
        // they run.
        initFabric();
        initDatabase();
        initFirebase();
        initGoogleAnalytics();
        initAlarms();
        initFresco();
        initPicasso();
        initFacebook();

        packagename = getPackageName();

        // Every Bridge save or restore is delegated to Icepick for the given target; activities
        // call Bridge.restoreInstanceState, saveInstanceState and clear themselves.
        Bridge.initialize(getApplicationContext(), new SavedStateHandler() {
            @Override
            public void saveInstanceState(@NonNull Object target, @NonNull Bundle state) {
                Icepick.saveInstanceState(target, state);
            }

            @Override
            public void restoreInstanceState(@NonNull Object target, @Nullable Bundle state) {
                Icepick.restoreInstanceState(target, state);
            }
        });

    }

    private void initFirebase() {

        // If getting the remote config instance throws, for example because the default
        // FirebaseApp is not initialized yet, the app is initialized explicitly and the instance
        // is fetched again below.
        try {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        } catch (Exception e) {
            FirebaseApp.initializeApp(this);
        }

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A builder with no options keeps its default settings; values from the
        // remote_config_defaults XML apply until fetched values are activated.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        // The SDK level is sent as a string user property, so API 28 becomes "28".
        FirebaseAnalytics.getInstance(this).setUserProperty("os_version", "" + android.os.Build.VERSION.SDK_INT);
    }

    public static Palo getInstance() {
        return (Palo) Palo.app_context;
    }

    public FirebaseRemoteConfig getmFirebaseRemoteConfig() {

        // A null field reruns the whole initFirebase, which also reapplies the settings, the
        // defaults and the user property.
        if (mFirebaseRemoteConfig == null)
            initFirebase();

        return mFirebaseRemoteConfig;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate and its init calls, so classes in secondary
        // dex files can be loaded from then on.
        MultiDex.install(this);
        Palo.app_context = this;
    }

    private void initFacebook() {
    }

    private void initFabric() {
        Fabric.with(this, new Crashlytics());
    }

    private void initFresco() {
        Fresco.initialize(this);
    }

    private void initDatabase() {

        Ollie.with(Palo.this)
                .setName("palo.db")
                .setVersion(1)
                .setCacheSize(1024)
                .setLogLevel(Ollie.LogLevel.NONE)
                .init();

    }

    private void initAlarms() {

        // Runs on every process start: it first cancels through the manager and then schedules
        // again through the same getter.
        PaloAlarmManager.getInstance(this).cancelAllAlarms();
        PaloAlarmManager.getInstance(this).setAlarms();
    }


    public String getLocalPrefsKey(String key) {
        // Returns the empty string, not null, for a key that was never set.
        return getSharedPreferences(getPackageName(), MODE_PRIVATE).getString(key, "");
    }

    public void setLocalPrefsKey(String key, String value) {
        SharedPreferences settings = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, so the value is persisted when this
        // method returns.
        editor.commit();
    }

    private void initPicasso() {

        Picasso.Builder builder = new Picasso.Builder(this);
        // Integer.MAX_VALUE is passed as the maximum disk cache size in bytes, which is about 2
        // GB.
        builder.downloader(new OkHttpDownloader(this, Integer.MAX_VALUE));
        Picasso built = builder.build();
        // Picasso throws if a singleton already exists, so this must run before anything else
        // obtains the default Picasso instance.
        Picasso.setSingletonInstance(built);
    }

    private void initGoogleAnalytics() {

        analytics = GoogleAnalytics.getInstance(this);
        // Hits are batched and sent every 1800 seconds, which is 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        mtracker = analytics.newTracker("UA-00000000-0");
        mtracker.enableExceptionReporting(true);
        mtracker.enableAdvertisingIdCollection(true);
        // Automatic activity tracking is off, so a screen is recorded only where code logs it
        // explicitly.
        mtracker.enableAutoActivityTracking(false);

    }

    /**
     * Synchronized so that concurrent callers of this getter cannot both build a tracker; mtracker
     * is static, so one tracker serves every caller.
     */
    synchronized public Tracker getTracker() {
        if (mtracker == null) {
            initGoogleAnalytics();
        }
        return mtracker;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogHelper.with(Palo.class).e("onTerminate", "app onTerminate->");

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogHelper.with(Palo.class).e("onLowMemory", "app onLowMemory->");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogHelper.with(Palo.class).e("onConfigurationChanged", "app onConfigurationChanged->");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogHelper.with(Palo.class).e("onTrimMemory", "app onTrimMemory->");
    }

}
