/*
 * Shows a loading dialog on each resume while fetching the digest list. Once a two-second minimum
 * has passed and the request has ended, it updates the dialog and, on success, shows an
 * interstitial before opening MainAct2 and finishing. The request callbacks and the minimum-time
 * timer each call notifyDialog, which holds a message and an error until both flags are set. On
 * the first launch walkthroughs are shown instead of a fetch. onPause cancels the request, dialog
 * and timers that onResume starts again.
 */
package gr.fenvavik.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import co.syvitro.activities.SyvitroActivity;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import gr.fenvavik.R;
import gr.fenvavik.activities_new.MainAct2;
import gr.fenvavik.dialogs.DialogManager;
import gr.fenvavik.enumerations.RequestType;
import gr.fenvavik.enumerations.TimeEnum;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helper.PaloStatics;
import gr.fenvavik.helper.SharedPreferencesHelper;
import gr.fenvavik.helper.UtilitiesHelper;
import gr.fenvavik.io.RequestManager;
import gr.fenvavik.io.ResponseHandlerInterface;
import gr.fenvavik.manager.UiManager;
import gr.fenvavik.misc.AdUtils;
import gr.fenvavik.models.Digests;
import gr.fenvavik.models.PaloModelOllieSerializable;
import gr.fenvavik.models.db.Digest;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends SyvitroActivity implements ResponseHandlerInterface {

    private CountDownTimer slowLoadingTimer;
    private CountDownTimer minimumTimeTimer;
    /**
     * Set by the minimum-time timer and reset at the start of each fetch.
     */
    private boolean minimumTimePassed = false;
    private String message;
    private boolean fromNotification;
    /**
     * Together with minimumTimePassed this forms the gate in notifyDialog; fetchData resets it to
     * false after the request has been issued.
     */
    private boolean requestFinished = false;
    /**
     * The first error reported since the activity was created; notifyDialog never clears it, so it
     * carries over into later runs.
     */
    private VolleyError error;
    private boolean requestSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        setContentView(R.layout.activity_splash);

        // Sets up the ad under the SPLASH key, which the later request, show and destroy calls
        // reuse.
        AdUtils.getInstance(this).setupInterstitial("SPLASH", getString(R.string.ad_interstitial_loading));
        reRequestInterstitial();
        AnalyticsHelper.logScreenWithExtra(this, "SPLASH", null);

        // The background color follows the current UI mode from UiManager.
        findViewById(android.R.id.content).setBackgroundColor(getResources().getColor(UiManager.getInstance().getColorId()));
    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
    }

    private void reRequestInterstitial() {
        Long lastTimeStampAd = SharedPreferencesHelper.getLastTimeStampAd(this);
        // A stored 0 means no request has been recorded, so one is made at once; otherwise, for
        // example, a gap of 540000 ms skips the request, while 600000 ms or more requests again
        // and stores now.
        long now = System.currentTimeMillis();
        if (lastTimeStampAd == 0) {
            AdUtils.getInstance(this).requestNewInterstitial("SPLASH");
            SharedPreferencesHelper.setLastTimeStampAd(this, now);
        }else {
            // request a new interstitial at most every 10 minutes
            if((now - lastTimeStampAd)>=600000L){
                AdUtils.getInstance(this).requestNewInterstitial("SPLASH");
                SharedPreferencesHelper.setLastTimeStampAd(this, now);
            }
        }
    }
    private void handleIntent(Intent intent){
        // First launch only: the flag is saved before the walkthrough opens, and this call starts
        // no fetch.
        if(!SharedPreferencesHelper.getHasPresentedWalkthroughs(this)){
            SharedPreferencesHelper.setHasPresentedWalkthroughs(this);
            WalkThroughsActivity.show(this, true);
        } else {
            if (intent != null) {
                String action = intent.getAction();
                // A notification launch logs a click event, with the notification's mode added
                // when the extra is a TimeEnum; if reading it throws, the exception is swallowed
                // and the event is logged without the mode.
                if (!UtilitiesHelper.isEmpty(action) && action.equals(PaloStatics.ACTION_FROM_NOTIFICATION)) {
                    String modeString = null;
                    Map<Integer, String> params = new HashMap<>();
                    if(intent.hasExtra("NOTIFICATION_TYPE")) {
                        try {
                            TimeEnum timeEnum = (TimeEnum)intent.getSerializableExtra("NOTIFICATION_TYPE");
                            if (timeEnum != null) {
                                modeString = UiManager.getModeInt(timeEnum);
                            }
                            params.put(AnalyticsHelper.ExtraValue.NOTIFICATION_TYPE, modeString);
                        }catch (Exception e){}
                    }
                    AnalyticsHelper.logEventWithExtra(this, "PUSH_NOTIFICATION",
                            "CLICK", null, params);

                    // These flags are set before fetchData, which then resets requestFinished and
                    // minimumTimePassed but leaves requestSuccess as it is.
                    fromNotification = true;
                    requestFinished = true;
                    requestSuccess = true;
                    // Clearing the intent means later resumes get null from getIntent, skip the
                    // notification branch and only call fetchData.
                    setIntent(null);
                }
            }

            fetchData();
        }
    }

    // In onPause, not onStop: a splash started by Refresh resumes before this one stops, and by
    // then the shared dialog and the DIGESTS_LIST request are its own.
    @Override
    public void onPause(){
        super.onPause();
        try{
            // The shared static dialog may be missing, and any exception from dismissing it is
            // ignored.
            DialogManager.mDialog.dismiss();
        }catch (Exception e){

        }
        RequestManager.getInstance(this)
                .cancelRequestWithTag(RequestType.DIGESTS_LIST.toString());
        cancelTimer();
        // The minimum-time timer too, so it cannot open the gate of the run onResume starts.
        if (minimumTimeTimer != null)
            minimumTimeTimer.cancel();
    }
    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, so a request and the timers cancelled in onPause are started again.
        handleIntent(getIntent());
    }
    private void fetchData() {
        minimumTimePassed = false;
        DialogManager.showLoadingDialog(this, "", true, UiManager.getMode());
        try{
            // Pruning old digests is best effort; a failure here does not stop the fetch.
            Digest.deleteOldDigests();
        }catch(Exception e){}

        RequestManager.getInstance(this).getDigestsList(this, new WeakReference<>(this));

        requestFinished = false;
        final WeakReference<Context> splashRef = new WeakReference<Context>(this);
        // Enforces at least 2 s on screen: if the request ends at 0.8 s the gate waits for this
        // timer, and if it ends at 5 s this timer's call finds requestFinished false and does
        // nothing.
        minimumTimeTimer = new CountDownTimer(2000L, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The flag is set through the weak reference and skipped when that reference has
                // been cleared.
                if(splashRef.get()!=null)
                    ((SplashActivity)splashRef.get()).minimumTimePassed = true;
                notifyDialog(null, null);
            }
        };
        minimumTimeTimer.start();
        // After 15 s without a callback the dialog text switches to the slow-loading message;
        // onSuccess, onFailure and onPause all cancel this timer.
        slowLoadingTimer = new CountDownTimer(15000L, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                DialogManager.setMessage(getString(R.string.loading_takes_more));
            }
        };
        slowLoadingTimer.start();
    }

    private void cancelTimer(){
        if(slowLoadingTimer!=null)
            slowLoadingTimer.cancel();
    }

    @Override
    public void onSuccess(RequestType type, PaloModelOllieSerializable responseModel) {
        cancelTimer();
        requestFinished = true;
        requestSuccess = true;
        if(responseModel!=null) {
            Digests model = (Digests) responseModel;
            // Only the first digest of a non-empty list is passed to set_notified; a null or empty
            // list skips it.
            if (model.getDigests() != null && model.getDigests().size() > 0) {
                UtilitiesHelper.set_notified(model.getDigests().get(0).getDigest_id(), this);
            }
        }
        // An empty message is stored only when none is held, so it changes nothing visible; the
        // call mainly tries the gate.
        notifyDialog("", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFailure(RequestType type, VolleyError e) {
        cancelTimer();
        requestSuccess = false;
        requestFinished = true;

        // With no stored digests a connectivity error is reported. When stored digests exist,
        // network, timeout and no-connection failures pass a ParseError as the error value, and
        // other failures pass the original error.
        if (Digest.getCount() <= 0) {
            notifyDialog(getString(R.string.error_connectivity), new NetworkError());
        } else {
            if(e instanceof NetworkError || e instanceof TimeoutError || e instanceof NoConnectionError) {
                notifyDialog(getString(R.string.error_connectivity_loading), new ParseError()); // dummy
            }else {
                notifyDialog( getString(R.string.error_generic_loading), e);
            }
        }
        // Logging needs a non-null error; the text defaults to an empty string when the error has
        // no message.
        if(e!=null){
            String info = "";
            if(e.getMessage()!=null){
                info = e.getMessage().toString();
            }
            Crashlytics.log(Log.DEBUG, "SplashActivity", "Request failed for type:"+type.toString()+" and with errormsg:"+info);
            Crashlytics.logException(new RuntimeException("SplashActivity Request failed for type:"+type.toString()+" and with errormsg:"+info));
            Map<Integer,String> params = new HashMap<>();
            params.put(AnalyticsHelper.ExtraValue.CRASH_LOG, "Request failed for type:"+type.toString()+" and with errormsg:"+info);
            AnalyticsHelper.logEventWithExtra(this,
                    "EXCEPTION_LOG", "SplashActivity.java",
                    null, params);
        }
    }

    /**
     * Keeps the first non-null error and the first non-empty message until both minimumTimePassed
     * and requestFinished are true. Whichever finishes last triggers the dialog update. The message is
     * cleared afterwards; the error is kept.
     */
    private void  notifyDialog(String message, VolleyError e){
        if(error==null && e!=null){
            error = e;
        }
        if(UtilitiesHelper.isEmpty(this.message) && message!=null)
            this.message = message;
        if(minimumTimePassed && requestFinished) {
            DialogManager.notifyLoading(this, requestSuccess, this.message, requestSuccess, error);
            // Cleared so that the next run stores its own first non-empty message.
            this.message = null;
            if (requestSuccess) {
                // Only on success: the runnable frees the SPLASH ad, opens the main screen and
                // finishes; after a failure the splash stays open.
                AdUtils.getInstance(this).showInterstitial("SPLASH", new Runnable() {
                    @Override
                    public void run() {
                        AdUtils.getInstance(SplashActivity.this).destroy("SPLASH");
                        MainAct2.show(SplashActivity.this);
                        finish();
                    }
                });
            }
        }
    }
}
