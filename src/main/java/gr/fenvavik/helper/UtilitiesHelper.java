/*
 * Mostly static helpers for a digest app: value comparison and parsing, view/share/email intents,
 * a connectivity check, asset reading and the local notification flow. For notifications,
 * createJob schedules a JobScheduler job for JobSchedulerService. is_in_timeframe matches the
 * current time against remote-config ranges the user has not turned off and records the matching
 * TimeEnum in the static current_time_frame_mode. The digest checks read the latest published
 * Digest and per-digest "notified" flags in a SharedPreferences file named after the package, and
 * presentLocalNotificationNow posts the custom-layout notification for a given mode. The static
 * mode field and those preference flags are the only state shared between calls.
 */
package gr.fenvavik.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import co.syvitro.utils.helper.LogHelper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import gr.fenvavik.R;
import gr.fenvavik.activities.SplashActivity;
import gr.fenvavik.alarm.JobSchedulerService;
import gr.fenvavik.enumerations.TimeEnum;
import gr.fenvavik.manager.UiManager;
import gr.fenvavik.models.db.Digest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Holds two public static fields that callers can write: the preference-key prefix
 * digest_notified_ and current_time_frame_mode. current_time_frame_mode stays null until
 * is_in_timeframe first finds a matching frame and keeps its last value when a later check matches
 * nothing.
 */
public class UtilitiesHelper {

    //set the notified for digest param
    public static String digest_notified_="digest_notified_";

    //minimum latency of the job on API 24 and above
    private static final long REFRESH_INTERVAL = 15 * 1000;

    private static final int JOB_ID = 1001;

    //set the current time mode for which we schedule the notifications
    public static TimeEnum current_time_frame_mode = null;

    /**
     * Goes through Float.toString so the float's short decimal form is rounded rather than its
     * exact binary value: 2.675f becomes "2.675" and rounds to 2.68 at scale 2, and HALF_UP sends
     * 1.5 to 2 and -1.5 to -2.
     */
    public static BigDecimal round(float d, int decimalPlace) {
        return new BigDecimal(Float.toString(d)).setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
    }

    public static boolean isEmpty(String str) {
        // Null and whitespace-only strings both count as empty, because trim strips leading and
        // trailing characters up to and including the space.
        return str == null || str.trim().length() <= 0;
    }

    public static boolean compareStringParameters(String p1, String p2) {

        // Null-safe equality: two nulls are equal, and a null compared with any non-null string is
        // not.
        return p1 != null ? p1.equals(p2) : p2 == null;
    }

    public static boolean compareBooleanParameters(boolean p1, boolean p2) {

        return p1 == p2;
    }

    public static boolean compareFloatParameters(float p1, float p2) {

        // Plain == on floats, so NaN never equals itself and 0.0f equals -0.0f.
        return p1 == p2;
    }

    public static boolean compareIntParameters(int p1, int p2) {

        return p1 == p2;
    }

    public static boolean compareLongParameters(long p1, long p2) {

        return p1 == p2;
    }

    public static boolean convertStringToBoolean(String str) {

        // Only a case-insensitive "true" gives true; "false", null and any other text all end as
        // false.
        if ("true".equalsIgnoreCase(str))
            return true;
        else if ("false".equalsIgnoreCase(str))
            return false;
        return false;
    }

    public static long currentTimeSeconds() {
        // Integer division truncates, so 1999 ms past a second still reports that second.
        return System.currentTimeMillis() / 1000;
    }

    public static long getTimeMillisByTimeSeconds(long timeSeconds) {
        return timeSeconds * 1000;
    }

    public static Object getStringOrJSONObjectNULL(String str) {
        // Blank or null input becomes JSONObject.NULL, so putting the result into a JSONObject
        // writes a JSON null instead of an empty string.
        return isEmpty(str) ? JSONObject.NULL : str;
    }

    public static void showMultimedia(Context context, String url) {
        // Any failure to start the viewer, such as no app handling the URL, is caught and ignored,
        // and a blank URL does nothing.
        try {
            if (!UtilitiesHelper.isEmpty(url)) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(browserIntent);
            }
        } catch (Exception e) {
        }
    }

    public static void shareUrl(Context context, String subject, String url) {
        try {
            if (!UtilitiesHelper.isEmpty(url)) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The subject gets the msg_share_from resource appended, and the URL is inserted
                // into the msg_share_from_url format string as the body text.
                subject = subject + context.getString(R.string.msg_share_from);
                String urlMessage = String.format(context.getString(R.string.msg_share_from_url), url);
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, urlMessage);
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
            }
        } catch (Exception e) {
        }
    }

    public static void sendEmail(Context context) {
        try {
            // Opens a mailto chooser for a fixed recipient with the app name as subject; failures
            // to start it are caught and ignored.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "digest@newsdesk.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.settings_contact)));
        } catch (Exception e) {
        }
    }

    /**
     * Returns a value from from to to inclusive: with from=3 and to=5, nextInt(3) yields 0–2,
     * which plus 3 gives 3–5. If to is smaller than from, nextInt gets a non-positive bound and
     * throws IllegalArgumentException.
     */
    public static int getRandom(int from, int to) {
        Random r = new Random();
        int number = r.nextInt(to - from + 1);
        number = from + number;
        if (number > to) {
            number = to;
        }
        return number;
    }

    /**
     * Returns true when any network reported as WIFI or MOBILE is connected, and false for a null
     * context.
     */
    public static Boolean NetworkExists(Context context, int networkType) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifiEnabled = false;
        boolean mobileEnabled = false;
        NetworkInfo[] infos = cm.getAllNetworkInfo();
        for (NetworkInfo info : infos) {
            // Type names are compared without regard to case, and a connected network of any other
            // type does not count.
            if (info.getTypeName().equalsIgnoreCase("WIFI")) {
                if (info.isConnected()) {
                    wifiEnabled = true;
                }
            }
            if (info.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (info.isConnected()) {
                    mobileEnabled = true;
                }
            }
        }

        return (wifiEnabled ? true : false) || (mobileEnabled ? true : false);
    }

    /**
     * Formats the calendar's instant, or the current time when cal is null, as "yyyy-MM-dd
     * HH:mm:ss Z".
     */
    public static String getNow(Calendar cal) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        Date currentDate = new Date();
        if (cal != null) {
            // Reference comparison: only the very same TimeZone object as
            // LocalizedStatics.TIMEZONE gets the localized zone; every other calendar is printed
            // in GMT.
            if(cal.getTimeZone() == LocalizedStatics.TIMEZONE){
                sdf.setTimeZone(LocalizedStatics.TIMEZONE);
            }else{
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            }
            Date date = new Date();
            date.setTime(cal.getTimeInMillis());
            return sdf.format(date);
        }
        return sdf.format(currentDate);
    }

    /*Schedules the notification job*/
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void createJob(Context context) {

        // Job id 252 identifies this job to the scheduler, so scheduling it again replaces the
        // pending job with that id.
        ComponentName serviceComponent = new ComponentName(context, JobSchedulerService.class);
        JobInfo.Builder builder = new JobInfo.Builder(252, serviceComponent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //API 24 and above

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Log.d("JobSchedulerService", "Job minmillat ->" + JobInfo.getMinPeriodMillis() + "");

            // With only a minimum latency set, the job runs once after at least 15 seconds and
            // does not repeat by itself.
            builder.setMinimumLatency(REFRESH_INTERVAL); //our specific minimun latency wins
        }
        else {
            // Before API 24 the job is periodic with a 300000 ms (5 minute) interval.
            builder.setPeriodic(300000L); //api 23 and below
        }

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The scheduler's result code is only logged, and callers get no indication of failure.
        int result = jobScheduler.schedule(builder.build());

        if (result == JobScheduler.RESULT_SUCCESS) {
            Log.d("JobSchedulerService", "Job scheduled successfully!");
        } else {
            Log.d("JobSchedulerService", "Job NOT scheduled successfully!");
        }
    }

    //checks if now is in time of any of the configured time frames
    public static Boolean is_in_timeframe(FirebaseRemoteConfig config, Context context){
        // "the_notif_keys" holds a comma-separated list of other remote-config keys; each key's
        // value is a range such as "08:00-10:30".
        String[] timeframes_array = config.getString("the_notif_keys").split(",");
        Boolean is_in_timeframe = false;
        TimeEnum time_frame_mode = TimeEnum.GENERIC;
        //check each timeframe
        for(String timeframe_key : timeframes_array){
            timeframe_key = timeframe_key.trim();
            //if this is disabled from user dont check it
            if(is_disabled_from_user(timeframe_key,context)) continue;
            String time_range = config.getString(timeframe_key);
            Log.i("JobSchedulerService","onStartJob checking for timeframe->"+time_range);
            try{
                // Example "08:00-10:30": start is today 08:00:00.000 and end is today
                // 10:30:59.099, so 10:30 and 50 seconds still matches. Both ends fall on today's
                // date, so a range whose end is earlier than its start never matches.
                String[] range = time_range.split("-");
                int hours_min_start =  Integer.valueOf(range[0].split(":")[0]);
                int minutes_min_start =  Integer.valueOf(range[0].split(":")[1]);

                Calendar calendar = Calendar.getInstance(LocalizedStatics.LOCALE);
                calendar.setTime(new Date());
                calendar.set(Calendar.HOUR_OF_DAY, hours_min_start);
                calendar.set(Calendar.MINUTE, minutes_min_start);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND,0);

                Calendar calendar_end = Calendar.getInstance(LocalizedStatics.LOCALE);
                int hours_min_end =  Integer.valueOf(range[1].split(":")[0]);
                int minutes_min_end =  Integer.valueOf(range[1].split(":")[1]);
                calendar_end.setTime(new Date());
                calendar_end.set(Calendar.HOUR_OF_DAY, hours_min_end);
                calendar_end.set(Calendar.MINUTE, minutes_min_end);
                calendar_end.set(Calendar.SECOND, 59);
                calendar_end.set(Calendar.MILLISECOND,99);

                Calendar current_date_calendar = Calendar.getInstance(LocalizedStatics.LOCALE);
                current_date_calendar.setTime(new Date());
                long current_time_millis = System.currentTimeMillis();

                String time_to_show_begin = "JobSchedulerService %1$tA %1$tb %1$td %1$tY at %1$tI:%1$tM %1$Tp";
                String time_to_show_begin_formated = String.format(time_to_show_begin, calendar);
                LogHelper.with(UtilitiesHelper.class).e("JobSchedulerService", time_to_show_begin_formated);

                String current_date_time = "JobSchedulerService %1$tA %1$tb %1$td %1$tY at %1$tI:%1$tM %1$Tp";
                String current_date_time_formated = String.format(current_date_time, current_date_calendar);
                LogHelper.with(UtilitiesHelper.class).e("JobSchedulerService", current_date_time_formated);

                String time_to_show_end = "JobSchedulerService %1$tA %1$tb %1$td %1$tY at %1$tI:%1$tM %1$Tp";
                String time_to_show_end_formated = String.format(time_to_show_end, calendar_end);
                LogHelper.with(UtilitiesHelper.class).e("JobSchedulerService", time_to_show_end_formated);

                // The bounds are inclusive, and the first matching key in list order wins because
                // the loop breaks.
                if(current_time_millis >= calendar.getTimeInMillis() && current_time_millis <= calendar_end.getTimeInMillis()){
                    //yay is in time
                    is_in_timeframe = true;
                    time_frame_mode = check_which_timeframe(timeframe_key);//set the mode for this notification type
                    break;
                }

            }catch (Exception parse_exception){}
        }

        if(is_in_timeframe){
            Log.i("JobSchedulerService","onStartJob YES IN TIME FRAME TIME FOR CALL");
            // The shared mode is written only on a match, so a miss leaves the value from an
            // earlier call in place.
            current_time_frame_mode = time_frame_mode;//set the time frame state of the notification
            return true;
        }else{
            Log.i("JobSchedulerService","onStartJob NOT IN ANY TIMEFRAME");
            return false;
        }
    }

    //check in which of the timeframes we are in to start the correct notification for this
    public static TimeEnum check_which_timeframe(String timeframe_key){
        // The afternoon key maps to NOON, and any key not listed, including a misspelled one,
        // falls back to MORNING.
        if(timeframe_key.equals("notifications_morning_range")){
            return TimeEnum.MORNING;
        }else if(timeframe_key.equals("notifications_midday_range")){
            return TimeEnum.MIDDAY;
        }else if(timeframe_key.equals("notifications_afternoon_range")){
            return TimeEnum.NOON;
        }else if(timeframe_key.equals("notifications_test_range")){
            return TimeEnum.TEST_NOTIF;
        }
        return TimeEnum.MORNING;
    }

    //checks whether the analytics events should be sent
    public static Boolean should_send_analytics_event(FirebaseRemoteConfig config){
        //if send_notifs_for_job_scheduler is set to true send the analytics event
        //else dont
        Boolean send_the_analytics_event = config.getBoolean("send_notifs_for_job_scheduler");
        // Mirrors the remote-config boolean "send_notifs_for_job_scheduler" and logs which way it
        // went.
        if(send_the_analytics_event){
            Log.i("JobSchedulerService","should_send_analytics_event TRUE");
            return true;
        }else{
            Log.i("JobSchedulerService","should_send_analytics_event FALSE");
            return false;
        }
    }

    //user can select not to get notifications; if the user has selected to not be shown will return true here
    public static Boolean is_disabled_from_user(String timeframe_key, Context context){
        // Each of the three known keys is disabled when its stored status in
        // SharedPreferencesHelper is false. The test range and unknown keys are never treated as
        // disabled.
        if(timeframe_key.equals("notifications_morning_range")){
            if(SharedPreferencesHelper.getMorningNotificationStatus(context)){
                return false;
            }else{
                return true;
            }
        }else if(timeframe_key.equals("notifications_midday_range")){
            if(SharedPreferencesHelper.getMiddayNotificationStatus(context)){
                return false;
            }else{
                return true;
            }
        }else if(timeframe_key.equals("notifications_afternoon_range")){
            if(SharedPreferencesHelper.getNoonNotificationStatus(context)){
                return false;
            }else{
                return true;
            }
        }
        return false;
    }

    //returns the current time
    public static String getCurrentTimeInString(){
        // Formats the current time in the device's default zone as month, day, year and a 12-hour
        // time with an AM/PM marker.
        Calendar calendar = Calendar.getInstance();
        long now = System.currentTimeMillis();
        calendar.setTimeInMillis(now);
        String current_date_time = "%1$tb %1$td %1$tY at %1$tI:%1$tM %1$Tp";
        return String.format(current_date_time, calendar);
    }

    //check if the latest digest id has been notified
    public static boolean last_digest_has_been_notified(Context context){
        Boolean current_digest_notified = false;
        // Passes true to getLatestDigest to ask for the latest published digest; without one, or
        // with a null id, the result is false.
        Digest digest = Digest.getLatestDigest(true);//try and get the lastest published digest
        if(digest != null && digest.getDigest_id() != null){
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            Long id_for_check = digest.getDigest_id();
            // The flag key is the prefix plus the id, e.g. id 42 reads "digest_notified_42", and a
            // flag that was never written reads as false.
            current_digest_notified = prefs.getBoolean(digest_notified_+""+id_for_check,false);
        }
        return current_digest_notified;
    }

    //check if a digest has been notified
    public static boolean digest_has_been_notified(Context context, long id_for_check){
        Boolean current_digest_notified = false;
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Reads the same key format as last_digest_has_been_notified, but for an id the caller
        // supplies.
        current_digest_notified = prefs.getBoolean(digest_notified_+""+id_for_check,false);

        return current_digest_notified;
    }

    //check if exists any latest digest for our mode
    public static boolean digest_exists_for_current_date_and_mode(TimeEnum current_time_frame_mode){
        // Test mode accepts any state, even when no digest exists.
        if(current_time_frame_mode == TimeEnum.TEST_NOTIF) return true;//in case of test notifications any digest will do

        Boolean exists = false;
        Digest current_digest = Digest.getLatestDigest(true);//try and get the lastest published digest

        //if no digest exists return false
        if(current_digest == null || current_digest.getDigest_id() == null) return exists;

        //check if digest is for current date
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Both dates are formatted in the device's default zone, so a digest counts as today's
        // only when its calendar day matches there.
        String current_date = sdf.format(new Date());
        Long digest_timestamp = current_digest.getDigest_timestamp();
        //what is the date of this digest
        Date date = new Date(digest_timestamp*1000L);
        String digest_date = sdf.format(date);

        //check if digest is for current date else return false right here
        if(!digest_date.equals(current_date)) return false;

        //also check is the digest for the mode of the caller
        int digest_notification_time_frame = current_digest.getDigest_time();
        TimeEnum notification_time_frame = null;

        // Digest time 1, 2 and 3 map to MORNING, MIDDAY and NOON. Any other value leaves the frame
        // null, which matches only a null mode.
        switch(digest_notification_time_frame){
            case 1:
                notification_time_frame = TimeEnum.MORNING;
                break;
            case 2:
                notification_time_frame = TimeEnum.MIDDAY;
                break;
            case 3:
                notification_time_frame = TimeEnum.NOON;
                break;
        }

        if(current_time_frame_mode == notification_time_frame) return true;

        return false;
    }

    //set the digest notified
    public static void set_notified(Long id,Context context){
        // Sets the flag that last_digest_has_been_notified and digest_has_been_notified read.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(digest_notified_+""+id,true);
        // commit writes synchronously, so the flag is stored before the method returns.
        editor.commit();
    }

    //set the digest not notified
    public static void set_unnotified(Long id,Context context){
        // Writes an explicit false, which reads the same as a flag that was never set.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(digest_notified_+""+id,false);
        editor.commit();
    }


    //presents a local notification immediately for the given time mode
    public static void presentLocalNotificationNow(Context context,TimeEnum time_mode) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,context.getPackageName());
        // The collapsed layout, subtitle text and icon all come from UiManager for the given mode.
        RemoteViews mContentView = new RemoteViews(context.getPackageName(), UiManager.getInstance().getNotificationCollapsedLayout(time_mode));
        mContentView.setTextViewText(R.id.txtv_notification_title, context.getString(R.string.app_name));

        Calendar current_date = Calendar.getInstance();
        // Fixed modes treat their LocalizedStatics hour and minute as GMT fields of today's date.
        current_date.setTimeZone(TimeZone.getTimeZone("GMT"));//set to 0
        Long time_to_digest_show = 0l;
        boolean is_daylight_saving = LocalizedStatics.TIMEZONE.inDaylightTime(new Date());
        // With the defaults at 0, a mode not matched by the switch shows midnight GMT of today.
        int hours_for_current_mode = 0;
        int minutes_for_current_mode = 0;
        int seconds_for_current_mode = 0;
        switch (time_mode) {
            case MORNING:
                hours_for_current_mode = LocalizedStatics.MORNING_HOUR_EXACT;
                minutes_for_current_mode = LocalizedStatics.MORNING_MINUTE_EXACT;
                seconds_for_current_mode = 0;

                break;
            case MIDDAY:
                hours_for_current_mode = LocalizedStatics.MIDDAY_HOUR_EXACT;
                minutes_for_current_mode = LocalizedStatics.MIDDAY_MINUTE_EXACT;
                seconds_for_current_mode = 0;

                break;
            case NOON:
                hours_for_current_mode = LocalizedStatics.NOON_HOUR_EXACT;
                minutes_for_current_mode = LocalizedStatics.NOON_MINUTE_EXACT;
                seconds_for_current_mode = 0;

                break;
            case TEST_NOTIF:
                // Test mode switches the calendar to the localized zone and copies the current
                // local hour, minute and second, so the displayed time is about now.
                current_date.setTimeZone(LocalizedStatics.TIMEZONE);

                hours_for_current_mode = current_date.get(Calendar.HOUR_OF_DAY);
                minutes_for_current_mode = current_date.get(Calendar.MINUTE);
                seconds_for_current_mode = current_date.get(Calendar.SECOND);

                break;
        }

        // Resetting to the current instant keeps the zone chosen above, so the fields set next are
        // read in that zone.
        current_date.setTimeInMillis(System.currentTimeMillis());
        current_date.set(Calendar.HOUR_OF_DAY, hours_for_current_mode);
        current_date.set(Calendar.MINUTE, minutes_for_current_mode);
        current_date.set(Calendar.SECOND, seconds_for_current_mode);

        long current_cal_in_mills = current_date.getTimeInMillis();
        // Outside daylight saving in the localized zone, one hour (3600000 ms) is added to the
        // instant. Example: a GMT 06:00 setting is shown as the 07:00 instant in winter and stays
        // 06:00 in summer; test mode gets the same shift.
        if(!is_daylight_saving){//outside daylight saving add one hour
            current_cal_in_mills = current_cal_in_mills + 3600000l;
        }

        time_to_digest_show = current_cal_in_mills;

        LogHelper.with(UtilitiesHelper.class).i("presentNotif","presentNotif showing time->"+UtilitiesHelper.getNow(current_date) + " for mode->"+time_mode.toString());

        // The computed instant is only shown as the notification's displayed time; the
        // notification is still posted immediately.
        mContentView.setTextViewText(R.id.txtv_notification_time, DateHelper.formatClusterTime(time_to_digest_show));

        mContentView.setTextViewText(R.id.txtv_notification_subtitle, context.getString(UiManager.getInstance().getNotificationText(time_mode)));
        mContentView.setImageViewResource(R.id.imgv_notification_icon, UiManager.getInstance().getNotificationImageId(time_mode));

        Intent intent = new Intent(context, SplashActivity.class);
        // The action and the NOTIFICATION_TYPE extra tell SplashActivity that it was opened from
        // this notification and for which mode.
        intent.setAction(PaloStatics.ACTION_FROM_NOTIFICATION);

        if (time_mode != null) {
            intent.putExtra("NOTIFICATION_TYPE", time_mode);
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each call replaces
        // the extras of the one before.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setContent(mContentView);
        mBuilder.setSmallIcon(R.mipmap.ic_statusbar);
        mBuilder.setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setVisibility(android.app.Notification.VISIBILITY_PUBLIC);
        }

        // The channel is created before the notification is posted, which API 26+ requires for it
        // to appear.
        createNotificationChannel(context);

        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        android.app.Notification notification = mBuilder.build();
        // The custom view is also set directly on the built Notification as its content view.
        notification.contentView = mContentView;

        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // A fixed id means each call replaces the previously shown notification rather than adding
        // another.
        manager.notify(12345, notification);



    }

    private static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.app_name);
            String description = context.getString(R.string.settings_notifications);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Registering a channel with an id that already exists does not change its importance,
            // so only the first creation sets it.
            NotificationChannel channel = new NotificationChannel(context.getOpPackageName(), name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * Instance method, unlike the rest, and true only when Play Services reports SUCCESS; the
     * resolvable check's result is not used.
     */
    private boolean checkPlayServices(Context context) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            apiAvailability.isUserResolvableError(resultCode);
            return false;
        }
        return true;
    }

    /**
     * Lines are joined with "\n" and the final line break is dropped, so "a\nb\n" becomes "a\nb".
     */
    public static String readAsset(AssetManager assets, String name) {
        String result = "";
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            inputStream = assets.open(name);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // For an empty asset readLine returns null here, so the method returns null; a failed
            // open instead leaves the initial "".
            result = reader.readLine();
            while ((line = reader.readLine()) != null) {
                result += ("\n" + line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream and the reader are closed separately, and each close error is ignored so
            // the other still runs.
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
            }
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
            }
        }
        return result;
    }

    /**
     * Returns null for a null context or any IOException, otherwise the bytes decoded as UTF-8.
     */
    public static String loadJSONFromAsset(Context context, String file) {
        String json = null;
        try {

            if (context != null) {
                InputStream is = context.getAssets().open(file);

                // The buffer is sized from available() and filled with a single read, so the
                // result holds only what that read returns.
                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);

                is.close();

                json = new String(buffer, "UTF-8");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }
}
