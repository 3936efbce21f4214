/*
 * Shows news clusters in a swipeable pager, taking the list from MainAct2's static
 * news_cluster_data and the start page from the intent, and returns the page the user ended on to
 * the caller. onCreate runs in a fixed order: it publishes the static instance, reads the intent,
 * builds the toolbar, then the pager, then sets up the interstitial. The interstitial is requested
 * at most once per ten minutes, judged by a timestamp kept in shared preferences. Back presses are
 * counted on the MainAct2 instance; past three, they pass through an interstitial before
 * finishing. toggle slides the toolbar wrapper in or out and can be reached by other code through
 * getInstance.
 */
package gr.fenvavik.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.syvitro.activities.SyvitroActivity;
import co.syvitro.utils.helper.LogHelper;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.livefront.bridge.Bridge;
import com.nineoldandroids.view.ViewPropertyAnimator;

import gr.fenvavik.R;
import gr.fenvavik.activities_new.MainAct2;
import gr.fenvavik.adapters.NewsDetailsAdapter;
import gr.fenvavik.fragments.cluster.AdFragment;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helper.DetailsTransformer;
import gr.fenvavik.helper.SharedPreferencesHelper;
import gr.fenvavik.misc.AdUtils;
import gr.fenvavik.models.NewsCluster;
import gr.fenvavik.new_views.NewsDetailsCustomViewPager;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsDetailsActivity extends SyvitroActivity implements ViewPager.OnPageChangeListener {

    /**
     * Intent key for the starting page; the result returned on back uses the separate key "page".
     */
    public static final String EXTRA_PAGE = "DetailActivity:page";
    /**
     * Is the toolbar currently shown?
     */
    private boolean mVisible = true;


    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next Detailed News pages.
     */
    private NewsDetailsCustomViewPager mViewPagerView;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    public NewsDetailsAdapter mDetailsAdapter;
    private Toolbar toolbar;
    private MaterialMenuDrawable mmd;
    private int page;

    private FrameLayout toolbarWrapperLayout;
    private int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    public ArrayList<NewsCluster> news_Clusters;


    // Currently running instance, cleared in onDestroy
    static NewsDetailsActivity instance;

    /**
     * Set in requestInterstitial from onCreate; onDestroy, showInterstitial and onBackPressed all
     * call it without a null check.
     */
    AdUtils adUtils;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        // Published first, so getInstance returns this activity while the rest of onCreate runs.
        instance = this;
        // mVisible starts true, so this toggle(true) finds no change and returns without
        // animating.
        show();
        handleIntent();
        initActionbar();
        initUi();
        requestInterstitial();
    }
    private void requestInterstitial(){
        // Initialize Interstitials
        adUtils = AdUtils.getInstance(this);

        adUtils.setupInterstitial("CLUSTER_DETAIL", this.getString(R.string.ad_interstitial));

        long tenMinutes = 1000 * 60 * 10; // 10 minutes


        Long milliSecondstampAd = SharedPreferencesHelper.getLastTimeStampAd(this);
        long newMilliSecondtimestampAd = System.currentTimeMillis();
        // A stored 0 leads to an immediate request. Otherwise a request is made only once at least
        // 600,000 ms have passed: stored 1,000,000 and now 1,540,000 (nine minutes) skips, while
        // now 1,600,000 requests. The timestamp is rewritten only when a request is made, so the
        // window counts from the last request.
        if (milliSecondstampAd == 0l) {
            adUtils.requestNewInterstitial("CLUSTER_DETAIL");
            SharedPreferencesHelper.setLastTimeStampAd(this, newMilliSecondtimestampAd);

        }
        else if ((newMilliSecondtimestampAd - milliSecondstampAd) >= tenMinutes) {
            adUtils.requestNewInterstitial("CLUSTER_DETAIL");
            SharedPreferencesHelper.setLastTimeStampAd(this, newMilliSecondtimestampAd);
        }
    }

    /**
     * Requests an interstitial at once, without the ten-minute check.
     */
    public void requestNowAd(){
        adUtils.requestNewInterstitial("CLUSTER_DETAIL");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //if interstitial is created destroy it
        adUtils.destroy("CLUSTER_DETAIL");
        instance = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (toolbar != null)
            toolbar.setNavigationIcon(mmd);
        HashMap<Integer, String> customDimensions = new HashMap<Integer, String>();
        // Every resume logs the screen with source NEWS_LIST, so coming back from another screen
        // is counted again.
        customDimensions.put(AnalyticsHelper.ExtraValue.SOURCE, "NEWS_LIST");

        AnalyticsHelper.logScreenWithExtra(this, "CLUSTER DETAILS", customDimensions);

    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The field refers to the same list object MainAct2 holds, not a copy.
            if (news_Clusters == null && MainAct2.news_cluster_data != null)
                news_Clusters = MainAct2.news_cluster_data;
            //if news cluster is missing go back the previous actvity and exit
            if (news_Clusters == null)
                this.finish();

            // finish() only schedules closing; this method and the rest of onCreate keep running,
            // which is why initUi checks the list for null. Without the extra, page keeps its
            // default 0.
            if (intent.hasExtra(EXTRA_PAGE)) {
                page = intent.getIntExtra(EXTRA_PAGE, 0);
            }
        }
    }

    private void initUi() {
        // Instantiate a ViewPager and a PagerAdapter.
        mViewPagerView = findViewById(R.id.pager_details);
        mViewPagerView.setFocusable(false);
        mViewPagerView.setFocusableInTouchMode(false);
        //initlize first time the details adapter
        if (news_Clusters != null) {
            mDetailsAdapter = new NewsDetailsAdapter(getSupportFragmentManager(), news_Clusters);
            // Set the PagerAdapter that supplies the pages to the ViewPager.
            mViewPagerView.setAdapter(mDetailsAdapter);
        }
        mViewPagerView.setPageTransformer(true, new DetailsTransformer());
        mViewPagerView.setOnPageChangeListener(this);

        // The current item is set after the adapter so there are pages to select. With an
        // offscreen limit of 3, up to three pages on each side of the current one stay created.
        mViewPagerView.setCurrentItem(page);
        mViewPagerView.setOffscreenPageLimit(3);

    }

    private void initActionbar() {
        toolbarWrapperLayout = findViewById(R.id.linlay_toolbar);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mmd = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        mmd.setIconState(MaterialMenuDrawable.IconState.ARROW);

        toolbar.setNavigationIcon(mmd);

        mmd.setNeverDrawTouch(true);
        if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The cast needs the toolbar's parent to be a FrameLayout. From API 18 on, a top
            // margin of the status bar height keeps the toolbar below the status bar, and toggle
            // adds that height when hiding.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
            layoutParams.setMargins(0, getStatusBarHeight(), 0, 0);
            toolbar.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("NewsDetailsActivity", "onSaveInstanceState not saving..");
        super.onSaveInstanceState(outState);

        // Now save our instance state
        Bridge.saveInstanceState(this, outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Remove the ad fragment if it is still attached.
        Fragment adFrag = getSupportFragmentManager().findFragmentByTag(
                AdFragment.class.getSimpleName());
        // Committed allowing state loss because onStop can run after the state was saved, when a
        // plain commit would throw.
        if (adFrag != null) {
            LogHelper.with(NewsDetailsActivity.class).i("onStop", "onStop Removind AdFragmnet.. was not Null");
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(adFrag)
                    .commitAllowingStateLoss();
        } else {
            LogHelper.with(NewsDetailsActivity.class).d("onStop", "onStop Cannot remove AdFragmnet.. was Null");

        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension; getIdentifier returns 0 when it is
        // absent, and the height then stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void showInterstitial(Runnable runnable) {
        adUtils.showInterstitial("CLUSTER_DETAIL", runnable);

    }


    @Override
    public void onBackPressed() {
        if (MainAct2.mActivityRef != null && MainAct2.mActivityRef.get() != null) {
            MainAct2 act = MainAct2.mActivityRef.get();
            // Both branches raise the counter and return page under "page" with RESULT_OK. For
            // example, at 3 the press finishes at once and raises it to 4; the next press, seeing
            // 4, finishes from the interstitial's callback instead.
            if (act.counter_back_in_details > 3) {
                adUtils.showInterstitial("CLUSTER_DETAIL", new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("page", page);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                act.counter_back_in_details++;
            } else {
                act.counter_back_in_details++;
                Intent intent = new Intent();
                intent.putExtra("page", page);
                setResult(RESULT_OK, intent);
                finish();
            }


        } else {
            // Without a live MainAct2 the default back handling runs and no result is set.
            super.onBackPressed();
        }


    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int page) {
        // Stored so a back press returns the page last selected.
        this.page = page;
        // The first event is logged while the map is still empty; the same map is then filled for
        // the CLUSTER_VIEW event. Any exception from the list lookup is caught, so an out-of-range
        // page or a null list only skips that event.
        HashMap<Integer, String> customDimensions = new HashMap<Integer, String>();
        AnalyticsHelper.logEventWithExtra(this, "CLUSTER DETAILS", "TRACK_SLIDE_LEFT_RIGHT", null, customDimensions);
        try {
            customDimensions.put(AnalyticsHelper.ExtraValue.CLUSTER_ID, news_Clusters.get(page).getCluster_id());
            customDimensions.put(AnalyticsHelper.ExtraValue.CATEGORY, news_Clusters.get(page).getCategorySlug());
            customDimensions.put(AnalyticsHelper.ExtraValue.CLUSTER_TITLE, news_Clusters.get(page).getTitle());
            AnalyticsHelper.logEventWithExtra(this, "DIGESTS", "CLUSTER_VIEW", null, customDimensions);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        mViewPagerView.requestLayout();
    }

    public void toggle(final boolean visible) {
        // We need to make sure we only animate when we need to
        if (mVisible != visible) {
            // A height of 0 means the wrapper has not been laid out yet. The toggle is then
            // retried from the next pre-draw pass, and the listener removes itself so it fires
            // only once. If the observer is no longer alive, the animation goes ahead with height
            // 0.
            final int toolbarHeight = toolbarWrapperLayout.getHeight();
            if (toolbarHeight == 0) {
                final ViewTreeObserver vto = toolbarWrapperLayout.getViewTreeObserver();
                if (vto.isAlive()) {
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // make sure to remove the listener in first execution
                            final ViewTreeObserver observer = toolbarWrapperLayout.getViewTreeObserver();
                            if (observer.isAlive()) {
                                observer.removeOnPreDrawListener(this);
                            }
                            toggle(visible);
                            return true;
                        }
                    });
                    return;
                }
            }
            // Recorded only now, so the pre-draw retry above still sees the change pending.
            mVisible = visible;

            int translationY;
            if (visible) {
                translationY = 0;
                ViewPropertyAnimator.animate(toolbarWrapperLayout).setInterpolator(new AccelerateDecelerateInterpolator())
                        .setDuration(400l).setStartDelay(0)
                        .translationY(translationY);
            } else {
                // Hiding moves the wrapper up by its height plus the status bar height, e.g. 168 +
                // 72 px gives -240; showing returns it to 0. Both animate over 400 ms.
                translationY = -(toolbarHeight + getStatusBarHeight());
                ViewPropertyAnimator.animate(toolbarWrapperLayout).setInterpolator(new AccelerateDecelerateInterpolator())
                        .setDuration(400l).setStartDelay(0)
                        .translationY(translationY);
            }
        }
    }

    public void show() {
        toggle(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {

            // With more than one back-stack entry the top one is popped; otherwise home acts like
            // the back key, including its interstitial and result.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack();
            } else {
                onBackPressed();
            }
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns null before onCreate has run or after onDestroy.
     */
    public static synchronized NewsDetailsActivity getInstance() {
        return instance;
    }

}
