/*
 * Holds app-wide constants: a debug switch and log tag, a page count, two service intervals, an
 * AD_ITEM value, intent action strings and integer request codes. Each action string appends its
 * own dotted suffix to Palo.packagename, so all of them share that one prefix and differ only in
 * the suffix. No methods or state live here; other code reads these fields directly.
 */
package gr.fenvavik.helper;

import gr.fenvavik.Palo;

public class PaloStatics {

    public static final boolean DEBUG = false;

    public static final String TAG = "PALO";

	public static final int PAGES = 7;
	
	public static final int SERVICE_INTERVAL = 900000; //once every 15 min
	
	/**
	 * Twice SERVICE_INTERVAL, in the same unit: 1800000 against 900000.
	 */
	public static final int SERVICE_INTERVAL_NEW = 1800000; //once every 30 min
	
	public static final int AD_ITEM = 10;

	public static final String MORNING_ACTION = Palo.packagename + ".morning";
	
	public static final String MIDDAY_ACTION = Palo.packagename + ".midday";
	
	public static final String NOON_ACTION = Palo.packagename + ".noon";
	
	public static final String TEST_ACTION = Palo.packagename + ".test";
	
	/**
	 * The three time-of-day codes work out to 1276, 1277 and 1278; TEST_REQUEST_CODE below is
	 * 1378, so all four are distinct.
	 */
	public static final int MORNING_REQUEST_CODE = 1200 + 76;

	public static final int MIDDAY_REQUEST_CODE = 1200 + 77;

	public static final int NOON_REQUEST_CODE = 1200 + 78;

	public static final int TEST_REQUEST_CODE = 1300 + 78;

	public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";

	/**
	 * Works out to 1300, a value no other code in this class uses.
	 */
	public static final int NOTIFICATION_REQUEST_CODE = 1200 + 100;

	public static final String ACTION_SHOW_NOTIFICATION = Palo.packagename + ".notification.show";
	
	public static final String ACTION_FROM_NOTIFICATION = Palo.packagename + ".notification.open";
	
	public static final String ACTION_NEWS_STREAM = Palo.packagename + ".news.stream";
	
	public static final String ACTION_HOT_TOPICS = Palo.packagename + ".hot.topics";
	
	public static final String ACTION_VIDEO_STREAM = Palo.packagename + ".video.stream";
	
	public static final String ACTION_SETTINGS_NOTIFICATIONS = Palo.packagename + ".settings.notifications";

    public static final String ACTION_SETTINGS_CATEGORIES = Palo.packagename + ".settings.categories";

    public static final String ACTION_SETTINGS_ABOUT = Palo.packagename + ".settings.about";

    public static final String ACTION_SETTINGS_TERMS = Palo.packagename + ".settings.terms";

    public static final String ACTION_SPLASH_REFRESH = Palo.packagename + ".splash.refresh";

    public static final String ACTION_HOT_TOPICS_LIST = Palo.packagename + ".hot.topics.list";

    /**
     * These two work out to 1400 and 1401, clear of the alarm and notification codes above.
     */
    public static final int SETTINGS_NOTIFICATIONS_CODE = 1200 + 200;
	
	public static final int SETTINGS_CATEGORIES_CODE = 1200 + 201;
}
