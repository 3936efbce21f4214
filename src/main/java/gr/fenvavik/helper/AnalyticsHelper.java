/*
 * Static helpers that send Google Analytics event and screen-view hits, plus nested classes of
 * string and int constants used as their arguments. The two activity-based methods get the Tracker
 * from the application object, which must be a Palo; the App variant takes a Tracker directly.
 * Each log method treats a null dimension map as empty and copies every map entry onto the hit as
 * a custom dimension, keyed by an index as in ExtraValue, before sending. The settings fragment,
 * for example, passes Screen constants as screen names and event categories and Action constants
 * as event actions.
 */
package gr.fenvavik.helper;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import gr.fenvavik.Palo;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {


    /** Wrapper for Google Analytics Tracking
     *
     * @param activity current activity that invoked this call
     * @param category Event category
     * @param action Event action
     * @param label Event label
     * @param customDimensions Custom dimension values
     */
    public static void logEventWithExtra(Activity activity, String category, String action, String label, Map<Integer, String> customDimensions) {

        // When activity is null the call does nothing and no hit is sent.
        if (activity != null && activity instanceof Activity) {
            // Casts the application to Palo, so an application of another class causes
            // ClassCastException here.
            Tracker mTracker = ((Palo) activity.getApplication()).getTracker();

            // A null map is replaced with an empty one, so the dimension loop below runs zero
            // times instead of throwing.
            if (customDimensions == null) { customDimensions = new HashMap<Integer, String>(); }

            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory(category);
            builder.setAction(action);
            // The label may be null; every call from the settings fragment passes null.
            builder.setLabel(label);
            // Each entry sets one custom dimension: key ExtraValue.DIGEST_TYPE (7) with the value
            // from getStringForDigestType(2) puts MIDDAY in dimension 7 of this hit.
            for (Map.Entry<Integer, String> next : customDimensions.entrySet()) {
                builder.setCustomDimension(next.getKey(), next.getValue());
            }
            // Dimensions set on the builder belong to this hit only, not to later hits from the
            // same tracker.
            mTracker.send(builder.build());
        }
    }


    /** Wrapper for Google Analytics Tracking where the tracker is already initialized
     *
     * @param mTracker Google Analytics Tracker
     * @param category Event category
     * @param action Event action
     * @param label Event label
     * @param customDimensions Custom dimension values
     */
    public static void logEventWithExtraApp(Tracker mTracker, String category, String action, String label, Map<Integer, String> customDimensions) {

        // Builds the event the same way as logEventWithExtra, but without a guard, so mTracker
        // must be non-null.
        if (customDimensions == null) { customDimensions = new HashMap<Integer, String>(); }
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction(action);
        builder.setLabel(label);
        for (Map.Entry<Integer, String> next : customDimensions.entrySet()) {
            builder.setCustomDimension(next.getKey(), next.getValue());
        }
        mTracker.send(builder.build());
    }


    /** Wrapper for Google Analytics Screen Tracking
     *
     * @param activity current activity that invoked this call
     * @param screen Screen name
     * @param customDimensions Custom dimension values
     */
    public static void logScreenWithExtra(Activity activity, String screen, Map<Integer, String> customDimensions) {
        // There is no null check here, unlike logEventWithExtra: activity must be non-null and its
        // application must be a Palo.
        Tracker mTracker = ((Palo) activity.getApplication()).getTracker();
        // setScreenName stores the name on the tracker itself, so it goes with this screen view
        // and stays attached to later hits from the same tracker until it is changed.
        mTracker.setScreenName(screen);
        if (customDimensions == null) { customDimensions = new HashMap<Integer, String>(); }

        // This hit carries only the custom dimensions added below; the screen name comes from the
        // tracker.
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

        for (Map.Entry<Integer, String> next : customDimensions.entrySet()) {
            builder.setCustomDimension(next.getKey(), next.getValue());
        }
        mTracker.send(builder.build());
    }


    /** Get string representation of a digest type value
     *
     * @param digestType Value for Digest Type key
     * @return String representation of the digest type
     */
    public static String getStringForDigestType(int digestType) {
        // Maps digest type codes to the labels used in analytics: 1 gives MORNING, 2 gives MIDDAY,
        // 3 gives NOON.
        switch (digestType) {
            case 1:
                return "MORNING";
            case 2:
                return "MIDDAY";
            case 3:
                return "NOON";
        }
        // Any other code, such as 0 or a negative value, yields an empty string rather than an
        // error.
        return "";
    }


    /** Class, with String constants, for dispatching available screens in the application */
    public class Screen {
        //Top-level Activities/Fragments
        public static final String DIGEST_LIST_HOME_TAB = "DIGEST_LIST_HOME_TAB";
        public static final String NEWS_STREAM_LIST = "NEWS_STREAM_LIST";
        public static final String HOT_TOPICS_LIST_HOME_TAB = "HOT_TOPICS_LIST_HOME_TAB";
        public static final String MENU = "MENU";
        /**
         * The settings fragment passes this value both as its screen name and as its event
         * category.
         */
        public static final String SETTINGS = "SETTINGS";
        public static final String EDIT_CATEGORIES_INITIAL = "EDIT_CATEGORIES_INITIAL";
        public static final String EDIT_CATEGORIES = "EDIT_CATEGORIES";
        //Activities/Fragments accessed via other screens
        public static final String WALKTHROUGHS = "WALKTHROUGHS";
        public static final String HOME = "HOME";
        public static final String SPLASH = "SPLASH";
        public static final String HOT_TOPICS = "HOT_TOPICS";
        public static final String DIGEST_END = "DIGEST_END";
        /**
         * Reports record the string value, not the field name; this value has a space where the
         * name has an underscore.
         */
        public static final String CLUSTER_DETAILS = "CLUSTER DETAILS";
        public static final String RELATED_ARTICLES_LIST = "RELATED_ARTICLES_LIST";
        public static final String HOT_TOPICS_LIST = "HOT_TOPICS_LIST";
        public static final String VIDEO_STREAM_LIST = "VIDEO_STREAM_LIST";
        public static final String EDIT_NOTIFICATIONS = "EDIT_NOTIFICATIONS";
        public static final String ABOUT = "ABOUT";
        public static final String TERMS = "TERMS";
    }

    /** Class, with String constants, for dispatching available actions in the application */
    public class Action {
        /**
         * Values here are sent as the event action; the settings fragment uses EDIT_CATEGORIES,
         * EDIT_NOTIFICATIONS, VIEW_WALKTHROUGHS, VIEW_TERMS, RATE_US, VIEW_ABOUT and SEND_EMAIL.
         */
        public static final String VIEW = "VIEW";
        public static final String CLICK = "CLICK";
        public static final String TEXT_CLICK = "TEXT_CLICK";
        public static final String ICON_CLICK= "ICON_CLICK";
        public static final String CLICK_POPUP = "CLICK_POPUP";
        public static final String SHARE = "SHARE";
        public static final String TRACK_SLIDE_LEFT_RIGHT = "TRACK_SLIDE_LEFT_RIGHT";

        public static final String CYCLES_CLICKS = "CYCLES_CLICKS";
        public static final String VIEW_ARTICLES = "VIEW_ARTICLES";
        public static final String REFRESH_STREAM = "REFRESH_STREAM";
        public static final String SCROLL_10_ARTICLES = "SCROLL_10_ARTICLES";
        public static final String VIEW_STREAM = "VIEW_STREAM";

        public static final String VIEW_ARTICLE_FOOTER = "VIEW_ARTICLE_FOOTER";
        public static final String VIEW_DIGEST_ARTICLE = "VIEW_DIGEST_ARTICLE";

        public static final String CLUSTER_VIEW = "CLUSTER_VIEW";
        public static final String CLUSTER_FOOTER = "CLUSTER_FOOTER";

        public static final String HOME_NEXT_DIGEST = "HOME_NEXT_DIGEST";
        public static final String HOME_PREV_DIGEST = "HOME_PREV_DIGEST";
        public static final String DIGEST_LIST = "DIGEST_LIST";
        public static final String VIEW_DIGEST_STREAM = "VIEW_DIGEST_STREAM";
        public static final String VIEW_DIGEST_LIST = "VIEW_DIGEST_LIST";
        public static final String VIEW_NEWS_STREAM= "VIEW_NEWS_STREAM";
        public static final String EDIT_NOTIFICATIONS = "EDIT_NOTIFICATIONS";
        public static final String NEWS_STREAM_CATEGORIES = "NEWS_STREAM_CATEGORIES";
        public static final String EDIT_CATEGORIES = "EDIT_CATEGORIES";
        public static final String VIEW_ABOUT = "VIEW_ABOUT";
        public static final String VIEW_WALKTHROUGHS = "VIEW_WALKTHROUGHS";
        public static final String VIEW_TERMS = "VIEW_TERMS";
        public static final String SEND_EMAIL = "SEND_EMAIL";
        public static final String RATE_US = "RATE_US";

        public static final String MULTIMEDIA_SCROLLING = "MULTIMEDIA_SCROLLING";
        public static final String CLICK_TO_PLAY = "CLICK_TO_PLAY";
        public static final String REFRESH_VIDEO_STREAM = "REFRESH_VIDEO_STREAM";

        public static final String CLICK_TO_TOPIC = "CLICK_TO_TOPIC";
        public static final String CLICK_TO_BLOGS = "CLICK_TO_BLOGS";
        public static final String CLICK_TO_SITES = "CLICK_TO_SITES";
    }

    /** Class for dispatching available labels in the application */
    public class Labels {
    }

    /** Class, with String constants, for dispatching available GA categories */
    public class Categories {
        /**
         * Event category values; some differ from Screen values of a similar name only by a space,
         * such as HOT TOPICS against HOT_TOPICS, so the two sets do not match in reports.
         */
        public static final String SPLASH = "SPLASH";
        public static final String DIGESTS = "DIGESTS";
        public static final String HOT_TOPICS = "HOT TOPICS";
        public static final String NEWS_STREAM = "NEWS STREAM";
        public static final String VIDEO_STREAM = "VIDEO STREAM";
        public static final String MENU = "MENU";
        public static final String SETTINGS = "SETTINGS";
        public static final String DIGEST_END = "DIGEST_END";
        public static final String CLUSTER_DETAILS = "CLUSTER DETAILS";
        public static final String WALKTHROUGHS = "WALKTHROUGHS";
        public static final String EXCEPTION_LOG = "EXCEPTION_LOG";
        public static final String PUSH_NOTIFICATION = "PUSH_NOTIFICATION";
    }


    /** Class, with int constants, for storing available CustomDimension indexes in the application */
    public class ExtraValue {
        /**
         * Custom dimension indexes used as map keys for the log methods; each one selects one
         * dimension slot on a hit, from 1 to 15.
         */
        public static final int CLUSTER_ID = 1;
        public static final int CLUSTER_TITLE = 2;
        public static final int RELATED_ARTICLE_ID = 3;
        public static final int RELATED_ARTICLE_TITLE = 4;
        public static final int CATEGORY = 5;
        public static final int DIGEST_ID = 6;
        public static final int DIGEST_TYPE = 7;
        public static final int TYPE = 8;
        public static final int TAB_NAME= 9;
        public static final int TOPIC_NAME= 10;
        public static final int SOURCE= 11;
        public static final int DIGEST_DATE= 12;
        public static final int DIGEST_TIMESTAMP= 13;
        public static final int NOTIFICATION_TYPE= 14;
        public static final int CRASH_LOG = 15;
    }

}
