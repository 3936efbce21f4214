package gr.fenvavik.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import co.syvitro.utils.helper.LogHelper;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import gr.fenvavik.Palo;
import gr.fenvavik.enumerations.TimeEnum;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helper.SharedPreferencesHelper;
import gr.fenvavik.helper.UtilitiesHelper;

import java.util.HashMap;

/**
 * Shows the notification for the alarm's simple_mode at once, unless it names no mode or the user
 * turned that slot off, with optional analytics reports. It never starts DigestService.
 */
public class CorrectionAlarmReceiver extends BroadcastReceiver {

    /**
     * Builds a new tracker on every call. The label travels in custom dimension 15 of an
     * EXCEPTION_LOG event.
     */
    public static void sendGAEvent(Context context, String label){

        Tracker mTracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
        mTracker.enableExceptionReporting(true);
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.enableAutoActivityTracking(false);
        HashMap<Integer,String> customDims = new HashMap<Integer, String>();
        customDims.put(AnalyticsHelper.ExtraValue.CRASH_LOG, label);
        AnalyticsHelper.logEventWithExtraApp(mTracker, "EXCEPTION_LOG", "CorrectionAlarmReceiver.java", null, customDims);

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Without simple_mode no notification is shown; only the optional analytics report is
        // sent.
        boolean has_simple_mode = intent.hasExtra("simple_mode");
        LogHelper.with(CorrectionAlarmReceiver.class).e("onReceive","has_simple_mode->"+has_simple_mode);
        // The application class must be Palo, or this cast fails.
        Palo application = ((Palo) context.getApplicationContext());
        FirebaseRemoteConfig mFirebaseRemoteConfig = application.getmFirebaseRemoteConfig();
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        // Holds the stored ad_id, or stays empty. It only prefixes analytics labels.
        String ad_id = "";
        if(!prefs.getString("ad_id", "").equals(""))
        {
            ad_id = prefs.getString("ad_id", "");
        }
        // if simple_mode in alarm
        if(has_simple_mode){
            //find it via string
            String simple_mode= intent.getStringExtra("simple_mode");
            LogHelper.with(CorrectionAlarmReceiver.class).e("onReceive","simple_mode=->"+simple_mode);
            // Stays null unless simple_mode, which must be non-null, equals one of the four
            // TimeEnum names. A null mode shows no notification and sends no report.
            TimeEnum mode = null;

            if(simple_mode.equals(TimeEnum.TEST_NOTIF.toString()))
                mode = TimeEnum.TEST_NOTIF;
            if(simple_mode.equals(TimeEnum.MORNING.toString()))
                mode = TimeEnum.MORNING;
            if(simple_mode.equals(TimeEnum.MIDDAY.toString()))
                mode = TimeEnum.MIDDAY;
            if(simple_mode.equals(TimeEnum.NOON.toString()))
                mode = TimeEnum.NOON;


            // A slot the user turned off is not notified, as the job's run leaves it out too; nor
            // is a simple_mode that names no mode.
            if (mode == null || mode == TimeEnum.MORNING && !SharedPreferencesHelper.getMorningNotificationStatus(context)
                    || mode == TimeEnum.MIDDAY && !SharedPreferencesHelper.getMiddayNotificationStatus(context)
                    || mode == TimeEnum.NOON && !SharedPreferencesHelper.getNoonNotificationStatus(context)) return;
            //call now notif with this mode
            UtilitiesHelper.presentLocalNotificationNow(context, mode);

            //debug analytics if enabled
            if(UtilitiesHelper.should_send_analytics_event(mFirebaseRemoteConfig)){

                sendGAEvent(context.getApplicationContext(),ad_id+"-onReceive:showing notif..="+ UtilitiesHelper.getCurrentTimeInString()+"-for mode->"+mode.toString());

            }


        }else{

            //debug analytics if enabled
            if(UtilitiesHelper.should_send_analytics_event(mFirebaseRemoteConfig)){
                sendGAEvent(context.getApplicationContext(),ad_id+"-onReceive: NOT showing notif..="+ UtilitiesHelper.getCurrentTimeInString()+"NO mode->");

            }
        }



    }
}
