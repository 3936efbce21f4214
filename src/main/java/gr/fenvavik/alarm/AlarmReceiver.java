/*
 * Turns each alarm broadcast into a wakeful start of DigestService. The alarm's mode comes from a
 * serialized TimeEnum extra, and a matching simple_mode string overrides it. The action string is
 * passed on as well. A missing mode is reported to analytics, but the service is started anyway.
 */
package gr.fenvavik.alarm;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import co.syvitro.utils.helper.LogHelper;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import gr.fenvavik.enumerations.TimeEnum;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helper.UtilitiesHelper;

import java.util.HashMap;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    /**
     * Built on the first alarm that arrives without a mode, then reused by later calls on this
     * receiver instance.
     */
    Tracker mtracker = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        // call DigestService now


        if(intent !=null){

            String alarm_intent_action = intent.getAction();
            LogHelper.with(AlarmReceiver.class).e("onReceive","alarm_intent_Action->"+alarm_intent_action);
            TimeEnum mode = null;
            // get the type of the alarm
            if (intent.hasExtra(TimeEnum.class.getSimpleName())) {
                mode = (TimeEnum) intent.getSerializableExtra(TimeEnum.class.getSimpleName());
            }

            Boolean has_mode = intent.hasExtra(TimeEnum.class.getSimpleName());
            LogHelper.with(AlarmReceiver.class).e("onReceive","has_mode->"+has_mode);
            Boolean has_simple_mode = intent.hasExtra("simple_mode");
            LogHelper.with(AlarmReceiver.class).e("onReceive","has_simple_mode->"+has_simple_mode);
            // Each of the four checks below can replace mode when simple_mode equals that enum
            // name. If no name matches, mode keeps the value read from the serializable extra,
            // which may be null.
            if(has_simple_mode){
                //find it via string
                String simple_mode= intent.getStringExtra("simple_mode");
                LogHelper.with(AlarmReceiver.class).e("onReceive","simple_mode=->"+simple_mode);

                if(simple_mode.equals(TimeEnum.TEST_NOTIF.toString()))
                    mode = TimeEnum.TEST_NOTIF;
                if(simple_mode.equals(TimeEnum.MORNING.toString()))
                    mode = TimeEnum.MORNING;
                if(simple_mode.equals(TimeEnum.MIDDAY.toString()))
                    mode = TimeEnum.MIDDAY;
                if(simple_mode.equals(TimeEnum.NOON.toString()))
                    mode = TimeEnum.NOON;
            }

            // A missing mode only adds an analytics report here. It does not return early, so the
            // service below is still started.
            if(mode ==null){

                //for debug analytics only
                if(mtracker ==null) {
                    mtracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
                    mtracker.enableExceptionReporting(true);
                    mtracker.enableAdvertisingIdCollection(true);
                    mtracker.enableAutoActivityTracking(false);
                }

                //send analytics now
                String intent_mode = "--empty--";
                // intent_mode keeps the placeholder "--empty--" unless a simple_mode extra was
                // sent, so the report shows which case happened.
                if(has_simple_mode)
                {
                    intent_mode = intent.getStringExtra("simple_mode");
                }
                HashMap<Integer, String> customDims = new HashMap<Integer, String>();

                customDims.put(AnalyticsHelper.ExtraValue.CRASH_LOG, "onReceive Mode was null.. with alarm_intent_Action->"+alarm_intent_action+" and intent_mode->"+intent_mode);
                AnalyticsHelper.logEventWithExtraApp(mtracker, "EXCEPTION_LOG", "AlarmReceiver.java", null, customDims);

            }

                Intent serviceIntent = new Intent(context, DigestService.class);

                // With no mode, the service intent carries no TimeEnum extra, and DigestService
                // must handle that case itself.
                if(mode!=null){
                    serviceIntent.putExtra(TimeEnum.class.getSimpleName(), mode);
                }
                // The action is forwarded only when UtilitiesHelper.isEmpty reports it as
                // non-empty.
                if(!UtilitiesHelper.isEmpty(alarm_intent_action)){
                    serviceIntent.putExtra(DigestService.ARG_ACTION, alarm_intent_action);
                }

                // Start the service, keeping the device awake while it is launching.
                startWakefulService(context, serviceIntent);



        }


    }
}
