/*
 * Exercises the menu screen under Robolectric through one MainActivity per test. setUp starts the
 * splash, waits for MainAct2, opens MainActivity from it with MainActivity.show, and keeps its
 * controller and activity for the test to drive. The helpers look fragments up by tag, click views
 * and then let the looper run for 300 ms, so fragment transactions and list binding finish before
 * anything is asserted. Server traffic is checked in two ways: through the request strings
 * recorded in Device.server.requests, and through the JSON that Device.served returns for a path.
 */
package gr.fenvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;

import gr.fenvavik.activities.DigestDetailsActivity;
import gr.fenvavik.activities.MainActivity;
import gr.fenvavik.activities.NewsDetailsActivity;
import gr.fenvavik.activities.SettingsMainActivity;
import gr.fenvavik.activities.SplashActivity;
import gr.fenvavik.activities_new.MainAct2;
import gr.fenvavik.fragments.MenuFragment;
import gr.fenvavik.fragments.digest.ClustersListFragment;
import gr.fenvavik.fragments.digest.DigestChartsFragment;
import gr.fenvavik.fragments.hottopics.HotTopicsMainFragment;
import gr.fenvavik.fragments.news.CategoriesFragment;
import gr.fenvavik.fragments.news.NewsListFragment;
import gr.fenvavik.fragments.settings.SettingsFragment;
import gr.fenvavik.fragments.video.VideoStreamFragment;
import gr.fenvavik.helper.PaloStatics;
import gr.fenvavik.helper.SharedPreferencesHelper;
import gr.fenvavik.models.NewsCluster;
import gr.fenvavik.models.db.Category;
import gr.fenvavik.models.db.Digest;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * MainActivity, the menu screen, started as its callers would (its show) once the splash has
 * fetched the digests.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreenTest {

    /**
     * Tag of the content pane. content() finds CategoriesFragment, HotTopicsMainFragment,
     * VideoStreamFragment and others under it, so every content fragment shares this one tag, not
     * only the clusters list.
     */
    private static final String CONTENT = ClustersListFragment.class.getSimpleName();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Device.boot();
        // Set before the splash starts, so the whole start path runs with the walkthroughs already
        // counted as seen.
        SharedPreferencesHelper.setHasPresentedWalkthroughs(RuntimeEnvironment.getApplication());
        Device.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // The 15000 ms allows for the splash fetching the digests before it moves on to MainAct2.
        ActivityController<MainAct2> main = Device.startNext(MainAct2.class, 15000);
        // MainActivity is opened the way its callers do it, from the MainAct2 instance. The next
        // MainActivity started within 1000 ms is the one every test uses.
        MainActivity.show(main.get());
        controller = Device.startNext(MainActivity.class, 1000);
        activity = controller.get();
        // Gives the first digest list time to bind before the tests read its rows.
        Device.idle(300);
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentByTag(CONTENT);
    }

    private MenuFragment menu() {
        return (MenuFragment) activity.getSupportFragmentManager().findFragmentByTag(MenuFragment.class.getSimpleName());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        Device.idle(300);
    }

    private ListView list() {
        // The list is looked up inside the content fragment's view, so one helper serves the
        // clusters, news and videos lists. It throws if the content fragment has no view yet.
        return (ListView) content().getView().findViewById(R.id.listview_news);
    }

    private Intent started(Class<?> cls) {
        // The wait is 0, so the activity must already have been asked for by the step before.
        return Device.awaitStarted(cls, 0);
    }

    /** The view of the menu's chart page for the given day (6 is today). */
    private View chart(int page) {
        // Scans the menu's child fragments for the one whose ARG_PAGE matches: 6 is today and 5 is
        // yesterday. It returns null when no fragment for that page exists, so
        // chart(...).findViewById would then throw.
        for (Fragment f : menu().getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt(DigestChartsFragment.ARG_PAGE) == page) {
                return f.getView();
            }
        }
        return null;
    }

    /** Drags a finger down the view from near its top, as a pull to refresh. */
    private static void pull(View v) {
        // All events share one time stamp. After the down at (50, 50), the finger moves in 33
        // steps of 20 px from y 60 to 700 and lifts at 700, a downward drag of 650 px.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        for (int y = 60; y <= 700; y += 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 700, 0));
    }

    @Test
    public void startsOnTheLatestDigestAndTheButtonAndBackToggleTheMenu() throws Exception {
        // The reference is kept so its visibility can be checked after the menu has covered it.
        ClustersListFragment clusters = (ClustersListFragment) content();
        // The latest digest's list has 11 rows. The same count is expected after a digest is
        // opened from the charts.
        assertEquals(11, list().getCount());
        View tutorial = activity.findViewById(R.id.linlay_tutorial_digest);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        tutorial.performClick();
        assertEquals(View.GONE, tutorial.getVisibility());
        assertTrue(SharedPreferencesHelper.getHasPresentedDigestTutorial(activity));

        // List position 2 opens details page 1, so pages are counted from one row below list
        // positions. The click also marks one cluster of the latest digest as read.
        list().performItemClick(list().getChildAt(2), 2, 2);
        Intent details = started(DigestDetailsActivity.class);
        assertEquals(1, details.getIntExtra("DetailActivity:page", -1));
        assertEquals(1, Digest.getLatestDigest(false).getReadClustersCount());
        // Pausing and resuming makes the list bind again, so the read mark shows on row 2 and
        // stays empty on row 1.
        controller.pause().resume();
        Device.idle(300);
        assertNotNull(((ImageView) list().getChildAt(2).findViewById(R.id.imgv_read)).getDrawable());
        assertNull(((ImageView) list().getChildAt(1).findViewById(R.id.imgv_read)).getDrawable());

        // btn_menu toggles between the menu and the content. Back from the content returns to the
        // menu, and back from the menu finishes the activity.
        click(R.id.btn_menu);
        assertTrue(menu().isVisible());
        assertFalse(clusters.isVisible());
        click(R.id.btn_menu);
        assertTrue(clusters.isVisible());
        activity.onBackPressed();
        Device.idle(300);
        assertTrue(menu().isVisible());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuChartsShowSevenDaysAndOpenADigest() throws Exception {
        list().performItemClick(null, 1, 1);
        click(R.id.btn_menu);
        View tutorial = activity.findViewById(R.id.linlay_tutorial_menu);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        tutorial.performClick();
        assertTrue(SharedPreferencesHelper.getHasPresentedChartsTutorial(activity));
        assertTrue(activity.findViewById(R.id.txtv_menu_digests).isSelected());

        ViewPager pager = activity.findViewById(R.id.pager);
        // There is one page per day for seven days, and the pager opens on page 6, today.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(6, pager.getCurrentItem());
        // Gives the chart pages 1500 ms to load.
        Device.idle(1500);
        // A ring per slot whose digest is out: the served ones are yesterday's and today's so far.
        int[] rings = {R.id.chart_morning, R.id.chart_noon, R.id.chart_afternoon};
        Digest latest = Digest.getLatestDigest(false);
        // If the latest digest carries today's date in Europe/Athens, it sits on page 6; otherwise
        // it is yesterday's, on page 5. Its ring is rings[digest_time - 1]: 1 is morning, 2 noon,
        // 3 afternoon.
        int day = latest.digest_date.equals(LocalDate.now(ZoneId.of("Europe/Athens")).toString()) ? 6 : 5;
        assertTrue(chart(day).findViewById(rings[latest.digest_time - 1]).isEnabled());
        // The next slot is rings[digest_time % 3]. After an afternoon (3) it wraps to the morning
        // of page 6. For example, yesterday's afternoon checks today's morning, and today's noon
        // (6, 2) checks today's afternoon. For today's afternoon there is no next slot on screen,
        // so nothing is checked.
        if (day == 5 || latest.digest_time < 3) // the next slot's digest is not out yet
            assertFalse(chart(latest.digest_time == 3 ? 6 : day).findViewById(rings[latest.digest_time % 3]).isEnabled());
        View yesterday = chart(5);
        assertTrue(yesterday.findViewById(R.id.chart_noon).isEnabled());
        assertFalse(chart(4).findViewById(R.id.chart_afternoon).isEnabled());

        // Tapping yesterday's morning ring closes the menu and shows that digest in the content
        // pane.
        yesterday.findViewById(R.id.chart_morning).performClick();
        Device.idle(300);
        assertTrue(content().isVisible());
        assertFalse(menu().isVisible());
        JsonArray served = Device.served("digests", "digests"); // newest first
        // Since the served digests are newest first, the last element is the oldest served, and
        // that is yesterday's morning digest.
        assertEquals(served.get(served.size() - 1).getAsJsonObject().get("digest_id").getAsLong(),
                (long) ((Digest) content().getArguments().getSerializable(ClustersListFragment.ARG_DIGEST)).getDigest_id());
        assertEquals(11, list().getCount());
    }

    @Test
    public void newsStreamAsksForThePickedCategoriesAndRefreshesOnAPull() throws Exception {
        // On this first visit no category is picked, so the news stream opens on the category
        // picker.
        click(R.id.btn_menu);
        click(R.id.txtv_menu_news_stream);
        assertTrue(content() instanceof CategoriesFragment);
        Device.waitFor(() -> Category.getCategories().size() > 0, 5000);
        // The first two categories are picked and saved. They show up in the request as
        // categories=1,2.
        for (Category c : Category.getCategories().subList(0, 2)) {
            c.setSelected(true);
            c.save();
        }
        activity.onBackPressed();
        Device.idle(300);
        // Once categories are picked, the same menu entry opens the news list instead of the
        // picker.
        click(R.id.txtv_menu_news_stream);
        assertTrue(content() instanceof NewsListFragment);
        Device.waitFor(() -> list().getCount() > 1, 5000);
        assertTrue(Device.server.requests.contains("clusters {categories=1,2}"));

        // The expected refresh request carries the cluster_id of the newest story served for these
        // categories, along with the same categories.
        String asked = "clusters {cluster_id=" + Device.served("clusters?categories=1,2", "clusters").get(0)
                .getAsJsonObject().get("cluster_id").getAsString() + ", categories=1,2}"; // the newest story shown
        // Cleared so that only the pulls' requests are compared.
        Device.server.requests.clear();
        pull(list());
        Device.idle(500);
        pull(list());
        Device.idle(500);
        // Each pull sends exactly one clusters request, and both send the same cluster_id.
        assertEquals(Arrays.asList(asked, asked),
                Device.server.requests.stream().filter(r -> r.startsWith("clusters")).collect(Collectors.toList()));

        // As with the digests, list position 2 opens details page 1.
        list().performItemClick(null, 2, 2);
        Intent details = started(NewsDetailsActivity.class);
        assertEquals(1, details.getIntExtra("DetailActivity:page", -1));
        int n = MainAct2.news_cluster_data.size(); // the stories shown, a header and an ad row per ten
        // The rows are a header, n stories, and one ad row per full ten stories. For example, n =
        // 25 gives 1 + 25 + 2 = 28.
        assertEquals(1 + n + n / 10, list().getCount());
        // The details screen is actually started, to see that it does not finish at once for lack
        // of stories.
        ActivityController<NewsDetailsActivity> pager = Device.start(details);
        assertFalse("the details screen gets the stream's stories", pager.get().isFinishing());
        pager.pause().stop().destroy(); // its pages read the list grown below

        List<NewsCluster> stories = MainAct2.news_cluster_data; // the list the stream's rows read
        // The shared static list is doubled until it holds at least 110 entries, for example 25,
        // 50, 100, 200. No adapter is notified, so the check relies on getCount and getItem
        // reading this list directly.
        while (stories.size() < 110) {
            stories.addAll(new ArrayList<>(stories));
        }
        List<Object> shown = new ArrayList<>();
        // Row 0 is the header. From row 1 on, null items are taken as ad rows and skipped, and
        // every other item must be the next story in order.
        for (int row = 1; row < list().getAdapter().getCount(); row++) {
            if (list().getAdapter().getItem(row) != null) {
                shown.add(list().getAdapter().getItem(row));
            }
        }
        assertEquals("every story once and in order, past a hundred rows", stories, shown);
    }

    @Test
    public void hotTopicsShowNewsAndBlogsPages() throws Exception {
        click(R.id.btn_menu);
        click(R.id.txtv_menu_hot_topics);
        assertTrue(content() instanceof HotTopicsMainFragment);
        // The pager gets its adapter only after the hot topics reply arrives, so the test waits
        // for that first.
        Device.waitFor(() -> ((ViewPager) activity.findViewById(R.id.pager_hot_topics)).getAdapter() != null, 5000);
        ViewPager pager = activity.findViewById(R.id.pager_hot_topics);
        assertEquals(2, pager.getAdapter().getCount());
        // The second tab button moves the pager to page 1 and marks itself selected. That page's
        // list holds 3 rows.
        click(R.id.btn_hot_topics_b);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.btn_hot_topics_b).isSelected());
        ListView rows = activity.findViewById(R.id.listview_hot_topics);
        assertEquals(3, rows.getCount());
        // Back returns to the menu, which now has hot topics selected instead of digests.
        activity.onBackPressed();
        Device.idle(300);
        assertTrue(menu().isVisible());
        assertTrue(activity.findViewById(R.id.txtv_menu_hot_topics).isSelected());
        assertFalse(activity.findViewById(R.id.txtv_menu_digests).isSelected());
    }

    @Test
    public void hotTopicsPausedWhileLoadingLoadOnResume() throws Exception {
        // The intent swaps in the hot topics content, and the pause and resume come before its
        // reply lands. The reply must still fill the pager after the resume and hide the progress
        // wheel.
        controller.newIntent(new Intent(PaloStatics.ACTION_HOT_TOPICS));
        controller.pause().resume(); // before the reply lands
        ViewPager pager = activity.findViewById(R.id.pager_hot_topics);
        assertTrue(Device.waitFor(() -> pager.getAdapter() != null, 5000));
        assertEquals(View.GONE, content().getView().findViewById(R.id.progress_wheel_main).getVisibility());
    }

    @Test
    public void videosListRefreshAndPlay() throws Exception {
        click(R.id.btn_menu);
        click(R.id.txtv_menu_videos_stream);
        assertTrue(content() instanceof VideoStreamFragment);
        Device.waitFor(() -> list().getCount() > 1, 5000);
        // The video list is a header plus one row per served video.
        assertEquals(1 + Device.served("videos", "videos").size(), list().getCount()); // a header and the videos
        Device.server.requests.clear();
        // The refresh menu item asks for videos again with no parameters, recorded as "videos {}".
        // The wait also covers the list becoming visible again.
        shadowOf(activity).clickMenuItem(R.id.menu_item_refresh);
        Device.waitFor(() -> Device.server.requests.contains("videos {}") && list().getVisibility() == View.VISIBLE, 5000);
        assertTrue(Device.server.requests.contains("videos {}"));

        // Both Enter on the selected top row and a click on row 1 start an ACTION_VIEW intent.
        list().requestFocus(); // Enter from a keyboard on the top row plays the first video
        list().setSelection(0);
        Device.idle(300);
        list().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        list().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(Intent.ACTION_VIEW, Device.nextStarted().getAction());

        list().performItemClick(null, 1, 1);
        Intent play = Device.nextStarted();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
    }

    @Test
    public void settingsRowsOpenTheSettingsScreens() throws Exception {
        click(R.id.btn_menu);
        // btn_settigns shows the settings in the content pane. Its notifications row starts
        // SettingsMainActivity with ACTION_SETTINGS_NOTIFICATIONS.
        click(R.id.btn_settigns);
        assertTrue(content() instanceof SettingsFragment);
        click(R.id.linlay_settings_notifications);
        assertEquals(PaloStatics.ACTION_SETTINGS_NOTIFICATIONS, started(SettingsMainActivity.class).getAction());
    }

    @Test
    public void newIntentsSwapTheContent() throws Exception {
        // Each action swaps the content fragment. The news stream opens the category picker
        // because this test has picked no category.
        controller.newIntent(new Intent(PaloStatics.ACTION_HOT_TOPICS));
        assertTrue(content() instanceof HotTopicsMainFragment);
        controller.newIntent(new Intent(PaloStatics.ACTION_VIDEO_STREAM));
        assertTrue(content() instanceof VideoStreamFragment);
        controller.newIntent(new Intent(PaloStatics.ACTION_NEWS_STREAM));
        assertTrue(content() instanceof CategoriesFragment);

        click(R.id.btn_menu); // an intent while the menu is open replaces the menu
        controller.newIntent(new Intent(PaloStatics.ACTION_HOT_TOPICS));
        assertTrue(content().isVisible());
        assertFalse(menu().isVisible());
    }
}
