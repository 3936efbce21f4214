/*
 * Keeps a service alive that does no work beyond logging: onStartCommand returns START_STICKY so
 * the system may recreate it after its process is killed, and onDestroy starts the restart chain
 * through RestartREceiver.
 */
package gr.fenvavik.alarm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import co.syvitro.utils.helper.LogHelper;

import gr.fenvavik.helper.LocalizedStatics;
import gr.fenvavik.helper.UtilitiesHelper;

import java.util.Calendar;

/**
 * This is a started-only service that logs each start and, when destroyed, sends the
 * "YouWillNeverKillMe" broadcast that RestartREceiver answers by starting it again.
 */
public class StickyService extends Service {
    public StickyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogHelper.with(StickyService.class).i("onBind", "onBind->");
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Calendar cal = Calendar.getInstance(LocalizedStatics.LOCALE);
        LogHelper.with(StickyService.class).i("onStartCommand", "onStartCommand " + " startId-> " + startId + " time->" + UtilitiesHelper.getNow(cal));

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("StickyService onDestroy", "onDestroy->Sending YouWillNeverKillMe");
        // setPackage limits the broadcast to receivers in this app.
        sendBroadcast(new Intent("YouWillNeverKillMe").setPackage(getPackageName()));
    }
}
