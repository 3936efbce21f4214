/*
 * Holds app-wide constants: the Greek locale and Athens time zone, hour values, identifier and
 * endpoint strings, and a lookup from a category key to its placeholder drawable. DateHelper
 * formats every date string with LOCALE, so month and day names follow it.
 */
package gr.fenvavik.helper;

import gr.fenvavik.R;

import java.util.Locale;
import java.util.TimeZone;

public class LocalizedStatics {

	/* 		----------------------------- Date/Timezone - START -----------------------------      */

	public final static Locale LOCALE = new Locale("el", "GR");
	/**
	 * An ID that TimeZone.getTimeZone does not recognize yields GMT rather than an error.
	 */
	public final static TimeZone TIMEZONE = TimeZone.getTimeZone("Europe/Athens");
	public static Boolean Ads_ENABLED = true;

	/* 		----------------------------- Date/Timezone - END -----------------------------      */

	public final static int HOUR_MIDNIGHT = 24;
	public final static int HOUR_NOON = 18;
	public final static int HOUR_MIDDAY = 12;
	public final static int HOUR_MORNING = 8;

	public final static int MIDDAY_HOUR = 8;

	public final static int MIDDAY_HOUR_EXACT = 9;
	public final static int MIDDAY_MINUTE_EXACT = 0;

	public final static int MORNING_HOUR = 4;
	public final static int MORNING_HOUR_EXACT = 5;
	public final static int MORNING_MINUTE_EXACT = 0;

	public final static int NOON_HOUR = 14;
	public final static int NOON_HOUR_EXACT = 15;
	public final static int NOON_MINUTE_EXACT = 0;


	public final static String GA_UUID = "YOUR_GA_TRACKING_ID";
	public final static String FACEBOOK_ID = "YOUR_FACEBOOK_APP_ID";
	public final static String CONTACT_EMAIL = "digest@newsapp.example";
	public final static String TERMS_URL = "http://www.newsapp.example/digest-privacy-policy.html";

	public final static String BASE_URL = "http://pro.newsapp.example/devpro/grapi/web/greece/api/";


	/**
	 * Picks the drawable for a category key by exact, case-sensitive match: world gives
	 * R.drawable.world, while World, an unknown key, or any value UtilitiesHelper.isEmpty reports
	 * as empty gives R.drawable.generic.
	 */
	public static int getFailureImage(String category) {
		if (UtilitiesHelper.isEmpty(category)){
			return R.drawable.generic;
		}
		if (category.equals("greece")) {
			return R.drawable.greece;
		} else if (category.equals("world")) {
			return R.drawable.world;
		}else if (category.equals("financial")){
			return R.drawable.financial;
		}else if (category.equals("sports")){
			return R.drawable.sports;
		}else if (category.equals("culture")){
			return R.drawable.culture;
		} else if (category.equals("science")){
			return R.drawable.science;
		} else if (category.equals("woman")){
			return R.drawable.woman;
		} else if (category.equals("cars")){
			return R.drawable.cars;
		}else if (category.equals("man")){
			return R.drawable.man;
		}else if (category.equals("local")){
			return R.drawable.local;
		}else {
			return R.drawable.generic;
		}
	}

}
