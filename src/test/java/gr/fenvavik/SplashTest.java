/*
 * Exercises the splash screen's digest fetch against the test server. A first launch stores every
 * served digest and marks the newest one as notified, and a later launch asks only for digests
 * after that id. A failed fetch shows the static LoadingDialog. With nothing stored it offers
 * refresh, which restarts the splash with a refresh action. With digests stored it offers close,
 * which goes on to the main screen. A launch from a notification fetches the same way.
 */
package gr.fenvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;

import gr.fenvavik.activities.SplashActivity;
import gr.fenvavik.activities_new.MainAct2;
import gr.fenvavik.dialogs.DialogManager;
import gr.fenvavik.dialogs.LoadingDialog;
import gr.fenvavik.enumerations.TimeEnum;
import gr.fenvavik.helper.PaloStatics;
import gr.fenvavik.helper.SharedPreferencesHelper;
import gr.fenvavik.helper.UtilitiesHelper;
import gr.fenvavik.models.db.Digest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Device.boot();
        app = RuntimeEnvironment.getApplication();
        SharedPreferencesHelper.setHasPresentedWalkthroughs(app);
    }

    private ActivityController<MainAct2> startAndReachMain(Intent intent) throws Exception {
        Device.start(intent);
        // The splash must start MainAct2 within the limit, which covers the fetch.
        return Device.startNext(MainAct2.class, 15000);
    }

    private static Intent launch() {
        return new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    /** Waits for the loading dialog to show its button and returns the dialog. */
    private static LoadingDialog failedDialog(int button) {
        // The wait's own result is ignored; the assertNotNull below reports the failure instead.
        // The button's visibility tells the failed states apart, refresh in one case and close in
        // the other.
        Device.waitFor(() -> DialogManager.mDialog != null
                && DialogManager.mDialog.findViewById(button).getVisibility() == View.VISIBLE, 15000);
        assertNotNull(DialogManager.mDialog);
        return DialogManager.mDialog;
    }

    @Test
    public void fetchStoresDigestsAndASecondStartAsksOnlyForNewerOnes() throws Exception {
        // Cleared so that index 0 is this launch's first request.
        Device.server.requests.clear();
        assertNotNull(startAndReachMain(launch()));
        JsonArray served = Device.served("digests", "digests");
        // The test takes the first served entry as the newest, and checks that choice against the
        // stored maximum id.
        long newest = served.get(0).getAsJsonObject().get("digest_id").getAsLong();
        assertEquals(served.size(), Digest.getCount());
        assertEquals(Long.valueOf(newest), Digest.getMaxId());
        assertTrue("the newest digest is marked notified", UtilitiesHelper.digest_has_been_notified(app, newest));
        assertEquals("digests {}", Device.server.requests.get(0));

        assertNotNull(startAndReachMain(launch()));
        // The second launch sends the newest id as digest_id. The count stays the same, so nothing
        // was stored twice.
        assertTrue(Device.server.requests.contains("digests {digest_id=" + newest + "}"));
        assertEquals(served.size(), Digest.getCount());
    }

    @Test
    public void serverDownWithNoDigestsOffersRefreshWhichFetchesAgainAndOpensTheMainScreen() throws Exception {
        // Points the app at a local port the test server does not listen on, so the fetch fails
        // and no digests exist.
        System.setProperty("palo.api.base", "http://127.0.0.1:9");
        ActivityController<SplashActivity> old = Device.start(launch());
        LoadingDialog dialog = failedDialog(R.id.imgv_refresh);
        assertEquals(app.getString(R.string.error_connectivity),
                ((TextView) dialog.findViewById(R.id.txtv_loading_title)).getText().toString());

        Device.boot(); // the server answers again
        dialog.findViewById(R.id.imgv_refresh).performClick();
        Intent again = Device.nextStarted();
        assertEquals(SplashActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(PaloStatics.ACTION_SPLASH_REFRESH, again.getAction());
        // A device's order; the main looper does not run until the old splash is gone, so the
        // answer reaches the new splash only after the old one stopped, as from a slow server.
        old.pause();
        Robolectric.buildActivity(SplashActivity.class, again).create().start().resume();
        old.stop().destroy();
        assertNotNull(Device.startNext(MainAct2.class, 15000));
        assertEquals(Device.served("digests", "digests").size(), Digest.getCount());
    }

    @Test
    public void serverErrorWithDigestsStoredClosesToTheMainScreen() throws Exception {
        assertNotNull(startAndReachMain(launch()));
        // mDialog is static and may still hold the first launch's dialog; clearing it makes
        // failedDialog wait for this launch's dialog.
        DialogManager.mDialog = null;
        // The prefix makes the server answer with an error. Digests are already stored, so close
        // is offered rather than refresh.
        System.setProperty("palo.api.base", "http://127.0.0.1:" + Device.server.port() + "/broken");
        Device.start(launch());
        LoadingDialog dialog = failedDialog(R.id.imgv_close);

        dialog.findViewById(R.id.imgv_close).performClick();
        assertNotNull(Device.startNext(MainAct2.class, 1000));
    }

    @Test
    public void openedFromANotificationFetches() throws Exception {
        // A morning notification type goes through the same fetch and store path as a plain
        // launch.
        Intent intent = launch().setAction(PaloStatics.ACTION_FROM_NOTIFICATION)
                .putExtra("NOTIFICATION_TYPE", TimeEnum.MORNING);
        assertNotNull(startAndReachMain(intent));
        assertEquals(Device.served("digests", "digests").size(), Digest.getCount());
    }
}
