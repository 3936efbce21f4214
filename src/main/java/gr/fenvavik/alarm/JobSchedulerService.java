/*
 * Runs as a scheduled JobService that decides, each time the job starts, whether to show a digest
 * notification from stored data, fetch the digest list from the server, or do nothing. onStartJob
 * loads or looks up an advertising id that prefixes analytics messages, refreshes Firebase remote
 * config, checks the time frame, and on API 23 and above sets exact alarms. It then goes through a
 * chain of checks on the latest stored Digest. Only the fetch branch leaves the job open: it keeps
 * the JobParameters in mjobParams so onSuccess or onFailure can call jobFinished later. Every
 * jobFinished call asks for a reschedule.
 */
package gr.fenvavik.alarm;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import co.syvitro.utils.helper.LogHelper;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import gr.fenvavik.Palo;
import gr.fenvavik.enumerations.RequestType;
import gr.fenvavik.enumerations.TimeEnum;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helper.SharedPreferencesHelper;
import gr.fenvavik.helper.UtilitiesHelper;
import gr.fenvavik.io.RequestManager;
import gr.fenvavik.io.ResponseHandlerInterface;
import gr.fenvavik.models.Digests;
import gr.fenvavik.models.PaloModelOllieSerializable;
import gr.fenvavik.models.db.Digest;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * JobService exists only from API 21, hence the Lollipop requirement.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService implements ResponseHandlerInterface {
    @Override
    public void onCreate() {

        super.onCreate();
        Log.i("JobSchedulerService","JobSchedulerService created");
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        Log.i("JobSchedulerService","JobSchedulerService destroyed");
    }

    /**
     * Created once per service instance. doInBackground queries AdvertisingIdClient off the main
     * thread, and onPostExecute runs on the main thread to publish the result.
     */
    AsyncTask<Void,Void,String> adIdTask = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {
            try {
                final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                // A null info or any caught exception yields "". An empty ad_id is stored, and the
                // lookup is tried again when a new service runs the job.
                if (adInfo != null) return adInfo.getId();
                return "";
            } catch (IOException e) {
                // Unrecoverable error connecting to Google Play services (e.g.,
                // the old version of the service doesn't support getting AdvertisingId).
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                // Google Play services is not available entirely.
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String id) {
            // onStartJob may already have sent events before this runs, so those messages carry
            // only the "-" prefix.
            uniqueAdId = id;
            // Uses the same package-named preferences file that onStartJob reads "ad_id" from.
            SharedPreferences prefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ad_id",uniqueAdId);
            editor.commit();

        }
    };

    /**
     * Empty until it is loaded from preferences or returned by adIdTask.
     */
    String uniqueAdId = "";
    /**
     * Prefixes every analytics message, for example id "abc" gives "abc-onStartJob...", and an
     * empty id gives "-onStartJob...".
     */
    String getuid() {
        return uniqueAdId+"-";
    }
    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        Log.i("JobSchedulerService","onStartJob onStartJob");
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        // A stored empty string is treated the same as no stored id. This service's task is
        // started only once, since a second execute() throws.
        if(prefs.getString("ad_id","").equals("") && adIdTask.getStatus() == AsyncTask.Status.PENDING) {
            adIdTask.execute();
        }else{
            // Also reached when prefs hold no id but the task is already running or done, which
            // leaves uniqueAdId as "".
            uniqueAdId = prefs.getString("ad_id","");
        }

        // Kept for onSuccess and onFailure, which finish the job after the network response.
        this.mjobParams = jobParameters;
        final FirebaseRemoteConfig rem_config = getFB();
        // Activates values fetched by an earlier run before they are read; the fetch started next
        // applies only when it completes, so this run's checks use older values.
        rem_config.activateFetched();
        startFetchingNewFireBaseValues(rem_config);
        Boolean in_time_frame = UtilitiesHelper.is_in_timeframe(rem_config,getApplicationContext());
        // The mode comes from a static field of UtilitiesHelper and is read right after the
        // time-frame check.
        TimeEnum current_time_frame = UtilitiesHelper.current_time_frame_mode;

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            // The day flag limits this call to once per day outside the time frame; inside the
            // time frame the alarms are set again below regardless.
            if (!SharedPreferencesHelper.getAlarmRunToday(getApplicationContext())) {
                PaloAlarmManager.getInstance(getApplicationContext()).setExactAlarmsForCorrectNotifs_overMarshmallow(true);
                SharedPreferencesHelper.setAlarmRunToday(getApplicationContext());
            }
        }
        // The request path reaches jobFinished through onSuccess or onFailure; every other path
        // calls it here before returning, so that the job ends and comes again.
        if(!in_time_frame) {
            Log.i("JobSchedulerService","onStartJob in_time_frame->FALSE");
            if(UtilitiesHelper.should_send_analytics_event(rem_config)) {
                sendGAEvent(getApplicationContext(),  getuid()+"onStartJob:in_time_frame=false" + UtilitiesHelper.getCurrentTimeInString());
            }
            // Returning true after jobFinished has already ended the job does not keep it open.
            jobFinished(jobParameters, true);
            return true;
        }else{

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                PaloAlarmManager.getInstance(getApplicationContext()).setExactAlarmsForCorrectNotifs_overMarshmallow(true);
            }

            // A TEST_NOTIF time frame ends the job without fetching or notifying.
            if(current_time_frame == TimeEnum.TEST_NOTIF) {
                jobFinished(jobParameters, true);
                return true;
            }else {
                // With no stored digest the job ends without a fetch.
                if (Digest.getLatestDigest(true) == null) {
                    jobFinished(jobParameters, true);
                    return true;
                }
                // When today's digest for this mode is already stored, no fetch is made; a
                // notification may still be shown from stored data.
                if (UtilitiesHelper.digest_exists_for_current_date_and_mode(current_time_frame)) {
                    Log.i("JobSchedulerService", "onStartJob already_downloaded->true");
                    if(UtilitiesHelper.should_send_analytics_event(rem_config)) {
                        sendGAEvent(getApplicationContext(),  getuid()+"onStartJob:in_time_frame=but digest already exists" + UtilitiesHelper.getCurrentTimeInString());
                    }
                    // Nothing more is done once the last digest has been notified.
                    if (UtilitiesHelper.last_digest_has_been_notified(getApplicationContext())) {
                        if(UtilitiesHelper.should_send_analytics_event(rem_config)) {
                            sendGAEvent(getApplicationContext(),  getuid()+"onStartJob:in_time_frame=true but already notified" + UtilitiesHelper.getCurrentTimeInString());
                        }
                        jobFinished(jobParameters, true);
                        return true;
                    } else {
                        Digest last = Digest.getLatestDigest(true);
                        if (last != null && last.getDigest_id() != null) {
                            TimeEnum mode = null;
                            // digest_time 1, 2 and 3 map to MORNING, MIDDAY and NOON; any other
                            // value leaves mode null, so no notification is shown.
                            switch (last.digest_time) {
                                case 1:
                                    mode = TimeEnum.MORNING;
                                    break;
                                case 2:
                                    mode = TimeEnum.MIDDAY;
                                    break;
                                case 3:
                                    mode = TimeEnum.NOON;
                                    break;

                            }
                            // Also checks this digest's id, apart from the last-digest flag
                            // checked above.
                            if (mode != null && !UtilitiesHelper.digest_has_been_notified(getApplicationContext(), last.getDigest_id())) {
                                //all checks ok, notify user..

                                if(UtilitiesHelper.should_send_analytics_event(rem_config)) {
                                    sendGAEvent(getApplicationContext(),  getuid()+"onStartJob:in_time_frame=true Showing Notif=" + UtilitiesHelper.getCurrentTimeInString() + "-for mode->" + mode.toString());
                                }
                                UtilitiesHelper.presentLocalNotificationNow(getApplicationContext(), mode);
                                // Marking the id makes later runs end at the already-notified
                                // checks.
                                UtilitiesHelper.set_notified(last.getDigest_id(), getApplicationContext());
                                PaloAlarmManager.getInstance(this).setExactAlarmsForCorrectNotifs_overMarshmallow(true);
                            }
                        }
                        jobFinished(jobParameters, true);
                    }
                } else {
                    Log.i("JobSchedulerService","onStartJob:in_time_frame=true GET_DIGEST_LIST NOW");
                    if(UtilitiesHelper.should_send_analytics_event(rem_config)) {
                        sendGAEvent(getApplicationContext(),  getuid()+"onStartJob:in_time_frame=true GET_DIGEST_LIST NOW" + UtilitiesHelper.getCurrentTimeInString());
                    }
                    // The job stays open here, and the response reaches onSuccess or onFailure,
                    // which call jobFinished.
                    RequestManager.getInstance(this).getDigestFromAlarm(this, new WeakReference<ResponseHandlerInterface>(this));
                }
            }
        }



        // true tells the system the work may continue after return, which the fetch branch needs.
        return true;
    }

    JobParameters mjobParams;
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks the system to reschedule the job if it is stopped before finishing.
        return true;
    }
    /**
     * Builds a new tracker on every call and logs the message under the CRASH_LOG extra as an
     * EXCEPTION_LOG event.
     */
    public  void sendGAEvent(Context context,String msg) {
        Tracker mtracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
        mtracker.enableExceptionReporting(true);
        mtracker.enableAdvertisingIdCollection(true);
        mtracker.enableAutoActivityTracking(false);
        HashMap<Integer,String> map = new HashMap<>();
        map.put(AnalyticsHelper.ExtraValue.CRASH_LOG, msg);
        AnalyticsHelper.logEventWithExtraApp(mtracker, "EXCEPTION_LOG", "JobScheduler.java", null, map);
    }
    /**
     * Developer mode only changes the log line here; the fetch call is the same either way.
     */
    private void startFetchingNewFireBaseValues(final FirebaseRemoteConfig rem_config) {
        if(rem_config.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            //fetching with developer mode;
            Log.i("JobSchedulerService","onStartJob Firebase Started Fetching WITH DVELOERP MODE ENABLE...");
        }
        Log.i("JobSchedulerService","onStartJob Firebase Started Fetching...");
        // 14400 s is a four-hour cache expiry, so a fetch within four hours of the last successful
        // one is answered from cache.
        Task<Void> task = rem_config.fetch(14400L);
        task.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Log.i("JobSchedulerService","onStartJob Firebase Fetched..Apply......");
                // Runs whether the fetch succeeded or failed, so activation happens even when
                // nothing new was fetched.
                rem_config.activateFetched();

            }
        });
    }
    /**
     * Posts createJob one second later on a Handler bound to the calling thread's Looper, so the
     * caller's thread must have a Looper.
     */
    void rescheduleJobService() {
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                public void run() {
                    UtilitiesHelper.createJob(JobSchedulerService.this.getApplicationContext());
                }
            };
            handler.postDelayed(runnable, 1000);
        }

    }

    FirebaseRemoteConfig getFB() {
        return (((Palo) getApplication()).getmFirebaseRemoteConfig());
    }
    @Override
    public void onSuccess(RequestType requestType, PaloModelOllieSerializable responseData) {
        LogHelper.with(JobSchedulerService.class).i("onSuccess", "onsuccess for request type=>" + requestType.toString());
        FirebaseRemoteConfig fb = getFB();


        if(UtilitiesHelper.should_send_analytics_event(fb)) {
            sendGAEvent(getApplicationContext(), getuid()+"onSuccess:got_digest-" + UtilitiesHelper.getCurrentTimeInString());
        }
        Digests digests = (Digests) responseData;
        if (digests != null && digests.getDigests() != null && digests.getDigests().size() > 0) {
            LogHelper.with(JobSchedulerService.class).i("onSuccess", "onsuccess:got_digest has digests");
            // Eligibility is judged on the latest stored digest, while the mode and id below come
            // from the first digest in the response.
            if (isEligibleForLocalNotification()) {
                if (!UtilitiesHelper.last_digest_has_been_notified(getApplicationContext())) {
                    LogHelper.with(JobSchedulerService.class).i("onSuccess", "onsuccess:got_digest:isEligibleForLocalNotification");
                    // Index 0 exists because size was checked above.
                    Digest digest = digests.getDigests().get(0);
                    TimeEnum mode = null;
                    // Same mapping as in onStartJob: 1, 2 and 3 give a mode, and any other value
                    // skips the notification.
                    switch (digest.digest_time) {
                        case 1:
                            mode = TimeEnum.MORNING;
                            break;
                        case 2:
                            mode = TimeEnum.MIDDAY;
                            break;
                        case 3:
                            mode = TimeEnum.NOON;
                            break;
                    }
                    if (mode != null) {
                        if (UtilitiesHelper.should_send_analytics_event(fb)) {
                            sendGAEvent(getApplicationContext(),  getuid()+"onSuccess:got_digest Showing Notif=" + UtilitiesHelper.getCurrentTimeInString() + "-for mode->" + mode.toString());
                        }

                        LogHelper.with(JobSchedulerService.class).i("onSuccess", "onsuccess:got_digest:presentLocalNotificationNow");
                        UtilitiesHelper.presentLocalNotificationNow(getApplicationContext(), mode);
                        UtilitiesHelper.set_notified(digest.getDigest_id(), getApplicationContext());
                        PaloAlarmManager.getInstance(this).setExactAlarmsForCorrectNotifs_overMarshmallow(true);
                    }
                }
            }
        } else {
            if (UtilitiesHelper.should_send_analytics_event(fb)) {
                sendGAEvent(getApplicationContext(),  getuid()+"onSuccess:got_digest wasnt ok" + UtilitiesHelper.getCurrentTimeInString());

            }
        }

        // Finishes with the parameters stored in onStartJob, whether or not a notification was
        // shown.
        jobFinished(mjobParams,true);

    }

    @Override
    public void onFailure(RequestType requestType, VolleyError error) {
        LogHelper.with(JobSchedulerService.class).e("onFailure", "onFailure for request type=>" + requestType.toString());
        FirebaseRemoteConfig fb = getFB();
        if(UtilitiesHelper.should_send_analytics_event(fb)) {
            // A null error message is sent as an empty string.
            String error_msg = error.getMessage()!=null?error.getMessage().toString():"";
            sendGAEvent(getApplicationContext(),  getuid()+"onFailure:error with msg:"+error_msg+"|time:" + UtilitiesHelper.getCurrentTimeInString());

        }
        jobFinished(mjobParams,true);
    }

    /**
     * Same checks as DigestService, but the window comes from the remote config key
     * "interval_for_notif_in_sec". Example: a value of 900 gives 900000 ms, so a digest published
     * 600 s ago is eligible. A value of 0 admits only timestamps in the future.
     */
    private boolean isEligibleForLocalNotification() {
        Digest last = Digest.getLatestDigest(true);
        if(last == null || last.getDigest_timestamp() == null || last.getReadClustersCount()!=0)  {
            LogHelper.with(DigestService.class).e("isEligibleForLocalNotification","false");
            return false;
        }else{
            long last_digest_publish_date = last.getDigest_timestamp()*1000L;
            long now = System.currentTimeMillis();
            FirebaseRemoteConfig fb = getFB();
            long intervalForNotif = fb.getLong("interval_for_notif_in_sec");
            long diff = now - last_digest_publish_date;

            if(diff<intervalForNotif*1000) {
                LogHelper.with(DigestService.class).e("isEligibleForLocalNotification","true " + diff);
                return true;
            }
            LogHelper.with(DigestService.class).e("isEligibleForLocalNotification","false");
            return false;
        }
    }
}
