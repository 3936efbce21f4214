/*
 * Exercises MainAct2's four tabs against the news server: digests, news by chosen categories, hot
 * topics and videos. It also covers ad rows mixed into a list and switching tabs by swipe. Each
 * test starts from the splash with the walkthroughs marked as seen, so the splash goes straight to
 * the main screen, then works through the tab fragments the ViewPager adds. Rows are read by
 * laying lists out at fixed sizes and taking the view at each position. Server traffic is checked
 * through the server's requests log, counted per endpoint.
 */
package gr.fenvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;

import gr.fenvavik.activities.DigestDetailsActivity;
import gr.fenvavik.activities.NewsDetailsActivity;
import gr.fenvavik.activities.SettingsMainActivity;
import gr.fenvavik.activities.SplashActivity;
import gr.fenvavik.activities_new.Act_video;
import gr.fenvavik.activities_new.CategoriesSelect;
import gr.fenvavik.activities_new.MainAct2;
import gr.fenvavik.adapters_new.HomeNewsListAdapter;
import gr.fenvavik.adapters_new.WrapperRecyclerAdapter;
import gr.fenvavik.fragments.hottopics.HotTopicsListFragment;
import gr.fenvavik.fragments.news.CategoriesFragment;
import gr.fenvavik.helper.PaloStatics;
import gr.fenvavik.helper.SharedPreferencesHelper;
import gr.fenvavik.models.HotTopic;
import gr.fenvavik.models.HotTopicStats;
import gr.fenvavik.models.NewsCluster;
import gr.fenvavik.models.db.Category;
import gr.fenvavik.models.db.Cluster;
import gr.fenvavik.models.db.Digest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Application app;
    /**
     * Kept so the main activity's lifecycle can be driven when other activities cover it.
     */
    private ActivityController<MainAct2> main;
    private MainAct2 act;

    @Before
    public void setUp() throws Exception {
        Device.boot();
        app = RuntimeEnvironment.getApplication();
        // Marks the walkthroughs as seen so the splash opens the main screen directly.
        SharedPreferencesHelper.setHasPresentedWalkthroughs(app);
        Device.start(new Intent(app, SplashActivity.class));
        // The splash must finish loading within 15000 ms of looper time; otherwise main is null
        // and the next line fails in setup.
        main = Device.startNext(MainAct2.class, 15000);
        act = main.get();
        // Lets the first tab's lists bind.
        Device.idle(500);
    }

    private Fragment tab(int position) {
        // The support library's FragmentPagerAdapter tags its fragments "android:switcher:", the
        // pager's view id and the position, so this finds a tab's fragment; it is null for a tab
        // the pager has not created yet.
        return act.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
    }

    private ViewPager pager() {
        return (ViewPager) act.findViewById(R.id.container);
    }

    private View tabView(int position, int id) {
        return tab(position).getView().findViewById(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void layout(View v, int height) {
        // Forces a measure and layout 480 wide and the given height, so a list builds rows without
        // a window.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, height);
    }

    /** The live row at an adapter position of a list laid out as a 480x800 screen. */
    private static View row(RecyclerView list, int position) {
        // Scrolling first brings the position into the 800-pixel window, so the layout binds it
        // and the layout manager can return its view.
        list.scrollToPosition(position);
        layout(list, 800);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The titles of a list's rows in order, ad rows left out. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            View row = row(list, p);
            // Ad rows have no title view, so skipping them leaves only story titles.
            if (row.findViewById(R.id.txtv_title) != null) {
                titles.add(text(row, R.id.txtv_title));
            }
        }
        return titles;
    }

    /** The rows of a list laid out tall enough to hold them all. */
    private static List<View> rows(ListView list) {
        // At 5000 pixels tall, the ListView creates all its rows at once, so its children are its
        // rows as long as they fit.
        layout(list, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private Intent next(Class<?> cls) {
        // Fails the test unless the activity is started within 3000 ms of looper time.
        Intent found = Device.awaitStarted(cls, 3000);
        assertNotNull(cls.getSimpleName() + " started", found);
        return found;
    }

    private long count(String endpoint) {
        // Matching the endpoint plus a space keeps "hottopics" from counting "hottopics/clusters"
        // requests.
        return Device.server.requests.stream().filter(r -> r.startsWith(endpoint + " ")).count();
    }

    @Test
    public void digestTabListsTheLatestDigestStepsThroughDigestsAndOpensAClusterKeepingThePlace() throws Exception {
        // The digest tab first shows the latest stored digest, so its cluster titles, in order,
        // are the expected list.
        Digest latest = Digest.getLatestDigest(false);
        RecyclerView list = (RecyclerView) tabView(0, R.id.rv_home_news_digest);
        List<String> expected = new ArrayList<>();
        for (Cluster c : latest.getClusters()) {
            expected.add(c.getTitle());
        }
        assertEquals(expected, titles(list));
        View first = row(list, 0);
        Cluster c0 = latest.getClusters().get(0);
        assertEquals(c0.getCategory(), text(first, R.id.txtv_category));
        assertEquals(c0.getFormattedTimestamp(), text(first, R.id.txtv_time));
        assertEquals(c0.getStatsString(act), text(first, R.id.txtv_item_stats));
        // The newest digest has no next one, so its button is hidden but keeps its space.
        assertEquals(View.INVISIBLE, act.findViewById(R.id.btn_next_digest).getVisibility());

        // all_digests runs from oldest to newest, so the last index is the one shown and previous
        // steps back one.
        int newest = act.all_digests.size() - 1;
        act.findViewById(R.id.btn_prev_digest).performClick();
        assertEquals(newest - 1, act.digest_current_index);
        Digest previous = (Digest) act.all_digests.get(newest - 1).get("digest");
        assertEquals(previous.getClusters().get(0).getTitle(), titles(list).get(0));
        act.findViewById(R.id.btn_next_digest).performClick();
        assertEquals(newest, act.digest_current_index);
        assertEquals(expected, titles(list));

        // Row 2 comes before any ad row, so it is story 2, and the details open at page 2.
        row(list, 2).performClick();
        Intent details = next(DigestDetailsActivity.class);
        assertEquals(2, details.getIntExtra("DetailActivity:page", -1));
        // The details activity covers the main one, so main is stopped and restarted around the
        // delivery of its result.
        main.pause().stop();
        main.restart();
        // The result says the reader ended on page 5; the tab then scrolls its list so that story
        // is at the top.
        shadowOf(act).receiveResult(details, Activity.RESULT_OK, new Intent().putExtra("page", 5));
        main.resume();
        assertEquals(0, pager().getCurrentItem());
        layout(list, 800);
        int top = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        // Story 5's row position is past 5 because an ad row comes before it, so the title is read
        // from the first visible row rather than taken from its index.
        assertEquals("story 5 at the top, past the ad row", expected.get(5), text(row(list, top), R.id.txtv_title));
    }

    @Test
    public void newsTabAsksForCategoriesThenListsTheirClustersRefreshesAndOpensOne() throws Exception {
        ((ViewGroup) act.findViewById(R.id.linlay_tabs)).getChildAt(1).performClick();
        // With no category chosen yet, tapping the second tab opens CategoriesSelect; the test
        // starts it and stops main, as the system would.
        ActivityController<CategoriesSelect> picker = Device.start(next(CategoriesSelect.class));
        main.pause().stop();
        assertTrue(picker.get().getSupportFragmentManager().findFragmentById(R.id.container_categories) instanceof CategoriesFragment);
        GridView grid = picker.get().findViewById(R.id.gridv_categories);
        // Categories come from the server, so the grid fills only after the reply; more than three
        // are needed for the clicks at positions 2 and 3.
        assertTrue(Device.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 3, 5000));
        // Chooses the third and fourth categories through the grid's item click, passing positions
        // only and no row view.
        grid.performItemClick(null, 2, 0);
        grid.performItemClick(null, 3, 0);
        picker.get().findViewById(R.id.imgv_continue).performClick();
        assertTrue(picker.get().isFinishing());
        // After the picker finishes, main resumes and the news tab loads with the new choice.
        main.restart().resume();

        RecyclerView list = (RecyclerView) tabView(1, R.id.rv_home_news_digest);
        assertTrue(Device.waitFor(() -> list.getAdapter() != null, 5000));
        // The log holds the endpoint and its parameter map, so the app must have asked for
        // clusters of exactly the chosen categories, formatted this way.
        assertTrue(Device.server.requests.contains("clusters {categories=" + Category.getSelectedCategories() + "}"));
        HashSet<String> categories = new HashSet<>();
        for (NewsCluster c : act.newsStreamClusters.getClusters()) {
            categories.add(c.getCategorySlug());
        }
        // Every chosen category appears among the clusters, and no other does.
        assertEquals(new HashSet<>(Category.getSelectedCategoriesSlugList()), categories);
        assertEquals(act.newsStreamClusters.getClusters().get(0).getTitle(), titles(list).get(0));
        String pictured = null; // the first row whose story has a picture
        int p = 0;
        // Walks rows from the top until one's title matches a story with an image; p ends one past
        // that row, hence p - 1 below.
        for (; pictured == null; p++) {
            View r = row(list, p);
            for (NewsCluster c : act.newsStreamClusters.getClusters())
                if (r.findViewById(R.id.txtv_title) != null && c.getTitle().equals(text(r, R.id.txtv_title)))
                    pictured = c.getImage();
        }
        ImageView image = (ImageView) row(list, p - 1).findViewById(R.id.imageView);
        String picture = pictured;
        // The picture loads in the background. The check passes once the server has logged its
        // request and the view holds the decoded bitmap rather than a resource fallback.
        assertTrue("the row shows its served picture", Device.waitFor(() -> Device.showsServed(image, picture), 5000));
        assertTrue(((TextView) act.findViewById(R.id.txtv_header_time)).getText().length() > 0);

        // refresh calls the swipe listener directly, and exactly one more clusters request must
        // follow.
        long asked = count("clusters");
        refresh((SwipeRefreshLayout) tabView(1, R.id.swipeRefreshLayout_news_list));
        assertTrue(Device.waitFor(() -> count("clusters") == asked + 1, 5000));
        // After the refreshed data rebinds the rows, the same row must still show the served
        // picture.
        assertTrue("kept on a new bind", Device.waitFor(() -> Device.showsServed(image, picture), 5000));
    }

    @Test
    public void newsTabErrorShowsItsMessageAndRetries() throws Exception {
        // Categories are stored while main is stopped, so they are in place when it resumes.
        main.pause().stop();
        selectTwoCategories();
        // Points the API base at a loopback port this test expects to fail, so loading the news
        // tab ends in the connectivity error.
        System.setProperty("palo.api.base", "http://127.0.0.1:9");
        main.restart().resume();
        pager().setCurrentItem(1);
        View error = tabView(1, R.id.rellay_error);
        assertTrue(Device.waitFor(() -> error.getVisibility() == View.VISIBLE, 5000));
        assertEquals(app.getString(R.string.error_connectivity), text(error, R.id.txtv_error_text));
        // Points the API base back at the server before the retry.
        Device.boot();
        tabView(1, R.id.imgv_error_refresh).performClick();
        // The retry loads again; on success the error view is gone and stories are listed.
        assertTrue(Device.waitFor(() -> error.getVisibility() == View.GONE, 5000));
        assertTrue(titles((RecyclerView) tabView(1, R.id.rv_home_news_digest)).size() > 0);
    }

    private static void selectTwoCategories() {
        // The stand-in's first two categories, stored as CategoriesFragment stores a choice.
        for (String id : new String[] {"1", "2"}) {
            Category c = new Category();
            c.setCategory_id(Integer.valueOf(id));
            c.setSelected(true);
            c.save();
        }
    }

    private static void refresh(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling onRefresh
        // runs a refresh without a drag gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    private static NewsCluster story(String title) {
        NewsCluster c = new NewsCluster();
        c.setTitle(title);
        c.setTimestamp(0L);
        return c;
    }

    private static List<String> titles(List<NewsCluster> stories) {
        List<String> titles = new ArrayList<>();
        for (NewsCluster c : stories) {
            titles.add(c.getTitle());
        }
        return titles;
    }

    @Test
    public void adRowsLeaveEveryStoryShownInOrderAsTheStoriesChange() throws Exception {
        ArrayList<NewsCluster> stories = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            stories.add(story("story " + i));
        }
        HomeNewsListAdapter adapter = new HomeNewsListAdapter(act, stories);
        RecyclerView list = (RecyclerView) tabView(0, R.id.rv_home_news_digest);
        // Twenty stories wrapped with ad rows; per the comment, the numbers place an ad every 5
        // rows from row 3.
        list.setAdapter(new WrapperRecyclerAdapter(R.layout.item_ad_newlist, adapter, 5, 3, act)); // ads at 3, 8, 13, ...
        assertEquals(titles(stories), titles(list));
        // Five ads at 3, 8, 13, 18 and 23 among 20 stories give 25 rows, with story 19 at row 24.
        assertEquals("ads at 3, 8, 13, 18 and 23, story 19 last", 25, list.getAdapter().getItemCount());

        // Story 5 is at row 6, after the ad at 3, so that row is bound before its change is
        // announced.
        row(list, 6);
        stories.get(5).setTitle("story 5, changed");
        // The wrapper must map the inner change at 5 onto row 6.
        adapter.notifyItemChanged(5);
        assertEquals("story 5, changed", text(row(list, 6), R.id.txtv_title));
        row(list, 5);
        // A story inserted at 5 takes row 6 and pushes the rest down.
        stories.add(5, story("inserted"));
        adapter.notifyItemInserted(5);
        assertEquals("inserted", text(row(list, 6), R.id.txtv_title));

        for (int i = 0; i < 10; i++) {
            stories.add(story("appended " + i));
        }
        // Appending at 21 leaves 31 stories; with seven ads at 3, 8, ..., 33 that makes 38 rows.
        adapter.notifyItemRangeInserted(21, 10);
        assertEquals(titles(stories), titles(list));
        assertEquals("ads at 3, 8, ..., 28 and 33", 38, list.getAdapter().getItemCount());
    }

    @Test
    public void hotTopicsTabSwitchesPagesAndOpensATopicsClusters() throws Exception {
        // Hot topics are fetched once, when the tab is first shown, so the count must rise by
        // exactly one.
        long asked = count("hottopics");
        pager().setCurrentItem(2);
        ViewPager pages = (ViewPager) tabView(2, R.id.pager_hot_topics);
        assertTrue(Device.waitFor(() -> pages.getAdapter() != null, 5000));
        assertEquals(asked + 1, count("hottopics"));
        assertEquals(View.VISIBLE, tabView(2, R.id.linlay_buttons).getVisibility());
        Device.idle(200);
        ListView news = (ListView) pages.getChildAt(0).findViewById(R.id.listview_hot_topics);
        List<View> rows = rows(news);
        assertEquals(3, rows.size());
        assertEquals("Energy storage", text(rows.get(0), R.id.txtv_hot_topic_title));
        assertTrue(text(rows.get(0), R.id.txtv_hot_topic_info).endsWith(app.getString(R.string.mentions)));

        // The two buttons switch the inner pager and mark the chosen one as selected.
        tabView(2, R.id.btn_hot_topics_b).performClick();
        assertEquals(1, pages.getCurrentItem());
        assertTrue(tabView(2, R.id.btn_hot_topics_b).isSelected());
        tabView(2, R.id.btn_hot_topics_a).performClick();
        assertEquals(0, pages.getCurrentItem());

        // Tapping the first topic opens SettingsMainActivity with the hot-topics action and the
        // topic itself in the intent.
        news.performItemClick(rows.get(0), 0, 0);
        Intent open = next(SettingsMainActivity.class);
        assertEquals(PaloStatics.ACTION_HOT_TOPICS_LIST, open.getAction());
        HotTopic topic = (HotTopic) open.getSerializableExtra(HotTopicsListFragment.ARG_HOT_TOPIC);
        assertEquals("Energy storage", topic.getTitle());
        // The chart's hourly points hold all the topic's mentions.
        assertEquals((long) topic.getMentions(), topic.getFullStats().stream().mapToLong(HotTopicStats::getCount).sum());

        // Starting that activity fetches the topic's clusters, which must come from a single
        // request for this topic's id.
        Activity list = Device.start(open).get();
        ListView clusters = list.findViewById(R.id.listview_news);
        assertTrue(Device.waitFor(() -> count("hottopics/clusters") == 1 && clusters.getCount() > 2, 5000));
        assertTrue(Device.server.requests.contains("hottopics/clusters {hot_topic_id=" + topic.getHot_topic_id() + "}"));
        List<View> clusterRows = rows(clusters);
        // List position 2 must open page 1, and the static news_cluster_data must be one item
        // shorter than the ListView, so one leading row is not a cluster.
        clusters.performItemClick(clusterRows.get(2), 2, 0);
        assertEquals(1, next(NewsDetailsActivity.class).getIntExtra("DetailActivity:page", -1));
        assertEquals(clusters.getCount() - 1, MainAct2.news_cluster_data.size());
    }

    @Test
    public void videoTabListsVideosRefreshesFromItsMenuAndPlaysOne() throws Exception {
        pager().setCurrentItem(3);
        RecyclerView list = (RecyclerView) tabView(3, R.id.recyclerViewVIdeos);
        assertTrue(Device.waitFor(() -> list.getAdapter() != null, 5000));
        List<String> titles = titles(list);
        // served also removes its own request from the log, so the counts below see only the app's
        // requests.
        JsonArray served = Device.served("videos", "videos"); // newest first
        assertEquals(served.size(), titles.size());
        assertEquals(served.get(0).getAsJsonObject().get("title").getAsString(), titles.get(0));
        assertTrue(text(row(list, 0), R.id.txtv_time).length() > 0);

        long asked = count("videos");
        // The refresh menu item must be handled, with clickMenuItem returning true, and must bring
        // one more videos request.
        assertTrue(shadowOf(act).clickMenuItem(R.id.menu_item_refresh));
        assertTrue(Device.waitFor(() -> count("videos") == asked + 1, 5000));
        // A swipe refresh starts and the activity stops before the reply lands; on resume, the
        // list must show again with the progress wheel hidden.
        refresh((SwipeRefreshLayout) tabView(3, R.id.swipeRefreshLayout_video_list));
        main.pause().stop(); // left before the reply lands
        main.restart().resume();
        assertTrue("the list is back", Device.waitFor(() -> list.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, tabView(3, R.id.progress_wheel).getVisibility());

        // Row 1 opens the player, whose title and VideoView URI must come from the second served
        // video.
        row(list, 1).performClick();
        Activity video = Device.start(next(Act_video.class)).get();
        assertEquals(titles.get(1), ((TextView) video.findViewById(R.id.txtv_video_title)).getText().toString());
        assertEquals(served.get(1).getAsJsonObject().get("link").getAsString(),
                shadowOf((android.widget.VideoView) video.findViewById(R.id.video_view)).getVideoURIString());
    }

    @Test
    public void tabsSwitchBySwipe() throws Exception {
        ViewPager pager = pager();
        // A leftward drag on the first tab must move the pager to tab 1.
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    private static void swipeLeft(View v) {
        // Builds a drag from x 400 to 100 at y 300 from five moves of 60 pixels, 10 ms apart, then
        // an up event, which the pager must treat as a swipe to the next page.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 400, 300, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, 400 - i * 60, 300, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, 100, 300, 0));
        // Lets the pager's settling scroll finish before its current item is read.
        Device.idle(1000);
    }
}
