/*
 * Runs the four-tab home screen. A FragmentPagerAdapter builds the tabs, while a row of tab labels
 * and a header above the pager follow the selected page. The tabs read and write the public caches
 * and call back through setTimeDateToHeader and showInterstitial. On start it publishes itself
 * through mActivityRef, prepares the home interstitial and loads the stored digests into
 * all_digests. Page changes reach the fragments as shown(), while a lifecycle callback covers the
 * opening page, which no page change ever selects.
 */
package gr.fenvavik.activities_new;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.syvitro.activities.SyvitroActivity;
import co.syvitro.fragments.SyvitroSupportFragment;

import gr.fenvavik.R;
import gr.fenvavik.adapters.HotTopicsAdapter;
import gr.fenvavik.adapters_new.HomeVideosListAdapter;
import gr.fenvavik.adapters_new.WrapperRecyclerAdapter;
import gr.fenvavik.fragments_new.mainScreen.FatherHotTopicsFrag;
import gr.fenvavik.fragments_new.mainScreen.HomeTabVideoFragment;
import gr.fenvavik.fragments_new.mainScreen.NewsDigestFrag;
import gr.fenvavik.fragments_new.mainScreen.NewsListRoiFrag;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helper.DateHelper;
import gr.fenvavik.misc.AdUtils;
import gr.fenvavik.models.NewsCluster;
import gr.fenvavik.models.NewsClusters;
import gr.fenvavik.models.db.Digest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The main screen: the digest, news stream, hot topics and video tabs in the pager R.id.container.
 * The tabs keep their data and scroll positions in the public fields below, so a tab whose view
 * the pager destroyed shows the same list again without a new request. The header steps through
 * the stored digests on the digest tab and shows the last update time on the others.
 */
public class MainAct2 extends SyvitroActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /** Tab keys in pager order, as ComesFromComplete and setTimeDateToHeader name them. */
    private static final String[] TABS = {"digest", "roi", "hot_topics", "video"};
    /**
     * Key under which AdUtils keeps this screen's interstitial; setup, request and show all pass
     * it.
     */
    private static final String AD_TAG = "HOME";

    /** Read by the detail screens and the digest-completed page. */
    public static WeakReference<MainAct2> mActivityRef;
    /** The news stream list, handed to NewsDetailsActivity. */
    public static ArrayList<NewsCluster> news_cluster_data;

    /** Back presses in the detail screens; past 3 they leave through an interstitial. */
    public int counter_back_in_details = 0;

    // Tab caches.
    public HotTopicsAdapter hotTopicsAdapter;
    public HomeVideosListAdapter homeVideosListAdapter;
    public int VideoTabsLastPosition = 0;
    public int digestTabPosition = 0;
    public int newsStreamTabPosition = 0;
    public NewsClusters newsStreamClusters;
    public String newsStreamCategories;

    /** Past digests, oldest first, each under "digest"; the last is the one the tab starts on. */
    public ArrayList<HashMap<String, Object>> all_digests = new ArrayList<>();
    /**
     * Index into all_digests of the digest shown in the header and on the digest tab; -1 when no
     * digest is stored.
     */
    public int digest_current_index;

    private ViewPager pager;
    private TextView headerTime;
    private View prevButton;
    private View nextButton;
    private ViewGroup tabs;
    /** Last update time of the "roi" and "video" tabs. */
    private final HashMap<String, String> headerTimes = new HashMap<>();
    /**
     * Set once per activity instance, so the lifecycle callback sends shown() only the first time
     * the opening tab resumes.
     */
    private boolean firstShown = false;
    /**
     * Tab index waiting for onPostResume, or -1 for none.
     */
    private int pendingTab = -1;

    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, MainAct2.class));
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A weak reference lets other screens reach this one without keeping it alive after it is
        // destroyed.
        mActivityRef = new WeakReference<>(this);
        setContentView(R.layout.activity_main2);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        // The toolbar is the action bar so that the tabs' option menus show in it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        AdUtils.getInstance(this).setupInterstitial(AD_TAG, getString(R.string.ad_interstitial));
        // Requested right away, so an ad may already be loaded by the time a detail screen asks
        // for one.
        AdUtils.getInstance(this).requestNewInterstitial(AD_TAG);

        loadDigests();

        headerTime = findViewById(R.id.txtv_header_time);
        prevButton = findViewById(R.id.btn_prev_digest);
        nextButton = findViewById(R.id.btn_next_digest);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        findViewById(R.id.btn_settings).setOnClickListener(this);
        tabs = findViewById(R.id.linlay_tabs);
        // Every child of the tab row is treated as a label, and its index in the row is used as
        // the pager position in onClick.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setOnClickListener(this);
        }

        pager = findViewById(R.id.container);
        // FragmentPagerAdapter keeps each fragment once created and destroys only the views of
        // pages off screen, so a tab's fragment survives while its view state does not; the public
        // caches carry lists and positions across.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 1:
                        return NewsListRoiFrag.newInstance();
                    case 2:
                        return FatherHotTopicsFrag.newInstance();
                    case 3:
                        return HomeTabVideoFragment.newInstance();
                    default:
                        // Position 0, and any other unlisted position, gives the digest tab.
                        return NewsDigestFrag.newInstance();
                }
            }

            @Override
            public int getCount() {
                return TABS.length;
            }
        });
        // setCurrentItem calls from swipes, tab labels, ComesFromComplete and onPostResume all
        // reach onPageSelected through this listener, but only when the item actually changes.
        pager.addOnPageChangeListener(this);

        // The tab the screen opens on is told it is shown once it has resumed.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                // getTab looks the fragment up by the tag FragmentPagerAdapter gives it, so only
                // the page at the current item passes the check.
                if (!firstShown && f == getTab(pager.getCurrentItem())) {
                    firstShown = true;
                    ((SyvitroSupportFragment) f).shown();
                }
            }
        }, false);

        // Draws the header once before any page change; after that, onPageSelected, stepDigest and
        // setTimeDateToHeader redraw it.
        updateHeader();
    }

    /**
     * Fills all_digests with the stored digests up to the latest one the digest tab shows, oldest
     * first, and selects the latest.
     */
    private void loadDigests() {
        all_digests.clear();
        // With no latest digest the list stays empty and the index ends at -1, which updateHeader
        // shows as an empty date with both step buttons hidden.
        Digest latest = Digest.getLatestDigest(false);
        if (latest != null) {
            List<Digest> digests = Digest.selectAll();
            Collections.sort(digests, new Comparator<Digest>() {
                @Override
                public int compare(Digest a, Digest b) {
                    return a.getDigest_timestamp().compareTo(b.getDigest_timestamp());
                }
            });
            for (Digest digest : digests) {
                // Only digests strictly older than the latest are kept, and the latest is appended
                // after the loop; e.g. timestamps 100, 200 and 300 with a latest of 200 give
                // entries 100 and 200, leaving 300 out.
                if (digest.getDigest_timestamp() < latest.getDigest_timestamp()) {
                    all_digests.add(digestEntry(digest));
                }
            }
            all_digests.add(digestEntry(latest));
        }
        digest_current_index = all_digests.size() - 1;
    }

    /**
     * Each entry is a map holding the digest under "digest", the key currentDigest reads it back
     * from.
     */
    private static HashMap<String, Object> digestEntry(Digest digest) {
        HashMap<String, Object> entry = new HashMap<>();
        entry.put("digest", digest);
        return entry;
    }

    private Digest currentDigest() {
        if (digest_current_index < 0 || digest_current_index >= all_digests.size()) {
            return null;
        }
        return (Digest) all_digests.get(digest_current_index).get("digest");
    }

    /** The pager's fragment at position, or null while it has not been created. */
    private Fragment getTab(int position) {
        // FragmentPagerAdapter tags its fragments with "android:switcher:", the pager id and the
        // item id, which here equals the position; a page that was never instantiated gives null.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
    }

    /** Moves to the previous (-1) or next (+1) digest and shows it on the digest tab. */
    private void stepDigest(int step) {
        int index = digest_current_index + step;
        // An out-of-range index means the list is already at that end, so nothing is logged or
        // changed.
        if (index < 0 || index >= all_digests.size()) {
            return;
        }
        digest_current_index = index;
        Digest digest = currentDigest();
        HashMap<Integer, String> params = new HashMap<>();
        // digest cannot be null here, because the index was just checked against the list.
        params.put(AnalyticsHelper.ExtraValue.DIGEST_ID, String.valueOf(digest.getDigest_id()));
        params.put(AnalyticsHelper.ExtraValue.DIGEST_TYPE, AnalyticsHelper.getStringForDigestType(digest.getDigest_time()));
        AnalyticsHelper.logEventWithExtra(this, "DIGESTS", step < 0 ? "HOME_PREV_DIGEST" : "HOME_NEXT_DIGEST", null, params);

        Fragment tab = getTab(0);
        // A digest tab without a view is left alone; digest_current_index is already updated for
        // anything that reads it later.
        if (tab instanceof NewsDigestFrag && tab.getView() != null) {
            ((NewsDigestFrag) tab).setDigest(digest);
        }
        updateHeader();
    }

    /**
     * Shows the current tab's header: the chosen digest's date with the step buttons on the
     * digest tab, the last update time on the others.
     */
    private void updateHeader() {
        int position = pager == null ? 0 : pager.getCurrentItem();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == position);
            tabs.getChildAt(i).setAlpha(i == position ? 1f : 0.6f);
        }
        if (position == 0) {
            Digest digest = currentDigest();
            // The same formatter receives System.currentTimeMillis() in setTimeDateToHeader, so
            // the stored timestamp is in seconds and the multiplication by 1000 turns it into
            // milliseconds.
            headerTime.setText(digest == null ? "" : DateHelper.formatClusterDateTime(digest.getDigest_timestamp() * 1000L, " "));
            // Prev shows only when an older digest exists and next only when a newer one does;
            // INVISIBLE rather than GONE keeps the header from shifting.
            prevButton.setVisibility(digest_current_index > 0 ? View.VISIBLE : View.INVISIBLE);
            nextButton.setVisibility(digest_current_index < all_digests.size() - 1 ? View.VISIBLE : View.INVISIBLE);
        } else {
            // A tab whose time was never recorded shows an empty header.
            String time = headerTimes.get(TABS[position]);
            headerTime.setText(time == null ? "" : time);
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    /** Records now as the update time of the tab "roi" or "video". */
    public void setTimeDateToHeader(String tab) {
        // Stores the formatted time of this call, so the header shows when the tab last loaded
        // rather than how long ago that was.
        headerTimes.put(tab, DateHelper.formatClusterDateTime(System.currentTimeMillis(), " "));
        updateHeader();
    }

    /**
     * Called by the digest-completed page to bring this screen back on the tab "roi", "video" or
     * "hot_topics". Behind another screen, the switch waits until this one resumes.
     */
    public void ComesFromComplete(String tab) {
        // A tab's position in TABS is its pager position; an unknown name returns with nothing
        // changed.
        int index = Arrays.asList(TABS).indexOf(tab);
        if (index < 0) {
            return;
        }
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            pager.setCurrentItem(index);
        } else {
            // Only the last request before resuming survives, because a later call overwrites
            // pendingTab.
            pendingTab = index;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // By this point super.onPostResume has resumed the fragments, so onPageSelected can call
        // shown() on a live tab.
        if (pendingTab >= 0) {
            pager.setCurrentItem(pendingTab);
            pendingTab = -1;
        }
    }

    /** Runs toRun after the home interstitial; with no ad loaded it runs at once. */
    public void showInterstitial(final Runnable toRun) {
        AdUtils.getInstance(this).showInterstitial(AD_TAG, new Runnable() {
            @Override
            public void run() {
                toRun.run();
                // The next interstitial is requested only after toRun, so a later call can show a
                // fresh ad.
                AdUtils.getInstance(MainAct2.this).requestNewInterstitial(AD_TAG);
            }
        });
    }

    /** A detail screen returns the page it ended on; the current tab's list scrolls to it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 with RESULT_OK and a non-null intent is handled; cancels and
        // other results are ignored.
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            int page = data.getIntExtra("page", -1);
            Fragment tab = getTab(pager.getCurrentItem());
            if (page >= 0 && tab != null && tab.getView() != null) {
                RecyclerView list = tab.getView().findViewById(R.id.rv_home_news_digest);
                if (list != null && list.getLayoutManager() != null) {
                    // page counts stories; the list also holds ad rows, so walk to the story's row.
                    int row = 0;
                    // Walks rows from 0, passing over ad rows freely and spending one unit of page
                    // on each story row, and stops at the story numbered page or at the last row;
                    // e.g. rows story, ad, story, story, story with page 2 stop at row 3, the
                    // third story.
                    while (row < list.getAdapter().getItemCount() - 1
                            && (list.getAdapter().getItemViewType(row) == WrapperRecyclerAdapter.VIEW_TYPE_AD || page-- > 0)) row++;
                    // scrollToPosition jumps without animation and only brings the row into view,
                    // not necessarily to the top.
                    list.getLayoutManager().scrollToPosition(row);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_prev_digest:
                stepDigest(-1);
                break;
            case R.id.btn_next_digest:
                stepDigest(1);
                break;
            case R.id.btn_settings:
                SettingsAct.show(this);
                break;
            default:
                // A tab label.
                pager.setCurrentItem(tabs.indexOfChild(v));
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        Fragment tab = getTab(position);
        // A page that has not been created yet gives null and fails the instanceof check, so it
        // gets no shown() call here.
        if (tab instanceof SyvitroSupportFragment) {
            ((SyvitroSupportFragment) tab).shown();
        }
        // The header follows the page as soon as it is selected, before any scroll animation
        // settles.
        updateHeader();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
