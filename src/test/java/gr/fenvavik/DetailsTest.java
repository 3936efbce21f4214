/*
 * Robolectric tests that drive the detail screens of the app against a stub news server. Each test
 * starts from the splash screen, waits for the main screen and opens a story from a tab list. It
 * then checks the shown views, the started Intents, the stored rows and the request log of
 * Device.server. Several tests stall requests on a socket that never answers, pause the screen,
 * then boot again and resume, to check that loading restarts.
 */
package gr.fenvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gr.fenvavik.activities.DigestDetailsActivity;
import gr.fenvavik.activities.GalleryActivity;
import gr.fenvavik.activities.NewsDetailsActivity;
import gr.fenvavik.activities.RelatedArticlesActivity;
import gr.fenvavik.activities.SplashActivity;
import gr.fenvavik.activities_new.Act_video;
import gr.fenvavik.activities_new.MainAct2;
import gr.fenvavik.fragments.cluster.WebViewFragment;
import gr.fenvavik.helper.SharedPreferencesHelper;
import gr.fenvavik.models.NewsCluster;
import gr.fenvavik.models.db.Category;
import gr.fenvavik.models.db.Cluster;
import gr.fenvavik.models.db.Digest;
import gr.fenvavik.models.db.Multimedia;
import gr.fenvavik.stub.NewsServer;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import ollie.query.Select;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /**
     * The Robolectric application, taken fresh in setUp for every test.
     */
    private Application app;

    /** The completed page's name of each digest time, 1 to 3. */
    private static final int[] SLOTS = {R.string.digest_completed_morning, R.string.digest_completed_midday, R.string.digest_completed_noon};

    /**
     * Runs before every test; Device.boot comes first, and the walkthrough flag is set on the
     * fresh application.
     */
    @Before
    public void setUp() throws Exception {
        Device.boot();
        app = RuntimeEnvironment.getApplication();
        SharedPreferencesHelper.setHasPresentedWalkthroughs(app);
    }

    private MainAct2 reachMain() throws Exception {
        // Waits up to 15 s for the splash screen to start MainAct2, then idles 300 ms so the tabs
        // can fill.
        Device.start(new Intent(app, SplashActivity.class));
        MainAct2 main = Device.startNext(MainAct2.class, 15000).get();
        Device.idle(300);
        return main;
    }

    /** Lays out the current tab's list and taps row n. */
    private static void tapRow(MainAct2 main, int n) {
        // Polls for up to 10 s until the current tab's list exists and holds more than n items.
        // visibleList is null until the tab's view is made.
        Device.waitFor(() -> visibleList(main) != null && visibleList(main).getAdapter().getItemCount() > n, 10000);
        RecyclerView list = visibleList(main);
        // Measured and laid out at 480 by 800 px by hand, so the view holder at n exists. A row
        // outside that area would give null here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(n).itemView.performClick();
    }

    private static RecyclerView visibleList(MainAct2 main) {
        androidx.fragment.app.Fragment tab = main.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.container + ":" + ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
        // Null while the tab fragment or its view is missing, which keeps the wait above polling.
        return tab == null || tab.getView() == null ? null : (RecyclerView) tab.getView().findViewById(R.id.rv_home_news_digest);
    }

    /** From the digest tab, opens row n of the shown digest and lets its pages load. */
    private static DigestDetailsActivity openDigestRow(MainAct2 main, int n) throws Exception {
        tapRow(main, n);
        // Waits up to 2 s for the details screen, then idles 1.5 s so the neighbouring pages load.
        DigestDetailsActivity details = Device.startNext(DigestDetailsActivity.class, 2000).get();
        Device.idle(1500);
        return details;
    }

    private static View page(DigestDetailsActivity details, int n) {
        // Null if the fragment at n has no view yet.
        return details.digestDetailsFragmentArraylist.get(n).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String nextStartedClass() {
        Intent i = Device.nextStarted();
        // Gives the class name for an explicit Intent and the action for an implicit one, so both
        // can be asserted with one call. It gives null when nothing started.
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
    }

    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Sends a down event, then five moves evenly from fromY to toY, 10 ms apart, at x 100,
        // with no up event. From 100 to 300 the moves land at 140, 180, 220, 260 and 300.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 5; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
    }

    @Test
    public void digestDetailsShowTheTappedClusterWithItsMediaActionsAndTextSize() throws Exception {
        MainAct2 main = reachMain();
        // Row 1 of the digest list opens the second story, so the details pager must start on page
        // 1.
        DigestDetailsActivity details = openDigestRow(main, 1);
        Cluster cluster = details.clusters.get(1);
        View page = page(details, 1);
        assertEquals(((ViewPager) details.findViewById(R.id.pager_details)).getCurrentItem(), 1);
        // The shown digest's second story (the served data gives each digest's one an image, a
        // video and four articles).
        assertEquals(cluster.getTitle(), text(page, R.id.txtv_item_title));
        // The category line is the category name prefixed by " / ".
        assertEquals(" / " + cluster.getCategory(), text(page, R.id.txtv_item_category));
        int articles = cluster.getRelated_articles().size();
        assertEquals(articles + " articles · " + cluster.getMultimedia().size() + " media", text(page, R.id.txtv_item_stats));
        assertEquals(cluster.getSummaries().size(), ((ViewGroup) page.findViewById(R.id.linlay_summaries)).getChildCount());
        // At most three related articles are listed on the page, however many the cluster holds.
        assertEquals(Math.min(3, articles), ((ViewGroup) page.findViewById(R.id.linlay_related)).getChildCount());
        // Read back from the database, not the shown object, to prove opening the story stored it
        // as read.
        assertTrue(Select.from(Cluster.class).where("cluster_id=?", cluster.getCluster_id()).fetchSingle().isRead());
        ImageView header = page.findViewById(R.id.iv_header_details_image);
        // Waits up to 5 s for the header to show the served image.
        assertTrue("the header shows the served picture", Device.waitFor(() -> Device.showsServed(header, cluster.getImage()), 5000));

        // POST cluster filled the images and videos pagers.
        assertTrue(Device.server.requests.contains("cluster {cluster_id=" + cluster.getCluster_id() + "}"));
        assertEquals(cluster.getImages().size(), ((ViewPager) page.findViewById(R.id.pager_multimedia)).getAdapter().getCount());
        assertEquals(cluster.getVideos().size(), ((ViewPager) page.findViewById(R.id.pager_videos)).getAdapter().getCount());
        // Tapping an image in the first pager starts GalleryActivity; tapping one in the video
        // pager starts Act_video.
        page.findViewById(R.id.pager_multimedia).findViewById(R.id.imgv_multimedia).performClick();
        assertEquals(GalleryActivity.class.getName(), nextStartedClass());
        page.findViewById(R.id.pager_videos).findViewById(R.id.imgv_multimedia).performClick();
        assertEquals(Act_video.class.getName(), nextStartedClass());

        // Text size: larger on every live page, kept in the settings; reset back to 15.
        page.findViewById(R.id.tv_increase).performClick();
        assertEquals("16", SharedPreferencesHelper.getdefaultTextSize(app));
        for (int p : new int[] {0, 1, 2}) {
            TextView summary = ((ViewGroup) page(details, p).findViewById(R.id.linlay_summaries)).getChildAt(0).findViewById(R.id.txtv_text);
            // Text size in pixels is the size in sp times scaledDensity.
            assertEquals(16 * app.getResources().getDisplayMetrics().scaledDensity, summary.getTextSize(), 0.01);
        }
        page.findViewById(R.id.tv_reset).performClick();
        assertEquals("15", SharedPreferencesHelper.getdefaultTextSize(app));

        // Source, mail and phone; share.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.source_web_site_url)));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        page.findViewById(R.id.tvSource).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStartedClass());
        page.findViewById(R.id.tvMail).performClick();
        assertEquals(Intent.ACTION_SENDTO, nextStartedClass());
        // With checking on, Robolectric fails to start any Intent that no activity resolves;
        // nothing resolves SENDTO.
        shadowOf(app).checkActivities(true); // no mail app: the tap is passed over
        page.findViewById(R.id.tvMail).performClick();
        assertNull(Device.nextStarted());
        shadowOf(app).checkActivities(false);
        page.findViewById(R.id.tvPhone).performClick();
        assertEquals(Intent.ACTION_DIAL, nextStartedClass());
        // Share starts a chooser; the shared Intent travels in its EXTRA_INTENT.
        shadowOf(details).clickMenuItem(R.id.menu_item_share);
        Intent share = Device.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Read more: " + cluster.getUrl(), share.getStringExtra(Intent.EXTRA_TEXT));

        // Scrolling down hides the toolbar, back up shows it; pulling down at the top zooms the header.
        View scroll = page.findViewById(R.id.scrollview_details);
        View toolbar = details.findViewById(R.id.linlay_toolbar);
        // A 300 px scroll slides the toolbar up. Coming back to 100 px restores it, and each step
        // gets 600 ms for the animation.
        scroll.scrollTo(0, 300);
        Device.idle(600);
        assertTrue(toolbar.getTranslationY() < 0);
        scroll.scrollTo(0, 100);
        Device.idle(600);
        assertEquals(0f, toolbar.getTranslationY(), 0.01);
        // Back at the top first, so the drag that follows pulls past it and zooms the header.
        scroll.scrollTo(0, 0);
        drag(scroll, 100, 300);
        assertTrue(page.findViewById(R.id.iv_header_details_image).getScaleX() > 1f);

        // Back returns RESULT_OK along with the page last shown, so the list can go to the same
        // story.
        details.onBackPressed();
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertEquals(1, shadowOf(details).getResultIntent().getIntExtra("page", -1));
    }

    @Test
    public void digestDetailsLeftWhileTheirMediaLoadFetchThemOnReturn() throws Exception {
        MainAct2 main = reachMain();
        ActivityController<DigestDetailsActivity> details;
        // The socket listens on loopback but never accepts, so the page requests hang. Closing it
        // at the end of the block fails them.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("palo.api.base", "http://127.0.0.1:" + silent.getLocalPort()); // no answer yet
            tapRow(main, 1);
            details = Device.startNext(DigestDetailsActivity.class, 2000);
            // The pages send their requests during this idle time, before the pause.
            Device.idle(1000); // the pages ask for their media
            details.pause(); // left while they load
        }
        // Booted again after the socket is gone; the checks below expect the retried requests to
        // reach Device.server.
        Device.boot();
        details.resume();
        Device.idle(1500);
        View page = page(details.get(), 1);
        Cluster cluster = details.get().clusters.get(1);
        // The loading bar is hidden again once the media arrive after the resume.
        assertEquals(View.GONE, page.findViewById(R.id.rl_details_loading_bar).getVisibility());
        assertTrue(Device.server.requests.contains("cluster {cluster_id=" + cluster.getCluster_id() + "}"));
        assertEquals(cluster.getImages().size(), ((ViewPager) page.findViewById(R.id.pager_multimedia)).getAdapter().getCount());
    }

    /** Opens row 0 of the shown digest, swipes to its completed page and taps a button. */
    private static DigestDetailsActivity completeAndTap(MainAct2 main, int button) throws Exception {
        // Page 10 comes after the ten stories of the served digest and is the completed page.
        DigestDetailsActivity details = openDigestRow(main, 0);
        ((ViewPager) details.findViewById(R.id.pager_details)).setCurrentItem(10);
        Device.idle(1500);
        page(details, 10).findViewById(button).performClick();
        // Either completed-page button ends the details screen.
        assertTrue(details.isFinishing());
        return details;
    }

    @Test
    public void digestCompletedPageShowsTheReadCountAndLeadsBackToATab() throws Exception {
        MainAct2 main = reachMain();
        ViewPager tabs = main.findViewById(R.id.container);
        // digest_time runs from 1 to 3 and indexes SLOTS below.
        int time = Digest.getLatestDigest(false).digest_time; // the newest digest served is shown
        DigestDetailsActivity details = completeAndTap(main, R.id.btn_digest_completed_action_b);
        // The info line reads 1 read story out of 10, followed by the name of the digest's time.
        assertEquals(app.getString(R.string.digest_completed_info, "1", "10", app.getString(SLOTS[time - 1])),
                text(page(details, 10), R.id.txtv_digest_completed_info));
        // Button b leads to videos (tab 3) after a midday digest and to hot topics (tab 2) after
        // any other.
        assertEquals(time == 2 ? 3 : 2, tabs.getCurrentItem()); // videos after a midday digest, else hot topics

        tabs.setCurrentItem(0);
        // Button a always leads to the news tab, whatever the digest's time.
        completeAndTap(main, R.id.btn_digest_completed_action_a);
        assertEquals(1, tabs.getCurrentItem()); // news

        tabs.setCurrentItem(0);
        int back = time == 1 ? 2 : 1; // so that one of the two digests is a midday one
        for (int i = 0; i < back; i++)
            main.findViewById(R.id.btn_prev_digest).performClick();
        completeAndTap(main, R.id.btn_digest_completed_action_b);
        // Each step back is taken as the previous time, with 1 wrapping to 3. Example: time 1 with
        // back 2 gives (1 + 2 - 2) % 3 = 1, a midday digest, so tab 3 is expected.
        assertEquals((time + 2 - back) % 3 == 1 ? 3 : 2, tabs.getCurrentItem());
    }

    @Test
    public void digestOfSevenStoriesEndsOnItsCompletedPage() throws Exception {
        // The stub data is copied to a temporary folder, so the trimmed digests file leaves the
        // shared one alone.
        Path data = Files.createTempDirectory("seven");
        for (String name : new String[] {"categories.json", "clusters.json", "hottopics.json", "videos.json"})
            Files.copy(Paths.get("stubs/data", name), data.resolve(name));
        JsonObject digests = JsonParser.parseString(new String(
                Files.readAllBytes(Paths.get("stubs/data/digests.json")))).getAsJsonObject();
        for (JsonElement d : digests.getAsJsonArray("digests")) // each digest keeps its first seven stories
            while (d.getAsJsonObject().getAsJsonArray("clusters").size() > 7)
                d.getAsJsonObject().getAsJsonArray("clusters").remove(7);
        Files.write(data.resolve("digests.json"), digests.toString().getBytes());
        // Port 0 lets the system pick a free port; the property then sends the app's requests
        // there.
        NewsServer seven = NewsServer.start(0, data.toFile());
        System.setProperty("palo.api.base", "http://127.0.0.1:" + seven.port());
        try {
            MainAct2 main = reachMain();
            int time = Digest.getLatestDigest(false).digest_time;
            DigestDetailsActivity details = openDigestRow(main, 0);
            ((ViewPager) details.findViewById(R.id.pager_details)).setCurrentItem(7);
            Device.idle(1500);
            assertEquals(app.getString(R.string.digest_completed_info, "1", "7", app.getString(SLOTS[time - 1])),
                    text(page(details, 7), R.id.txtv_digest_completed_info));
            View bar = details.findViewById(R.id.linlay_toolbar);
            assertTrue(bar.getTranslationY() < 0); // the toolbar slides away on the completed page
            ((ViewPager) details.findViewById(R.id.pager_details)).setCurrentItem(6);
            Device.idle(1500);
            assertEquals(0f, bar.getTranslationY(), 0f); // and back on the last story
        } finally {
            // Stopped even when an assertion fails, so the port is freed.
            seven.stop();
        }
    }

    /** Opens the second story of the news tab, whose stream opens on a category chosen before. */
    private NewsDetailsActivity openStreamStory() throws Exception {
        Category greece = new Category(); // chosen before, so the stream opens on it
        greece.setCategory_id(1);
        greece.setSelected(true);
        // Saved before the main screen starts, so the stream reads it when it first loads.
        greece.save();
        MainAct2 main = reachMain();
        ((ViewGroup) main.findViewById(R.id.linlay_tabs)).getChildAt(1).performClick();
        // Half a second for the news tab to show its list before row 1 is tapped.
        Device.idle(500);
        tapRow(main, 1);
        NewsDetailsActivity details = Device.startNext(NewsDetailsActivity.class, 2000).get();
        Device.idle(1500);
        return details;
    }

    @Test
    public void newsDetailsPageThroughTheStreamAndReturnTheLastPage() throws Exception {
        NewsDetailsActivity details = openStreamStory();
        ViewPager pager = details.findViewById(R.id.pager_details);
        // Row 1 opens the pager on page 1, with the stream's second cluster shown there.
        assertEquals(1, pager.getCurrentItem());
        String title = MainAct2.news_cluster_data.get(1).getTitle();
        assertEquals(title, text(details.mDetailsAdapter.instances.get(1).getView(), R.id.txtv_item_title));
        // Opening the story also asked the server for its full cluster.
        assertTrue(Device.server.requests.contains("cluster {cluster_id=" + MainAct2.news_cluster_data.get(1).getCluster_id() + "}"));

        pager.setCurrentItem(2);
        Device.idle(500);
        details.onBackPressed();
        assertTrue(details.isFinishing());
        // The result carries the last page viewed, 2, not the page that was first opened.
        assertEquals(2, shadowOf(details).getResultIntent().getIntExtra("page", -1));

        // With the main screen gone, Back still leaves.
        MainAct2.mActivityRef = new WeakReference<>(null);
        // Started straight on page 0 with no main screen behind it; Back must still finish it.
        details = Device.<NewsDetailsActivity>start(new Intent(app, NewsDetailsActivity.class).putExtra("DetailActivity:page", 0)).get();
        details.onBackPressed();
        assertTrue(details.isFinishing());
    }

    @Test
    public void relatedArticlesListFetchedWhenFewAreStoredOpensAPageAndGoesBack() throws Exception {
        MainAct2 main = reachMain();
        DigestDetailsActivity details = openDigestRow(main, 1);
        // The digest brought three of the cluster's four articles.
        Cluster stored = details.clusters.get(1);
        // With one of the four stored articles deleted, the list screen must fetch the full list.
        stored.getRelated_articles().get(3).delete();
        page(details, 1).findViewById(R.id.btn_related_more).performClick();
        RelatedArticlesActivity related = Device.startNext(RelatedArticlesActivity.class, 2000).get();
        Device.idle(1500);
        assertTrue(Device.server.requests.contains("cluster/related {cluster_id=" + stored.getCluster_id() + "}"));
        // The fetched articles are saved to the cluster, bringing it back to four.
        assertEquals(4, stored.getRelated_articles().size());
        // Stored article ids start with the digest's id.
        assertTrue(stored.getRelated_articles().get(0).getArticle_id().startsWith(stored.getDigest().getDigest_id().toString()));
        ListView list = related.findViewById(R.id.listview_related_articles);
        assertEquals(5, list.getAdapter().getCount()); // a header and four articles

        // Position 0 is the header, so position 2 is the second article.
        list.performItemClick(null, 2, 0);
        Device.idle(500);
        WebViewFragment web = (WebViewFragment) related.getSupportFragmentManager().findFragmentById(R.id.container);
        ShadowWebView shadowWeb = shadowOf((android.webkit.WebView) web.getView().findViewById(R.id.webview));
        assertEquals(related.relatedArticle.getUrl(), shadowWeb.getLastLoadedUrl());
        // Pretends the page has followed a link, so Back should go back in the page's history
        // first.
        shadowWeb.setCanGoBack(true); // a link followed on the page

        related.onBackPressed(); // back in the page's history
        assertEquals(1, shadowWeb.getGoBackInvocations());
        shadowWeb.setCanGoBack(false);
        related.onBackPressed(); // to the list
        Device.idle(500);
        // One back stack entry is left after returning to the list; the next Back finishes the
        // screen.
        assertEquals(1, related.getSupportFragmentManager().getBackStackEntryCount());
        related.onBackPressed();
        assertTrue(related.isFinishing());
    }

    @Test
    public void relatedArticlesOfANewsStoryWithoutAListAreFetchedAgainAfterAPause() throws Exception {
        NewsDetailsActivity details = openStreamStory();
        NewsCluster story = details.news_Clusters.get(1);
        // Without a list, the related screen must ask the server for one.
        story.related_articles = null; // a story served without its list
        details.mDetailsAdapter.instances.get(1).getView().findViewById(R.id.btn_related_more).performClick();
        ActivityController<RelatedArticlesActivity> related;
        // A listening socket that never answers holds the request open while the screen is paused.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("palo.api.base", "http://127.0.0.1:" + silent.getLocalPort()); // no answer yet
            related = Device.startNext(RelatedArticlesActivity.class, 2000);
            related.pause(); // left while the list loads
        }
        // Booted again after the socket closed; the list request is expected to reach
        // Device.server after the resume.
        Device.boot();
        related.resume();
        Device.idle(1500);
        assertTrue(Device.server.requests.contains("cluster/related {cluster_id=" + story.getCluster_id() + "}"));
        ListView list = related.get().findViewById(R.id.listview_related_articles);
        assertEquals(View.VISIBLE, list.getVisibility());
        // More than the header alone, so at least one article was shown.
        assertTrue(list.getAdapter().getCount() > 1); // a header and the articles
    }

    @Test
    public void galleryShowsTheClusterImagesOneByOne() throws Exception {
        MainAct2 main = reachMain();
        DigestDetailsActivity details = openDigestRow(main, 0); // two images or more
        page(details, 0).findViewById(R.id.pager_multimedia).findViewById(R.id.imgv_multimedia).performClick();
        // Takes the Intent without running the screen, so its media can be edited before the
        // gallery starts.
        Intent shown = Device.awaitStarted(GalleryActivity.class, 2000);
        List<Multimedia> media = (List<Multimedia>) shown.getSerializableExtra(GalleryActivity.ARG_CLUSTER_MULTIMEDIA);
        String origin = media.get(0).getOrigin();
        // The second image loses its origin, to prove paging does not leave the first one's origin
        // on screen.
        media.get(1).origin = null;
        GalleryActivity gallery = Device.<GalleryActivity>start(shown).get();
        View pages = gallery.findViewById(R.id.view_pager);
        // The page counter counts from 1 and the size shows the whole list.
        assertEquals("1", text(gallery.getWindow().getDecorView(), R.id.txtv_multimedia_page));
        assertEquals(String.valueOf(media.size()), text(gallery.getWindow().getDecorView(), R.id.txtv_multimedia_size));
        assertEquals(origin, text(gallery.getWindow().getDecorView(), R.id.txtv_origin));
        ((ViewPager) pages).setCurrentItem(1);
        assertEquals("2", text(gallery.getWindow().getDecorView(), R.id.txtv_multimedia_page));
        // The second image's title begins with its number in the gallery.
        assertTrue(text(gallery.getWindow().getDecorView(), R.id.txtv_title).startsWith("Photo 2"));
        assertEquals("no origin, not the previous one's", "", text(gallery.getWindow().getDecorView(), R.id.txtv_origin));
    }
}
