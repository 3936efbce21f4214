/*
 * Restarts StickyService after it is destroyed: on the broadcast it logs the time, then starts the
 * service one second later.
 */
package gr.fenvavik.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import co.syvitro.utils.helper.LogHelper;

import gr.fenvavik.helper.LocalizedStatics;
import gr.fenvavik.helper.UtilitiesHelper;

import java.util.Calendar;

public class RestartREceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {

        Calendar cal = Calendar.getInstance(LocalizedStatics.LOCALE);
        LogHelper.with(RestartREceiver.class).i("onReceive", "onReceive->" + UtilitiesHelper.getNow(cal));

        // The Handler binds to the looper of the thread running onReceive, and the captured
        // context is used after onReceive returns.
        Handler handler = new Handler();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                context.startService(new Intent(context, StickyService.class));
            }
        };

        handler.postDelayed(runnable, 1000L);
    }
}
