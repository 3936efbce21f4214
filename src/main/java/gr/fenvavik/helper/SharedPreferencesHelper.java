/*
 * Reads and writes the app's persisted flags and settings in the SharedPreferences file named
 * after the package, opened in private mode. Each setter opens an editor, puts one value and calls
 * commit, which writes before returning, so a getter called afterwards sees the new value.
 * One-shot flags for the walkthroughs, the categories info page and three tutorials can only be
 * set to true. The three notification switches take any boolean and default to true. Text size,
 * the last ad timestamp and a per-day alarm marker complete the set. The class holds no state of
 * its own; every call fetches the preferences object again.
 */
package gr.fenvavik.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SharedPreferencesHelper {

    private static final String TAG = "SharedPreferencesHelper";
	
	/**
	 * These strings are the stored key names; renaming one makes values saved under the old name
	 * unreachable, and its getter falls back to its default.
	 */
	private static final String WALKTHROUGHS = "WALKTHROUGHS";
	
	private static final String CATEGORIES_INFO = "CATEGORIES_INFO";
	
	private static final String NOTIFICATIONS_MORNING = "NOTIFICATIONS_MORNING";
	
	private static final String NOTIFICATIONS_MIDDAY = "NOTIFICATIONS_MIDDAY";
	
	private static final String NOTIFICATIONS_NOON = "NOTIFICATIONS_NOON";
	
	private static final String TUTORIAL_DIGEST = "TUTORIAL_DIGEST";

    private static final String TUTORIAL_CHARTS = "TUTORIAL_CHARTS";

    private static final String TUTORIAL_CLUSTERS = "TUTORIAL_CLUSTERS";

	/**
	 * Sets if the walkthroughs have been presented. Defaults to false
	 * @param ctx - Application Context
	 */
	public static void setHasPresentedWalkthroughs(Context ctx){
		// commit writes to storage before returning, unlike apply, so this call blocks for the
		// duration of the write.
		SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(WALKTHROUGHS, true);
		edit.commit();
	}
	
	/**
	 * Returns true if the walkthroughs have been presented
	 * @param ctx - Application Context
	 */
	public static boolean getHasPresentedWalkthroughs(Context ctx){
		SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
		// Stays false until setHasPresentedWalkthroughs has run once; no method in this class sets
		// it back to false.
		return prefs.getBoolean(WALKTHROUGHS, false);
	}
	
	/**
	 * Sets if the categories info page is presented. Defaults to false
	 * @param ctx - Application Context
	 */
	public static void setHasPresentedCategoriesInfo(Context ctx){
		SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(CATEGORIES_INFO, true);
		edit.commit();
	}
	
	/**
	 * Defaults to false, so the categories info page counts as unseen until
	 * setHasPresentedCategoriesInfo is called.
	 */
	public static boolean getHasPresentedCategoriesInfo(Context ctx){
		SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getBoolean(CATEGORIES_INFO, false);
	}

    /**
     * Unlike the one-shot flags, this switch stores the caller's value, so it can be turned off
     * and back on; the midday and noon setters work the same way.
     */
    public static void setMorningNotificationStatus(Context ctx, boolean showIt){
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(NOTIFICATIONS_MORNING, showIt);
        edit.commit();
    }

    public static void setMiddayNotificationStatus(Context ctx, boolean showIt){
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(NOTIFICATIONS_MIDDAY, showIt);
        edit.commit();
    }

    public static void setNoonNotificationStatus(Context ctx, boolean showIt){
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(NOTIFICATIONS_NOON, showIt);
        edit.commit();
    }

    public static boolean getMorningNotificationStatus(Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        // Defaults to true, so morning notifications count as enabled until a setter stores false;
        // the midday and noon getters below share this default.
        return prefs.getBoolean(NOTIFICATIONS_MORNING, true);
    }

    public static boolean getMiddayNotificationStatus(Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(NOTIFICATIONS_MIDDAY, true);
    }

    public static boolean getNoonNotificationStatus(Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(NOTIFICATIONS_NOON, true);
    }

    /**
     * The three tutorial flags follow the walkthrough pattern: the setter can only store true and
     * the getter defaults to false.
     */
    public static void setHasPresentedDigestTutorial(Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(TUTORIAL_DIGEST, true);
        edit.commit();
    }

    public static boolean getHasPresentedDigestTutorial(Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(TUTORIAL_DIGEST, false);
    }

    public static void setHasPresentedChartsTutorial(Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(TUTORIAL_CHARTS, true);
        edit.commit();
    }

    public static boolean getHasPresentedChartsTutorial(Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(TUTORIAL_CHARTS, false);
    }

    public static void setHasPresentedClustersTutorial(Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(TUTORIAL_CLUSTERS, true);
        edit.commit();
    }

    public static boolean getHasPresentedClustersTutorial(Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(TUTORIAL_CLUSTERS, false);
    }

    /**
     * The size is kept as a String, not a number, so callers must parse it themselves.
     */
    public static void setdefaultTextSize( Context ctx , String size )
    {
        SharedPreferences prefs = ctx.getSharedPreferences( ctx.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor pref = prefs.edit();
        pref.putString("textSize", size);

        pref.commit();
    }

    public static String getdefaultTextSize ( Context ctx )
    {
        SharedPreferences pref  = ctx.getSharedPreferences( ctx.getPackageName(), Context.MODE_PRIVATE);
        // Returns "15" when no size has been saved.
        return pref.getString("textSize" , "15");
    }


    public static String getGeneralKey ( Context ctx )
    {
        //Reads the same preference as the text size
        SharedPreferences pref  = ctx.getSharedPreferences( ctx.getPackageName(), Context.MODE_PRIVATE);
        // So it also returns "15" by default and changes whenever setdefaultTextSize stores a new
        // size.
        return pref.getString("textSize" , "15");
    }


    public static Long getLastTimeStampAd( Context ctx )
    {
        SharedPreferences pref  = ctx.getSharedPreferences( ctx.getPackageName(), Context.MODE_PRIVATE);
        // 0 means no timestamp has been stored; the primitive long is boxed to Long on return.
        return pref.getLong("lastAd" , 0);

    }

    public static void setLastTimeStampAd ( Context ctx , Long timestamp )
    {
        SharedPreferences prefs = ctx.getSharedPreferences( ctx.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor pref = prefs.edit();
        // Passing a null Long throws NullPointerException here, because it is unboxed for putLong.
        pref.putLong("lastAd", timestamp);

        pref.commit();
    }

    public static boolean getAlarmRunToday(Context context) {
        SharedPreferences prefs = context.getSharedPreferences( context.getPackageName(), Context.MODE_PRIVATE);
        // Returns true only when the stored string equals the current date formatted now in the
        // default time zone, so the answer turns false once that local date changes.
        if (new SimpleDateFormat("yyyy-MM-dd").format(new Date()).equals(prefs.getString("last_run_correct_alarm", ""))) {
            return true;
        } else {
            return false;
        }
    }

    public static void setAlarmRunToday(Context context) {
        SharedPreferences prefs = context.getSharedPreferences( context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // Uses the same pattern as getAlarmRunToday; changing one pattern without the other stops
        // the two strings from matching.
        edit.putString("last_run_correct_alarm", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        edit.commit();
    }
}
