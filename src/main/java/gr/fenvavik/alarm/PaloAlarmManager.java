/*
 * Schedules the app's digest notification alarms through AlarmManager. setAlarms picks a path by
 * platform: from Lollipop it creates a job and, on Marshmallow and later, arms "correction" alarms
 * whose times come from Firebase Remote Config keys, checked against today's Digest rows; below
 * Lollipop it arms the morning, midday and noon alarms at fixed GMT hours when their preferences
 * are on. Every method reads the static context and alarmMgr, which getInstance replaces on each
 * call, so getInstance must run before any instance method. The private intent builders give each
 * alarm kind its own PendingIntent, which lets the cancel methods match what the setters armed.
 */
package gr.fenvavik.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import co.syvitro.utils.helper.LogHelper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import gr.fenvavik.Palo;
import gr.fenvavik.enumerations.TimeEnum;
import gr.fenvavik.helper.LocalizedStatics;
import gr.fenvavik.helper.PaloStatics;
import gr.fenvavik.helper.SharedPreferencesHelper;
import gr.fenvavik.helper.UtilitiesHelper;
import gr.fenvavik.models.db.Digest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import ollie.query.Select;

public class PaloAlarmManager {

    /**
     * Static and shared by every instance method; getInstance reassigns both on each call, so the
     * most recent caller's context and its AlarmManager are the ones used.
     */
    private static AlarmManager alarmMgr;
    private static Context context;
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Created on the first getInstance call and reused after that; any other instance made through
     * the public constructor still shares the static fields above.
     */
    private static PaloAlarmManager instance = null;

    public PaloAlarmManager() {
    }

    /**
     * Returns the shared instance after storing ctx and fetching its AlarmManager, even when the
     * instance already existed.
     */
    public static PaloAlarmManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new PaloAlarmManager();
        }
        context = ctx;
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        return instance;
    }


    /**
     * From Lollipop the job is created before the correction alarms are armed; on older versions
     * the three fixed daily alarms are armed instead, each only if its preference is on.
     */
    public void setAlarms() {

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initSchedulerService();
            setExactAlarmsForCorrectNotifs_overMarshmallow(false);
        }else{
            setMorningAlarm();
            setMiddayAlarm();
            setNoonAlarm();
        }

    }

    /**
     * digestTime is the digest_time slot from the mapping in the loop below: 1 morning, 2 midday, 3
     * noon, 4 generic. todayDate must use the yyyy-MM-dd form.
     */
    List<Digest> getDigestsForDate(String todayDate, int digestTime) {
        return Select.from(Digest.class).where("digest_date = ? AND digest_time = ?", todayDate, digestTime).orderBy("digest_time ASC").fetch();
    }

    /**
     * For each configured key, cancels the earlier correction alarm of its timeframe and arms a
     * new exact alarm just after the end of the key's timeframe, but only when today's digest for
     * that slot has not been notified, or when no digest for the slot exists yet but
     * Digest.getLatestDigest(true) returns one. Nothing is armed below Marshmallow.
     */
    public void setExactAlarmsForCorrectNotifs_overMarshmallow(Boolean active) {
        FirebaseRemoteConfig mFirebaseRemoteConfig = ((Palo) context.getApplicationContext()).getmFirebaseRemoteConfig();
        // the_notif_keys holds a comma-separated list of key names; each key's own remote value is
        // read below as its timeframe string.
        String[] notifValues = mFirebaseRemoteConfig.getString("the_notif_keys").split(",");

        // Matches the digest_date form that getDigestsForDate expects.
        String todayDate = new SimpleDateFormat("yyyy-MM-dd", LocalizedStatics.LOCALE).format(new Date());


        for (String notifValue : notifValues) {
            String notifTimeframe = mFirebaseRemoteConfig.getString(notifValue);


            // A key the user disabled is skipped entirely, so its earlier correction alarm is not
            // cancelled here.
            if (UtilitiesHelper.is_disabled_from_user(notifValue, context)) {
                LogHelper.with(PaloAlarmManager.class).i("PaloAlarmManager", "setExactAlarmsForCorrectNotifs_overMarshmallow notif_key is disabled->" + notifTimeframe);

                //ignore..!!
            } else {
                LogHelper.with(PaloAlarmManager.class).i("PaloAlarmManager", "setExactAlarmsForCorrectNotifs_overMarshmallow checking for timeframe->" + notifTimeframe);

                // The zone is switched after the current instant is loaded, so the fields set
                // below are GMT fields on today's GMT date.
                Calendar digestNotifCustom = Calendar.getInstance();
                digestNotifCustom.setTimeInMillis(System.currentTimeMillis());
                digestNotifCustom.setTimeZone(TimeZone.getTimeZone("GMT"));
                boolean isDaylight = LocalizedStatics.TIMEZONE.inDaylightTime(new Date());
                // The timeframe must contain a dash followed by an HH:mm end time, and only that
                // end time is used; a value without a dash or colon makes split index past the
                // array and throw, and a non-numeric part makes Integer.valueOf throw.
                String notifHourAsString = notifTimeframe.split("-")[1].split(":")[0];
                int notifMinute = Integer.valueOf(notifTimeframe.split("-")[1].split(":")[1]);
                int notifHour = Integer.valueOf(notifHourAsString);
                // one minute after the configured time, unless that leaves the hour
                int nextMinute = notifMinute + 1;
                // Example: an end time of 08:15 gives minute 16; 08:59 stays at 59, since 60 would
                // leave the hour.
                if (nextMinute <= 59) {
                    notifMinute = nextMinute;
                }
                // Example: an end time of 08:15 gives 05:16:30 GMT here, and 06:16:30 GMT once the
                // hour below is added outside daylight time. An end hour below 3 gives a negative
                // hour, which the lenient Calendar rolls back into the previous GMT day.
                digestNotifCustom.set(Calendar.HOUR_OF_DAY, notifHour-3);
                digestNotifCustom.set(Calendar.MINUTE, notifMinute);
                digestNotifCustom.set(Calendar.SECOND, 30);

                long triggerAtMillis = digestNotifCustom.getTimeInMillis();

                // Outside daylight time of LocalizedStatics.TIMEZONE the trigger moves one hour
                // later, the same shift the fixed-hour alarms below apply.
                if (!isDaylight) {
                    triggerAtMillis = triggerAtMillis + AlarmManager.INTERVAL_HOUR;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (alarmMgr != null) {
                        // The timeframe is derived from the key itself, not from its timeframe
                        // value.
                        TimeEnum timeFrame = UtilitiesHelper.check_which_timeframe(notifValue);

                        // Each timeframe has its own PendingIntent (see getCorrectionAlarmIntent),
                        // so this cancel drops only this key's earlier alarm.
                        alarmMgr.cancel(getCorrectionAlarmIntent(timeFrame));
                        int timeValue = 0;
                        // Maps the timeframe to the digest_time slot stored on Digest rows, as
                        // used by getDigestsForDate.
                        switch (timeFrame) {
                            case MORNING:
                                timeValue = 1;
                                break;
                            case MIDDAY:
                                timeValue = 2;
                                break;
                            case NOON:
                                timeValue = 3;
                                break;
                            case GENERIC:
                                timeValue = 4;
                                break;
                            case TEST_NOTIF:
                                timeValue = 5;
                                break;
                        }

                        // Test keys only log; their correction alarm was already cancelled above
                        // and none is armed.
                        if ( timeValue == 5 ){
                            LogHelper.with(PaloAlarmManager.class).e("setExactAlarmsForCorrectNotifs_overMarshmallow", "TEST OTIF DOINT NOTHING!->" + UtilitiesHelper.getNow(digestNotifCustom));
                            // test notification, ignored
                        } else {

                            List<Digest> digests = getDigestsForDate(todayDate, timeValue);

                            // One now serves both branches; a trigger time already past today is
                            // dropped rather than moved to tomorrow.
                            long now = System.currentTimeMillis();

                            // Only the first matching digest decides; if it was already notified,
                            // the alarm stays cancelled.
                            if (digests.size() > 0) {
                                Digest todayDigest = digests.get(0);
                                if ( !UtilitiesHelper.digest_has_been_notified(context, todayDigest.getDigest_id()) ){
                                    LogHelper.with(PaloAlarmManager.class).e("setExactAlarmsForCorrectNotifs_overMarshmallow", "custom->" + UtilitiesHelper.getNow(digestNotifCustom));
                                    if (triggerAtMillis > now) {
                                        alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, getCorrectionAlarmIntent(timeFrame));
                                    }
                                }

                            }
                            else{
                                // With no digest for this slot today, the alarm is armed only when
                                // Digest.getLatestDigest(true) returns one.
                                if ( Digest.getLatestDigest(true) != null) {
                                    LogHelper.with(PaloAlarmManager.class).e("setExactAlarmsForCorrectNotifs_overMarshmallow- setting not yet fetched..", "custom->" + UtilitiesHelper.getNow(digestNotifCustom));
                                    if (triggerAtMillis > now) {
                                        alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, getCorrectionAlarmIntent(timeFrame));
                                    }
                                }
                            }
                        }
                    }

                }
            }

        }
    }

    //native android sticky service
    public void initStickyService() {
        // Starts StickyService, which restarts itself through START_STICKY and RestartREceiver.
        context.startService(new Intent(context.getApplicationContext(), StickyService.class));
    }


    //jobscheduler
    public void initSchedulerService(){
        // Below Lollipop this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) UtilitiesHelper.createJob(context);
    }


    /**
     * Arms a one-off alarm on the single shared notification PendingIntent: morning, midday and
     * noon fire at 05:00, 09:00 and 15:00 GMT, one hour later outside daylight time; GENERIC arms
     * nothing and TEST_NOTIF fires about 15 seconds from now. A null timeframe returns before any
     * alarm is set.
     */
    public void setNotificationAlarm(TimeEnum timeframe) {

        Calendar digestNotifCal = Calendar.getInstance();
        digestNotifCal.setTimeZone(TimeZone.getTimeZone("GMT"));

        if (timeframe == null) return;

        int notifHour = 0;

        switch (timeframe) {
            case MORNING:
                LogHelper.with(PaloAlarmManager.class).e("setNotificationAlarm", "MORNING");
                notifHour = 5;
                break;
            case MIDDAY:
                LogHelper.with(PaloAlarmManager.class).e("setNotificationAlarm", "MIDDAY");
                notifHour = 9;
                break;
            case NOON:
                LogHelper.with(PaloAlarmManager.class).e("setNotificationAlarm", "NOON");
                notifHour = 15;
                break;
            case GENERIC:
                //do nothing..
                break;
            case TEST_NOTIF:
                digestNotifCal.setTimeZone(TimeZone.getTimeZone("Europe/Athens"));
                LogHelper.with(PaloAlarmManager.class).e("setNotificationAlarm", "TEST_NOTIF");
                break;

        }

        // Only the three fixed-hour timeframes reach here. Unlike the daily alarms below, no check
        // moves a time already past today to tomorrow.
        if (notifHour > 0) {
            boolean isDaylight = LocalizedStatics.TIMEZONE.inDaylightTime(new Date());

            digestNotifCal.setTimeInMillis(System.currentTimeMillis());
            // Example: MIDDAY sets 09:00:00 GMT today; outside daylight time the trigger becomes
            // 10:00:00 GMT.
            digestNotifCal.set(Calendar.HOUR_OF_DAY, notifHour);
            digestNotifCal.set(Calendar.MINUTE, 0);
            digestNotifCal.set(Calendar.SECOND, 0);

            LogHelper.with(PaloAlarmManager.class).e("setNotificationAlarm", digestNotifCal.toString());


            long triggerAtMillis = digestNotifCal.getTimeInMillis();
            if (!isDaylight) {
                triggerAtMillis = triggerAtMillis + AlarmManager.INTERVAL_HOUR;
            }

            // Marshmallow and later use setExactAndAllowWhileIdle so the alarm can fire in Doze;
            // KitKat and later use setExact, since plain set may be batched there; older versions
            // use set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, getNotificationIntent(timeframe));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, getNotificationIntent(timeframe));
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, getNotificationIntent(timeframe));
            }
        }

        if (timeframe == TimeEnum.TEST_NOTIF) {

            // The calendar still holds the current instant from getInstance, so this adds 15
            // seconds to now; the lenient Calendar carries second 50 plus 15 into second 5 of the
            // next minute, and the Athens zone set above does not change the instant.
            digestNotifCal.set(Calendar.SECOND, digestNotifCal.get(Calendar.SECOND) + 15);

            // A delay from now, so the daylight shift of the fixed hours above does not apply.
            long triggerAtMillis = digestNotifCal.getTimeInMillis();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, getNotificationIntent(timeframe));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, getNotificationIntent(timeframe));
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, getNotificationIntent(timeframe));
            }
        }
    }


    /**
     * Below KitKat the alarm repeats every intervalMillis; from KitKat setWindow delivers once
     * between triggerAtMillis and triggerAtMillis plus intervalMillis, so this call schedules no
     * later repetition there.
     */
    protected void setSingleRepeatingAlarm(long triggerAtMillis, long intervalMillis, PendingIntent alarmIntent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis, alarmIntent);
        } else {
            // the window length here is the interval, so delivery may come anywhere within it
            alarmMgr.setWindow(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis, alarmIntent);
        }
    }


    /**
     * Sets a test alarm about 20 s from now on the TEST_NOTIF digest intent that
     * cancelTestAlarm removes.
     */
    private void setACustomTestAlarm() {


        Calendar digestNotifCal = Calendar.getInstance();
        digestNotifCal.setTimeZone(LocalizedStatics.TIMEZONE);

        digestNotifCal.setTimeInMillis(System.currentTimeMillis());
        // Twenty seconds past now, with the same lenient carry into the next minute.
        digestNotifCal.set(Calendar.SECOND, digestNotifCal.get(Calendar.SECOND) + 20);

        long triggerAtMillis = digestNotifCal.getTimeInMillis();


        // Human-readable form used only for the log line below.
        String timeHuman = String.format("%1$tA %1$tb %1$td %1$tY at %1$tI:%1$tM %1$Tp", digestNotifCal);

        LogHelper.with(PaloAlarmManager.class).e("setACustomTestAlarm", timeHuman);


        PendingIntent alarmIntent = getDigestAlarmIntent(TimeEnum.TEST_NOTIF);


        // Below KitKat the test alarm repeats daily; Marshmallow and later fire it once exactly,
        // even in Doze; KitKat to Lollipop deliver it once inside a one-day window starting at the
        // trigger time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, AlarmManager.INTERVAL_DAY, alarmIntent);
        } else {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, alarmIntent);
            }else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                alarmMgr.setWindow(AlarmManager.RTC_WAKEUP, triggerAtMillis, AlarmManager.INTERVAL_DAY, alarmIntent);
            }
        }
    }


    /**
     * Runs only when the morning preference is on. The base time is 04:MM:SS GMT, with the minute
     * from getRandom(48, 52) and the second from getRandom(0, 60).
     */
    public void setMorningAlarm() {

        if (SharedPreferencesHelper.getMorningNotificationStatus(context)) {
            boolean isDaylight = LocalizedStatics.TIMEZONE.inDaylightTime(new Date());

            Calendar morningCal = Calendar.getInstance();
            morningCal.setTimeInMillis(System.currentTimeMillis());

            morningCal.setTimeZone(TimeZone.getTimeZone("GMT"));
            morningCal.set(Calendar.HOUR_OF_DAY, 4);
            morningCal.set(Calendar.MINUTE, UtilitiesHelper.getRandom(48, 52));
            morningCal.set(Calendar.SECOND, UtilitiesHelper.getRandom(0, 60));


            LogHelper.with(PaloAlarmManager.class).e("setMorningAlarm", morningCal.toString());


            long morningNotifCal;

            // The past check counts the daylight shift in. Outside daylight time at 05:00 GMT, a
            // 04:50 base stays today and fires at 05:50 GMT.
            if (morningCal.getTimeInMillis() + (isDaylight ? 0 : AlarmManager.INTERVAL_HOUR) < (System.currentTimeMillis())) {
                morningNotifCal = morningCal.getTimeInMillis() + AlarmManager.INTERVAL_DAY;
            } else {
                morningNotifCal = morningCal.getTimeInMillis();
            }

            // Applied to both choices above; the past check already counted the same hour, so a
            // time that is ahead only after the shift is kept for today.
            if (!isDaylight) {
                morningNotifCal = morningNotifCal + AlarmManager.INTERVAL_HOUR;
            }

            // Reuses the MORNING digest PendingIntent, so a later call replaces the pending
            // morning alarm rather than adding one, and cancelMorningAlarm removes it.
            setSingleRepeatingAlarm(morningNotifCal, AlarmManager.INTERVAL_DAY, getDigestAlarmIntent(TimeEnum.MORNING));
        }
    }

    /**
     * Same scheme as setMorningAlarm at 08:48 to 08:52 GMT. Example: in daylight time at 09:00
     * GMT, a base of 08:50 is past, so the alarm moves to 08:50 GMT tomorrow.
     */
    public void setMiddayAlarm() {

        if (SharedPreferencesHelper.getMiddayNotificationStatus(context)) {
            boolean isDaylight = LocalizedStatics.TIMEZONE.inDaylightTime(new Date());

            Calendar notificationCal = Calendar.getInstance();
            notificationCal.setTimeInMillis(System.currentTimeMillis());
            notificationCal.setTimeZone(TimeZone.getTimeZone("GMT"));
            notificationCal.set(Calendar.HOUR_OF_DAY, 8);
            notificationCal.set(Calendar.MINUTE, UtilitiesHelper.getRandom(48, 52));
            notificationCal.set(Calendar.SECOND, UtilitiesHelper.getRandom(0, 60));


            LogHelper.with(PaloAlarmManager.class).e("setMiddayAlarm", notificationCal.toString());

            long middayNotifCal;

            if (notificationCal.getTimeInMillis() + (isDaylight ? 0 : AlarmManager.INTERVAL_HOUR) < (System.currentTimeMillis())) {
                LogHelper.with(DigestService.class).e("isEligibleForLocalNotification", "setNotificationAlarm " + "TOMMOROW");
                middayNotifCal = notificationCal.getTimeInMillis() + AlarmManager.INTERVAL_DAY;
            } else {
                LogHelper.with(DigestService.class).e("isEligibleForLocalNotification", "setNotificationAlarm " + "TODAY");
                middayNotifCal = notificationCal.getTimeInMillis();
            }

            if (!isDaylight) {
                middayNotifCal = middayNotifCal + AlarmManager.INTERVAL_HOUR;
            }

            setSingleRepeatingAlarm(middayNotifCal, AlarmManager.INTERVAL_DAY, getDigestAlarmIntent(TimeEnum.MIDDAY));
        }
    }

    /**
     * Same scheme at 14:48 to 14:52 GMT, or one hour later outside daylight time.
     */
    public void setNoonAlarm() {

        if (SharedPreferencesHelper.getNoonNotificationStatus(context)) {
            boolean isDaylight = LocalizedStatics.TIMEZONE.inDaylightTime(new Date());

            // The zone given here is replaced two lines down, so the hour, minute and second set
            // below are GMT fields.
            Calendar noonCal = Calendar.getInstance(LocalizedStatics.TIMEZONE);
            noonCal.setTimeInMillis(System.currentTimeMillis());
            noonCal.setTimeZone(TimeZone.getTimeZone("GMT"));
            noonCal.set(Calendar.HOUR_OF_DAY, 14);
            noonCal.set(Calendar.MINUTE, UtilitiesHelper.getRandom(48, 52));
            noonCal.set(Calendar.SECOND, UtilitiesHelper.getRandom(0, 60));


            LogHelper.with(PaloAlarmManager.class).e("setNoonAlarm", noonCal.toString());


            long noonNotifCal;

            if (noonCal.getTimeInMillis() + (isDaylight ? 0 : AlarmManager.INTERVAL_HOUR) < (System.currentTimeMillis())) {
                noonNotifCal = noonCal.getTimeInMillis() + AlarmManager.INTERVAL_DAY;
            } else {
                noonNotifCal = noonCal.getTimeInMillis();
            }

            if (!isDaylight) {
                noonNotifCal = noonNotifCal + AlarmManager.INTERVAL_HOUR;
            }

            setSingleRepeatingAlarm(noonNotifCal, AlarmManager.INTERVAL_DAY, getDigestAlarmIntent(TimeEnum.NOON));
        }
    }

    /**
     * Cancelling matches on the PendingIntent from getDigestAlarmIntent, so each cancel method
     * removes only the alarm armed for the same timeframe.
     */
    private void cancelTestAlarm() {
        if ((alarmMgr != null)) {
            alarmMgr.cancel(getDigestAlarmIntent(TimeEnum.TEST_NOTIF));
        }
    }

    public void cancelMorningAlarm() {
        if ((alarmMgr != null)) {
            alarmMgr.cancel(getDigestAlarmIntent(TimeEnum.MORNING));
        }
    }

    public void cancelMiddayAlarm() {
        if ((alarmMgr != null)) {
            alarmMgr.cancel(getDigestAlarmIntent(TimeEnum.MIDDAY));
        }
    }

    public void cancelNoonAlarm() {
        if ((alarmMgr != null)) {
            alarmMgr.cancel(getDigestAlarmIntent(TimeEnum.NOON));
        }
    }

    /**
     * Covers the three daily digest alarms only; the test, correction and notification alarms stay
     * in place.
     */
    public void cancelAllAlarms() {
        cancelMorningAlarm();
        cancelMiddayAlarm();
        cancelNoonAlarm();
    }


    /**
     * Each timeframe gets its own action and request code, which keeps their PendingIntents apart;
     * FLAG_UPDATE_CURRENT refreshes the simple_mode extra on an existing one.
     */
    private PendingIntent getDigestAlarmIntent(TimeEnum mode) {
        // Build the intent for the alarm receiver
        Intent intent = new Intent(context, AlarmReceiver.class);

        switch (mode) {
            case MORNING:
                intent.setAction(PaloStatics.MORNING_ACTION);
                intent.putExtra("simple_mode", TimeEnum.MORNING.toString());
                return PendingIntent.getBroadcast(context, PaloStatics.MORNING_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            case MIDDAY:
                intent.setAction(PaloStatics.MIDDAY_ACTION);
                intent.putExtra("simple_mode", TimeEnum.MIDDAY.toString());
                return PendingIntent.getBroadcast(context, PaloStatics.MIDDAY_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            case NOON:
                intent.setAction(PaloStatics.NOON_ACTION);
                intent.putExtra("simple_mode", TimeEnum.NOON.toString());
                return PendingIntent.getBroadcast(context, PaloStatics.NOON_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            case TEST_NOTIF:
                intent.setAction(PaloStatics.TEST_ACTION);
                intent.putExtra("simple_mode", TimeEnum.TEST_NOTIF.toString());
                return PendingIntent.getBroadcast(context, PaloStatics.TEST_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // GENERIC, and any value not listed above, yields null.
        return null;
    }

    /**
     * Intent equality ignores extras and this intent has no action, so the request code tells the
     * timeframes apart: each has its own PendingIntent.
     */
    private PendingIntent getCorrectionAlarmIntent(TimeEnum timeframeAsEnum) {
        Intent intent = new Intent(context, CorrectionAlarmReceiver.class);
        intent.putExtra("simple_mode", timeframeAsEnum.toString());
        // The request code follows TimeEnum's declaration order, so reordering that enum changes
        // the codes, and an alarm armed under an old code would no longer match this intent when
        // cancelled.
        return PendingIntent.getBroadcast(context, 1300 + timeframeAsEnum.ordinal(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * This shares request code 1300 with the morning correction intent but targets another
     * receiver, so the two never replace each other. All timeframes here share one PendingIntent,
     * so a new notification alarm replaces the previous one.
     */
    private PendingIntent getNotificationIntent(TimeEnum timeframe) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(PaloStatics.ACTION_SHOW_NOTIFICATION);
        intent.putExtra("simple_mode", timeframe.toString());
        // With FLAG_UPDATE_CURRENT the simple_mode extra becomes that of the latest call, so the
        // receiver sees only the last timeframe armed.
        return PendingIntent.getBroadcast(context, PaloStatics.NOTIFICATION_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Converts a Parcelable to raw bytes and back through a pooled Parcel.
     */
    public static class ParcelableUtil {

        public static byte[] marshall(Parcelable parcelable) {
            Parcel parcel = Parcel.obtain();
            parcelable.writeToParcel(parcel, 0);
            // The bytes are taken out before recycle returns the parcel to the pool.
            byte[] bytes = parcel.marshall();
            parcel.recycle();
            return bytes;
        }

        /**
         * The caller owns the returned Parcel and must recycle it.
         */
        public static Parcel unmarshall(byte[] bytes) {
            Parcel parcel = Parcel.obtain();
            // Unmarshalling leaves the read position at the end of the data, so the reset below is
            // needed before any read.
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0); // This is extremely important!
            return parcel;
        }

        /**
         * The creator reads from a parcel that is recycled right after, so the result must not
         * keep a reference to it.
         */
        public static <T> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
            Parcel parcel = unmarshall(bytes);
            T result = creator.createFromParcel(parcel);
            parcel.recycle();
            return result;
        }
    }


}
