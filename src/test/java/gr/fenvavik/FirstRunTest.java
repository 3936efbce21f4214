/*
 * Runs the app from its launch intent through a first run, checking each screen and saving a
 * screenshot of it. The splash starts the walkthroughs, and the test pages through all five with
 * the next button. When the walkthroughs finish, the splash is resumed so it loads from the server
 * and opens MainAct2. The last checks compare the stored digests with what the server serves and
 * require a filled digest list.
 */
package gr.fenvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import gr.fenvavik.activities.SplashActivity;
import gr.fenvavik.activities.WalkThroughsActivity;
import gr.fenvavik.activities_new.MainAct2;
import gr.fenvavik.dialogs.DialogManager;
import gr.fenvavik.fragments.walkthroughs.WalkthroughsSecondFragment;
import gr.fenvavik.models.db.Digest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as a device runs it (also the README's start command): the launcher activity,
 * the walkthroughs of a first run, the splash fetch against the stand-in server, the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class FirstRunTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test so the app's API base points at the server.
        Device.boot();
    }

    private static void passed(Activity activity, String name) throws Exception {
        // Prints the saved file's path, leaving a trail of screens in order.
        System.out.println("screen: " + activity.getClass().getSimpleName() + " -> " + Device.screenshot(activity, name));
    }

    @Test
    public void firstRunWalksThroughToTheMainScreen() throws Exception {
        // The package's launch intent, resolved from the manifest, must name the splash activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("gr.fenvavik");
        ActivityController<SplashActivity> splash = Device.start(launch);
        passed(splash.get(), "1-splash");

        // The splash itself decides this is a first run; up to 1000 ms of looper time is allowed
        // before it starts the walkthroughs.
        ActivityController<WalkThroughsActivity> walk = Device.startNext(WalkThroughsActivity.class, 1000);
        assertNotNull("a first run shows the walkthroughs", walk);
        // The splash is stopped, as when another activity covers it, so it can be restarted later.
        splash.pause().stop();
        ViewPager pager = walk.get().findViewById(R.id.pager_walkthroughs);
        assertEquals(5, pager.getAdapter().getCount());
        for (int page = 1; page <= 5; page++) {
            // Lets page changes settle before the current item is checked.
            Device.idle(400);
            assertEquals(page - 1, pager.getCurrentItem());
            // The second walkthrough fragment must be resumed and visible to the user only on page
            // 2 (item 1), and hidden on every other page.
            assertEquals(page == 2, walk.get().getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof WalkthroughsSecondFragment && f.isResumed() && f.getUserVisibleHint()));
            passed(walk.get(), "2-walkthrough-" + page);
            // On page 5, next does not move the pager; it finishes the activity, which is checked
            // below.
            walk.get().findViewById(R.id.btn_walkthroughs_next).performClick();
        }
        assertTrue("next on the last page leaves", walk.get().isFinishing());
        walk.pause().stop().destroy();

        // Brings the splash back as the system would after the walkthroughs close; from here it
        // loads data behind a loading dialog.
        splash.restart().start().resume();
        Device.idle(300);
        System.out.println("screen: loading dialog -> "
                + Device.screenshot(DialogManager.mDialog.getWindow().getDecorView(), "3-splash-loading"));
        // Allows up to 15000 ms of looper time for the loading before the main screen starts.
        ActivityController<MainAct2> main = Device.startNext(MainAct2.class, 15000);
        assertNotNull("the splash opens the main screen", main);
        assertTrue(splash.get().isFinishing());
        // Every digest the server serves must now be stored locally.
        assertEquals(Device.served("digests", "digests").size(), Digest.getCount());
        Device.idle(1000);
        passed(main.get(), "4-main");
        RecyclerView digestList = main.get().findViewById(R.id.rv_home_news_digest);
        // Counts adapter items, not laid-out rows.
        assertTrue(digestList.getAdapter().getItemCount() >= 10);
        System.out.println("reached: " + main.get().getClass().getSimpleName());
    }
}
