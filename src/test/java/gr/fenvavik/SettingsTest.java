/*
 * Drives the settings screens through Robolectric, as a user would. The list screen shows summary
 * rows and opens SettingsMainActivity with one action per row. The categories grid refreshes from
 * the server and only saves a valid selection. Notification slots are kept in shared preferences,
 * and the about and terms pages are checked too. Every test starts from Device.boot with the
 * walkthroughs marked as presented. A test that needs its own category data starts a private
 * NewsServer through serveCategories, and tearDown stops it.
 */
package gr.fenvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import gr.fenvavik.activities.SettingsMainActivity;
import gr.fenvavik.activities.SplashActivity;
import gr.fenvavik.activities.WalkThroughsActivity;
import gr.fenvavik.activities_new.MainAct2;
import gr.fenvavik.activities_new.SettingsAct;
import gr.fenvavik.helper.PaloStatics;
import gr.fenvavik.helper.SharedPreferencesHelper;
import gr.fenvavik.models.db.Category;
import gr.fenvavik.stub.NewsServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards; serveCategories writes its
     * JSON there.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * Set only by serveCategories, so it stays null in tests that use the default server and
     * tearDown then skips stop.
     */
    private NewsServer own;

    @Before
    public void setUp() throws Exception {
        Device.boot();
        app = RuntimeEnvironment.getApplication();
        // Marked before every test; the category test relies on this to show that the info panel
        // is governed by a flag of its own.
        SharedPreferencesHelper.setHasPresentedWalkthroughs(app);
    }

    @After
    public void tearDown() {
        if (own != null) {
            own.stop();
        }
    }

    /** The settings list started with the intent SettingsAct.show builds. */
    private ActivityController<SettingsAct> settings() throws Exception {
        // Built with no action, unlike the rows' intents; callers keep the controller to pause and
        // resume the list after a child screen has run.
        return Device.start(new Intent(app, SettingsAct.class));
    }

    /** Taps a row of the settings list and starts the screen it asks for. */
    private ActivityController<SettingsMainActivity> open(ActivityController<SettingsAct> settings, int row) throws Exception {
        // The click only asks for the screen; startNext must then find SettingsMainActivity as the
        // next started activity within its limit, or the test fails there.
        settings.get().findViewById(row).performClick();
        return Device.startNext(SettingsMainActivity.class, 1000);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Saved to the database at once, so the app's own Category queries see it. With id 5 the title
     * is "c5" and the slug is always "generic".
     */
    private static Category category(int id, boolean selected) {
        Category c = new Category();
        c.setCategory_id(id);
        c.setTitle("c" + id);
        c.setSlug("generic");
        c.setSelected(selected);
        c.save();
        return c;
    }

    /** Serves the test's own categories (other data as stubs/data has it). */
    private void serveCategories(String json) throws Exception {
        File dir = tmp.newFolder();
        // The caller passes only the objects. For example "{...},{...}" is written as
        // {"categories":[{...},{...}]}.
        Files.writeString(new File(dir, "categories.json").toPath(), "{\"categories\":[" + json + "]}");
        // The port is read back from the server rather than fixed, so the property below gets
        // whatever port it was given.
        own = NewsServer.start(0, dir);
        // The app reads its API base from this property. The next setUp calls Device.boot again,
        // and SplashTest relies on that to make the server answer after the property was changed.
        System.setProperty("palo.api.base", "http://127.0.0.1:" + own.port());
    }

    @Test
    public void settingsListSummarisesAndOpensEachScreen() throws Exception {
        // Goes through the real launch path, splash and then main, with a long limit because the
        // splash fetches digests first.
        Device.start(new Intent(app, SplashActivity.class));
        ActivityController<MainAct2> main = Device.startNext(MainAct2.class, 15000);
        main.get().findViewById(R.id.btn_settings).performClick();
        ActivityController<SettingsAct> c = Device.startNext(SettingsAct.class, 1000);
        SettingsAct a = c.get();
        // The count is of selected categories: a fresh database has none, and after two are
        // selected the row reads "2 categories". All three notification slots are on by default.
        assertEquals("0 categories", text(a, R.id.txtv_categories_info));
        assertEquals("Morning, Midday, Afternoon", text(a, R.id.txtv_notifications_info));

        // The two arrays are parallel: row i must start SettingsMainActivity with action i,
        // because that one activity picks its page from the action.
        int[] rows = {R.id.linlay_settings_categories, R.id.linlay_settings_notifications,
                R.id.linlay_settings_about, R.id.linlay_settings_terms};
        String[] actions = {PaloStatics.ACTION_SETTINGS_CATEGORIES, PaloStatics.ACTION_SETTINGS_NOTIFICATIONS,
                PaloStatics.ACTION_SETTINGS_ABOUT, PaloStatics.ACTION_SETTINGS_TERMS};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            // Only the intent is read here; the activity is not started.
            Intent next = Device.nextStarted();
            assertEquals(SettingsMainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(actions[i], next.getAction());
        }
        a.findViewById(R.id.txtv_walkthroughs).performClick();
        Intent walk = Device.nextStarted();
        assertEquals(WalkThroughsActivity.class.getName(), walk.getComponent().getClassName());
        // The default of true makes the assertion fail when the extra is missing, so it passes
        // only when the extra is set to false.
        assertFalse(walk.getBooleanExtra("WalkThroughsActivity:firstRun", true));

        a.findViewById(R.id.linlay_settings_rate_us).performClick();
        // Robolectric does not yet check for a matching activity, so the market intent counts as
        // started even though nothing could handle it.
        assertEquals("market://details?id=gr.fenvavik", Device.nextStarted().getDataString());
        // With no store app, rate us falls back to the web link; contact leaves Chrome for any browser.
        shadowOf(app).checkActivities(true);
        // A browser that handles VIEW for http and https lets the web links resolve.
        // CATEGORY_DEFAULT is needed because an implicit startActivity only matches filters that
        // declare it.
        ComponentName browser = new ComponentName("org.browser", "org.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        a.findViewById(R.id.linlay_settings_rate_us).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=gr.fenvavik", Device.nextStarted().getDataString());
        a.findViewById(R.id.txtv_contact).performClick();
        Intent contact = Device.nextStarted();
        assertEquals("http://digest.newsapp.example#contact", contact.getDataString());
        // No package means the intent is not pinned to one browser, so any registered handler can
        // take it.
        assertNull(contact.getPackage());

        // Coming back shows what changed meanwhile.
        category(1, true);
        category(2, true);
        SharedPreferencesHelper.setMorningNotificationStatus(app, false);
        c.pause().resume();
        assertEquals("2 categories", text(a, R.id.txtv_categories_info));
        assertEquals("Midday, Afternoon", text(a, R.id.txtv_notifications_info));

        // The toolbar icon acts as back and finishes the list.
        a.findViewById(R.id.imgv_toolbar_icon).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void categoriesRefreshDropsGoneOnesAndKeepsSelectionsOfHighIds() throws Exception {
        // Starting state: 99 and 200 are selected, and 1 is stored unselected. The server then
        // offers 1, 200 and 300. Expected result: 99 is dropped, 200 keeps its selection, 300
        // arrives unselected, and 1 stays unselected.
        category(99, true);
        category(200, true);
        category(1, false);
        serveCategories("{\"category_id\":1,\"title\":\"One\",\"slug\":\"greece\",\"image\":\"\"},"
                + "{\"category_id\":200,\"title\":\"Two hundred\",\"slug\":\"world\",\"image\":\"\"},"
                + "{\"category_id\":300,\"title\":\"Three hundred\",\"slug\":\"sports\",\"image\":\"\"}");
        SettingsMainActivity a = open(settings(), R.id.linlay_settings_categories).get();
        GridView grid = a.findViewById(R.id.gridv_categories);
        // A visible grid with an adapter marks the end of loading. waitFor returns false on
        // timeout, and the assertion turns that into a failure.
        assertTrue(Device.waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null, 10000));
        // The server logs each request as its name followed by its parameters, here none.
        assertTrue(own.requests.contains("categories {}"));

        assertNull(Category.getCategory(99));
        assertEquals(3, Category.getCategories().size());
        assertTrue(Category.getCategory(200).getSelected());
        assertFalse(Category.getCategory(300).getSelected());
        // Selected ids come back as a comma-separated string; only 200 is selected here.
        assertEquals("200", Category.getSelectedCategories());
    }

    @Test
    public void categoriesToggleSaveWithTwoAndShowTheInfoOnce() throws Exception {
        ActivityController<SettingsAct> s = settings();
        SettingsMainActivity a = open(s, R.id.linlay_settings_categories).get();
        GridView grid = a.findViewById(R.id.gridv_categories);
        assertTrue(Device.waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null, 10000));
        // The default server data gives 11 categories.
        assertEquals(11, Category.getCategories().size());
        // Shown the first time though the walkthroughs were (setUp): it has its own flag.
        View info = a.findViewById(R.id.rellay_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(app.getString(R.string.news_stream_info), text(a, R.id.txtv_info));
        // The grid's first two cells are its header row.
        View first = grid.getChildAt(2);
        // The thumbnail loads asynchronously, so the test waits for it before clicking, with a
        // long limit.
        assertTrue(Device.waitFor(() -> ((ImageView) first.findViewById(R.id.imageView)).getDrawable() != null, 15000));

        // Position 2 is the first category cell; a click on any cell hides the info panel.
        grid.performItemClick(null, 2, 0);
        assertEquals(View.GONE, info.getVisibility());
        // Lets the adapter redraw before its selected marker is checked.
        Device.idle(100);
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.view_selected).getVisibility());
        // With one category chosen, continue shows the warning, keeps the screen open and stores
        // nothing: the count stays 0 because selections live only in the grid until a save.
        a.findViewById(R.id.imgv_continue).performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(app.getString(R.string.news_stream_warning), text(a, R.id.txtv_info));
        assertFalse(a.isFinishing());
        assertEquals(0, Category.getSelectedCategoriesCount());

        // Trace: position 2 is already on, position 3 turns on, and position 4 turns on and then
        // off again. Two cells remain, so continue saves and finishes, and they map to ids "1,2".
        grid.performItemClick(null, 3, 0);
        grid.performItemClick(null, 4, 0);
        grid.performItemClick(null, 4, 0);
        a.findViewById(R.id.imgv_continue).performClick();
        assertTrue(a.isFinishing());
        assertEquals("1,2", Category.getSelectedCategories());

        // Reopened from the same list. The info panel stays hidden because its flag was set on the
        // first visit.
        SettingsMainActivity again = open(s, R.id.linlay_settings_categories).get();
        assertTrue(Device.waitFor(() -> again.findViewById(R.id.gridv_categories).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, again.findViewById(R.id.rellay_info).getVisibility());
    }

    @Test
    public void notificationSlotsToggleAndKeepTheirState() throws Exception {
        ActivityController<SettingsAct> s = settings();
        SettingsMainActivity a = open(s, R.id.linlay_settings_notifications).get();
        ViewGroup morning = a.findViewById(R.id.linlay_settings_notifications_morning);
        // The slot starts on; the two assertions each check a different child of the row.
        assertTrue(morning.getChildAt(1).isSelected());
        morning.performClick();
        assertFalse(SharedPreferencesHelper.getMorningNotificationStatus(app));
        assertFalse(morning.getChildAt(0).isSelected());
        // The noon row writes only the noon status and leaves midday on. In the summary it is
        // "Afternoon" that disappears, as the final check shows.
        a.findViewById(R.id.linlay_settings_notifications_noon).performClick();
        assertFalse(SharedPreferencesHelper.getNoonNotificationStatus(app));
        assertTrue(SharedPreferencesHelper.getMiddayNotificationStatus(app));

        // A fresh activity reads back the stored state, so the morning slot is still off.
        ViewGroup reopened = open(s, R.id.linlay_settings_notifications).get().findViewById(R.id.linlay_settings_notifications_morning);
        assertFalse(reopened.getChildAt(1).isSelected());
        reopened.performClick();
        assertTrue(SharedPreferencesHelper.getMorningNotificationStatus(app));
        // Morning is back on and noon is off, so the refreshed summary reads "Morning, Midday".
        s.pause().resume();
        assertEquals("Morning, Midday", text(s.get(), R.id.txtv_notifications_info));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheVendorLink() throws Exception {
        SettingsMainActivity a = open(settings(), R.id.linlay_settings_about).get();
        assertEquals("Version 1.0", text(a, R.id.txtv_version));
        a.findViewById(R.id.imgv_logo_syvitro).performClick();
        Intent link = Device.nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.app-vendor.example/", link.getDataString());
    }

    @Test
    public void termsShowTheTermsPage() throws Exception {
        SettingsMainActivity a = open(settings(), R.id.linlay_settings_terms).get();
        assertEquals(app.getString(R.string.settings_terms), text(a, R.id.txtv_title));
        WebView web = a.findViewById(R.id.webview);
        // Robolectric records the URL passed to loadUrl without fetching anything.
        assertEquals("http://www.newsportal.example/digest-privacy-policy.html", shadowOf(web).getLastLoadedUrl());
    }
}
