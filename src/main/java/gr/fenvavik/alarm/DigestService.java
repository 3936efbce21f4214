/*
 * Handles alarm intents from AlarmReceiver on the IntentService worker thread. It either shows a
 * local notification at once or, given a TimeEnum mode, schedules a digest request whose result
 * comes back through the ResponseHandlerInterface callbacks. The fields intent and mode are
 * written in onHandleIntent and read later by onSuccess and onFailure, which may set the next
 * notification alarm and then complete the wakeful intent. The show-notification and null-mode
 * paths complete the wakeful intent themselves; the request path leaves that to the callbacks.
 */
package gr.fenvavik.alarm;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import co.syvitro.utils.helper.LogHelper;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import gr.fenvavik.Palo;
import gr.fenvavik.enumerations.RequestType;
import gr.fenvavik.enumerations.TimeEnum;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helper.PaloStatics;
import gr.fenvavik.helper.UtilitiesHelper;
import gr.fenvavik.io.RequestManager;
import gr.fenvavik.io.ResponseHandlerInterface;
import gr.fenvavik.models.PaloModelOllieSerializable;
import gr.fenvavik.models.db.Digest;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DigestService extends IntentService implements ResponseHandlerInterface {
    /**
     * Created on the first sendGAEvent call and reused for later events from this instance.
     */
    Tracker mtracker;
    /**
     * Holds the most recently handled intent so the callbacks can complete it; each later
     * onHandleIntent call replaces it.
     */
    private Intent intent;
    private String action;
    /**
     * Mode of the most recent intent, read again in onSuccess when the response arrives.
     */
    private TimeEnum mode;
    /**
     * Extra key holding the action string; any action other than ACTION_SHOW_NOTIFICATION, or
     * none, takes the request path.
     */
    public static final String ARG_ACTION = "DigestService:action";

    public DigestService(String name) {
        super(name);
    }

    /**
     * The system creates the service through this no-argument constructor, so the worker thread is
     * named "DigestService".
     */
    public DigestService() {
        super("DigestService");
    }

    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Requires the Application object to be Palo, otherwise the cast throws ClassCastException.
     */
    FirebaseRemoteConfig getFB() {
        return (((Palo) getApplication()).getmFirebaseRemoteConfig());
    }
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent is ignored, so the fields keep the values from the previous intent.
        if (intent != null) {
            final FirebaseRemoteConfig rem_config = getFB();
            this.intent = intent;
            // A missing extra gives null, which falls through to the request path.
            action = intent.hasExtra(ARG_ACTION) ? intent.getStringExtra(ARG_ACTION) : null;
            // The mode extra is keyed by TimeEnum's simple class name, and a missing extra leaves
            // mode null.
            mode = (TimeEnum) (intent.hasExtra(TimeEnum.class.getSimpleName()) ? intent.getSerializableExtra(TimeEnum.class.getSimpleName()) : null);
            if (action != null && action.equals(PaloStatics.ACTION_SHOW_NOTIFICATION)) {
                if(UtilitiesHelper.should_send_analytics_event(rem_config)) {
                    sendGAEvent("onHandleIntent:action ACTION_SHOW_NOTIFICATION presentLocalNotificationNow");
                }
                // The mode passed here may be null, because this path never checks it.
                UtilitiesHelper.presentLocalNotificationNow(DigestService.this,mode);
                if(intent!=null) {
                    AlarmReceiver.completeWakefulIntent(intent);
                }
            } else {

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                // Formats the current time as the weekday name, short month, two-digit day, year,
                // then the 12-hour hour, minute and an upper-case AM/PM marker.
                String dateStr = String.format("onHandleIntent %1$tA %1$tb %1$td %1$tY at %1$tI:%1$tM %1$Tp", cal);
                LogHelper.with(DigestService.class).e("onHandleIntent", dateStr);
                if(mode!=null) {

                    // The request starts on a separate thread 200 ms later, so onHandleIntent
                    // returns before it is made. Completing the wakeful intent is left to
                    // onSuccess or onFailure. The request reads this intent's mode, kept in a local,
                    // and the shut down executor still runs it and then lets its thread end.
                    final TimeEnum requestMode = mode;
                    ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                    executor.schedule(new Runnable() {
                        @Override
                        public void run() {
                            if(UtilitiesHelper.should_send_analytics_event(rem_config)) {
                                DigestService.this.sendGAEvent("onHandleIntent:action Getting Digest List now -" + UtilitiesHelper.getCurrentTimeInString());
                            }
                            // TEST_NOTIF selects the debug request; every other mode uses the
                            // normal digest request.
                            if(requestMode == TimeEnum.TEST_NOTIF) {
                                // The service serves as the context and, through a weak reference,
                                // as the response handler.
                                RequestManager.getInstance(DigestService.this).getDigestFromAlarmDebug(DigestService.this, new WeakReference<ResponseHandlerInterface>(DigestService.this));
                            }else {
                                RequestManager.getInstance(DigestService.this).getDigestFromAlarm(DigestService.this, new WeakReference<ResponseHandlerInterface>(DigestService.this));
                            }

                        }
                    }, 200L, TimeUnit.MILLISECONDS);
                    executor.shutdown();

                }else{
                    LogHelper.with(DigestService.class).e("onHandleIntent","mode was null..");
                    if(UtilitiesHelper.should_send_analytics_event(rem_config)) {
                        sendGAEvent("onHandleIntent mode was null..");
                    }
                    // No request follows, so the wakeful intent is completed here.
                    AlarmReceiver.completeWakefulIntent(intent);
                }
            }
        }
    }

    /**
     * Stores the message under the CRASH_LOG extra and logs it as an EXCEPTION_LOG event labelled
     * with this file's name.
     */
    protected void sendGAEvent(String msg) {
        if(mtracker==null) {
            mtracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
            mtracker.enableExceptionReporting(true);
            mtracker.enableAdvertisingIdCollection(true);
            mtracker.enableAutoActivityTracking(false);
        }
        HashMap<Integer,String> map = new HashMap<>();
        map.put(AnalyticsHelper.ExtraValue.CRASH_LOG, msg);
        AnalyticsHelper.logEventWithExtraApp(mtracker, "EXCEPTION_LOG", "DigestService.java", null, map);
    }

    @Override
    public void onSuccess(RequestType requestType, PaloModelOllieSerializable responseData) {
        LogHelper.with(DigestService.class).e("onSuccess","onsuccess for request type=>"+requestType.toString());

        FirebaseRemoteConfig fb = getFB();
        if (UtilitiesHelper.should_send_analytics_event(fb)) {
            sendGAEvent("onsuccess for request type=>" + requestType.toString());
        }
        // For TEST_NOTIF the alarm is set whether or not the digest is eligible, so an eligible
        // result calls setNotificationAlarm a second time with the same mode.
        if(mode!=null && mode == TimeEnum.TEST_NOTIF) {
            PaloAlarmManager.getInstance(this).setNotificationAlarm(mode);
            LogHelper.with(DigestService.class).e("onSuccess","digest list call finished and was TEST_NOTIF Setting Force Local Notification Test" +
                    " for request type=>"+requestType.toString() + " and mode "+mode);
        }
        if(isEligibleForLocalNotification()) {
            if(mode!=null) {

                PaloAlarmManager.getInstance(this).setNotificationAlarm(mode);
            }else{
                if (UtilitiesHelper.should_send_analytics_event(fb)) {
                    sendGAEvent("Request Succeded for type:" + requestType.toString() + " and with errormsg:" + "DigestService mode == null");
                }
            }
        }

        // Completes the intent stored by the latest onHandleIntent, which releases the wake lock
        // that AlarmReceiver acquired for it.
        if(intent!=null) {
            AlarmReceiver.completeWakefulIntent(intent);
        }


    }

    @Override
    public void onFailure(RequestType requestType, VolleyError error) {
        FirebaseRemoteConfig fb = getFB();
        LogHelper.with(DigestService.class).e("onFailure",Long.toString(System.currentTimeMillis()));

        if (UtilitiesHelper.should_send_analytics_event(fb)) {
            // A null error message is sent as an empty string.
            String err_msg = error.getMessage()!=null?error.getMessage().toString():"";
            sendGAEvent("onFailure Request failed for type:" + requestType.toString() + " and with errormsg:" + err_msg);
        }

        if(intent!=null) {
            AlarmReceiver.completeWakefulIntent(intent);
        }

    }
    /**
     * Returns true only when the latest digest exists, has a timestamp, has no read clusters and
     * was published less than 15 minutes ago. The timestamp is in seconds and is multiplied by
     * 1000. Example: published 600 s ago gives diff 600000 < 900000, so true; 1000 s ago gives
     * 1000000, so false. A timestamp in the future gives a negative diff, which also returns true.
     */
    private boolean isEligibleForLocalNotification() {
        Digest last = Digest.getLatestDigest(true);
        if(last == null || last.getDigest_timestamp() == null || last.getReadClustersCount()!=0)  {
            LogHelper.with(DigestService.class).e("isEligibleForLocalNotification","false");
            return false;
        }else{
            long last_digest_publish_date = last.getDigest_timestamp()*1000L;

            long diff = System.currentTimeMillis() - last_digest_publish_date;
            if(diff<15*60*1000) {
                LogHelper.with(DigestService.class).e("isEligibleForLocalNotification","true "+diff);
                return true;
            }
            LogHelper.with(DigestService.class).e("isEligibleForLocalNotification","false");
            return false;
        }
    }
}
