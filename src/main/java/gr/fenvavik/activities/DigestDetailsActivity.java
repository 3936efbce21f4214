/*
 * Shows a digest's clusters as swipeable pages followed by one closing page, and gates an
 * interstitial ad on back presses. onCreate reads the cluster list and the start page from the
 * launching intent, builds one DigestDetailsFragment per cluster plus a DigestCompletedFragment
 * for the digest, and hands that list to the pager adapter. Selecting a page marks its cluster
 * read, logs analytics, and slides the toolbar off screen on the closing page and back when the
 * user returns to a cluster. Back navigation returns the last page index to the caller; once a
 * counter kept on the main activity passes 3, the interstitial is shown before finishing.
 */
package gr.fenvavik.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.livefront.bridge.Bridge;
import com.nineoldandroids.view.ViewPropertyAnimator;

import gr.fenvavik.R;
import gr.fenvavik.activities_new.MainAct2;
import gr.fenvavik.adapters.DigestDetailsAdapter;
import gr.fenvavik.fragments.digest.DigestCompletedFragment;
import gr.fenvavik.fragments.digest.DigestDetailsFragment;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helper.DetailsTransformer;
import gr.fenvavik.helper.SharedPreferencesHelper;
import gr.fenvavik.misc.AdUtils;
import gr.fenvavik.models.db.Cluster;
import gr.fenvavik.models.db.Digest;
import gr.fenvavik.new_views.NewsDetailsCustomViewPager;

import java.util.ArrayList;
import java.util.HashMap;

public class DigestDetailsActivity extends AppCompatActivity implements
        ViewPager.OnPageChangeListener {

	/**
	 * Both extras are read in handleIntent; EXTRA_CLUSTERS must hold a serializable ArrayList of
	 * Cluster with at least one element, because onCreate and onResume read clusters.get(0).
	 */
	public static final String EXTRA_CLUSTERS = "DetailActivity:clusters";
	public static final String EXTRA_PAGE = "DetailActivity:page";

	public ArrayList<Cluster> clusters;
    /**
     * Set true when the closing page is reached while the toolbar is already marked hidden, and
     * set false when a cluster page is shown again after the closing page.
     */
    boolean lock = false;

	private DigestDetailsAdapter mDetailsAdapter;

	// fields
	private int page;

	private NewsDetailsCustomViewPager mViewPagerView;
	private Toolbar toolbar;
	private MaterialMenuDrawable mmd;
	private FrameLayout toolbarWrapperLayout;
	/**
	 * toggle compares against this flag to skip animations that are not needed, and onPageSelected
	 * also writes it directly.
	 */
	private boolean mVisible = true;
	/**
	 * Holds the pages in order: index i is the fragment for clusters[i], and the last index,
	 * clusters.size(), is the closing page.
	 */
	public ArrayList<Fragment> digestDetailsFragmentArraylist = new ArrayList <>();
	private Handler h = new Handler();
	private int currentapiVersion = android.os.Build.VERSION.SDK_INT;
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null while no instance of
	 * this activity is alive.
	 */
	static DigestDetailsActivity instance;
	public static synchronized DigestDetailsActivity getInstance() {
		return instance;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance=null;
		// Drops the state Bridge holds for this activity once it is destroyed.
		Bridge.clear(this);
	}
	AdUtils adUtils;

	@Override
	public void onBackPressed() {

		// Without a live main activity the default back handling runs, and no page index is
		// returned to the caller.
		if (MainAct2.mActivityRef!=null&&MainAct2.mActivityRef.get()!=null) {

			MainAct2 act = MainAct2.mActivityRef.get();

			// Example: with the counter at 3 the press finishes at once and raises it to 4; the
			// next press sees 4 > 3 and shows the ad first.
			if (act.counter_back_in_details > 3) {

				// The result and finish() run only inside the Runnable given to AdUtils, so the
				// activity stays open until AdUtils runs it.
				adUtils.showInterstitial("CLUSTER_DETAIL", new Runnable() {
					@Override
					public void run() {
						Intent result = new Intent();
						result.putExtra("page",page);
						setResult(RESULT_OK, result);
						finish();

					}
				});


				// The counter is raised in both branches, so every back press counts while the
				// main activity is alive.
				act.counter_back_in_details++;
			} else {

				act.counter_back_in_details++;

				Intent result = new Intent();
				result.putExtra("page", page);
				setResult(RESULT_OK, result);
				finish();
			}
		} else {
			super.onBackPressed();
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Restores the Bridge/Icepick state of this activity before the layout and the intent are
		// handled.
		Bridge.restoreInstanceState(this, savedInstanceState);

		setContentView(R.layout.activity_details);
		instance=this;
		// Called before initActionbar looks up the toolbar; with mVisible at its initial true,
		// toggle(true) returns without touching any view.
		show();

		handleIntent();

		for (Cluster cluster:clusters) {
			// indexOf returns the first element equal to the cluster, so two clusters equal by
			// equals() both get the earlier index.
			DigestDetailsFragment digestDetailsFragment = DigestDetailsFragment.newInstance(clusters.indexOf(cluster));
			digestDetailsFragmentArraylist.add(digestDetailsFragment);
		}

		// The closing page takes the first cluster's digest; an empty cluster list throws here.
		DigestCompletedFragment digestCompletedFragment = DigestCompletedFragment.newInstance(clusters.get(0).getDigest());

		digestDetailsFragmentArraylist.add(digestCompletedFragment);

		initActionbar();
		initUi();

		requestInterstitial();

	}

	private void requestInterstitial() {

		adUtils = AdUtils.getInstance(this);
		adUtils.setupInterstitial("CLUSTER_DETAIL", getString(R.string.ad_interstitial));
		// The timestamp is taken when the request is sent and stored whether or not the ad loads.
		long now = System.currentTimeMillis();
		adUtils.requestNewInterstitial("CLUSTER_DETAIL");

		SharedPreferencesHelper.setLastTimeStampAd(this, now);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (toolbar != null) {
			// Sets the arrow drawable again each time the activity resumes.
			toolbar.setNavigationIcon(mmd);
		}

		// Every resume logs the screen; digest id, type and date are added only when the first
		// cluster has a digest.
		Digest digest = clusters.get(0).getDigest();

		HashMap<Integer, String> extra = new HashMap<>();

        extra.put(AnalyticsHelper.ExtraValue.SOURCE, "DIGEST_LIST");

        if(digest != null) {

            extra.put(AnalyticsHelper.ExtraValue.DIGEST_ID,Long.toString(digest.getDigest_id()));
            extra.put(AnalyticsHelper.ExtraValue.DIGEST_TYPE,AnalyticsHelper.getStringForDigestType(digest.getDigest_time()));

            extra.put(AnalyticsHelper.ExtraValue.DIGEST_DATE, digest.getDigest_date());

        }


        AnalyticsHelper.logScreenWithExtra(this,"CLUSTER DETAILS",extra);


    }

	private void handleIntent() {

		Intent intent = getIntent();

		if (intent != null) {
			if (intent.hasExtra(EXTRA_CLUSTERS)) {
				// If this extra is missing, clusters stays null, so callers must always supply it.
				clusters = (ArrayList<Cluster>) getIntent().getSerializableExtra(EXTRA_CLUSTERS);
			}

			if (intent.hasExtra(EXTRA_PAGE)) {
				// Defaults to 0; the value indexes the pager, where clusters.size() selects the
				// closing page.
				page = getIntent().getIntExtra(EXTRA_PAGE, 0);
			}
		}

	}

	private void initUi() {

		mViewPagerView = findViewById(R.id.pager_details);
		mViewPagerView.setFocusable(false);
		mViewPagerView.setFocusableInTouchMode(false);
		// The adapter takes the fragment list built in onCreate, so initUi must run after that
		// list is filled.
		mDetailsAdapter = new DigestDetailsAdapter(getSupportFragmentManager(),digestDetailsFragmentArraylist);

		mViewPagerView.setAdapter(mDetailsAdapter);
		mViewPagerView.setPageTransformer(true, new DetailsTransformer());
		mViewPagerView.addOnPageChangeListener(this);
		mViewPagerView.setCurrentItem(page);

		// ViewPager calls onPageSelected for the start item only when it differs from its initial
		// item 0, so page 0 is marked read here instead.
		if (page == 0)
		     clusters.get(0).setRead(true);

		// Keeps one page on each side alive; at page 2 the fragments for pages 1 and 3 stay
		// attached.
		mViewPagerView.setOffscreenPageLimit(1);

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

        // From API 18 on, the toolbar gets a top margin equal to the status bar height; the cast
        // needs the toolbar's parent to be a FrameLayout.
        if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
            lp.setMargins(0, getStatusBarHeight(), 0, 0);
            toolbar.setLayoutParams(lp);
        }
    }

    /**
     * Looks up the platform dimension status_bar_height by name; getIdentifier returns 0 when it
     * is not found, and the method then returns 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {

            result = getResources().getDimensionPixelSize(resourceId);

        }
        return result;

    }
    /**
     * Both helpers use the CLUSTER_DETAIL key set up in requestInterstitial and need adUtils,
     * which onCreate assigns.
     */
    public void requestNowAd() {
        adUtils.requestNewInterstitial("CLUSTER_DETAIL");
    }

    public void showInterstitial(Runnable r) {
        adUtils.showInterstitial("CLUSTER_DETAIL", r);
    }

	/**
	 * Requests a new layout of the pager while it scrolls so that its
	 * content is measured again.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		mViewPagerView.requestLayout();

	}

	@Override
    public void onPageSelected(int position) {
        // Positions below clusters.size() count as cluster pages, and position clusters.size()
        // as the completed page.
        if (position < clusters.size()) {
            // page still holds the previous position because it is updated only at the end; when
            // coming back from the closing page, the toolbar slides back to 0 after 200 ms.
            if (page == clusters.size()) {

                lock = false;
                ViewPropertyAnimator.animate(toolbarWrapperLayout)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setDuration(400)
                        .setStartDelay(200)
                        .translationY(0)
                        .setListener(null);
                mVisible = true;
            }

            // Only cluster pages reach this branch, so the guard always holds here.
            if (position < clusters.size()) {
                clusters.get(position).setRead(true);
            }
            // Each page reports the digest id taken from the first cluster.
            Digest digest = clusters.get(0).getDigest();

            HashMap<Integer, String> extra = new HashMap<>();
            if (digest != null) {
                extra.put(AnalyticsHelper.ExtraValue.DIGEST_ID, Long.toString(digest.getDigest_id()));
            }

            AnalyticsHelper.logEventWithExtra(this,"CLUSTER DETAILS","TRACK_SLIDE_LEFT_RIGHT",null,extra);

            if(digest != null) {
                // Any exception while building or logging the view event is ignored, so the page
                // update below still runs.
                try {

                    HashMap<Integer, String> viewExtra = new HashMap<>();
                    viewExtra.put(AnalyticsHelper.ExtraValue.CLUSTER_ID,clusters.get(position).getCluster_id());
                    viewExtra.put(AnalyticsHelper.ExtraValue.CATEGORY,clusters.get(position).getCategorySlug());
                    viewExtra.put(AnalyticsHelper.ExtraValue.DIGEST_ID,Long.toString(digest.getDigest_id()));
                    viewExtra.put(AnalyticsHelper.ExtraValue.CLUSTER_TITLE,clusters.get(position).getTitle());
                    viewExtra.put(AnalyticsHelper.ExtraValue.DIGEST_TYPE,AnalyticsHelper.getStringForDigestType(digest.getDigest_time()));
                    AnalyticsHelper.logEventWithExtra(this, "DIGESTS", "CLUSTER_VIEW", null, viewExtra);
                } catch (Exception e) {}
            }
        } else if (position == clusters.size()){

            try {
                // Index clusters.size() is the closing page; a failed lookup or cast is ignored
                // and the toolbar still hides.
                DigestCompletedFragment frag = (DigestCompletedFragment) digestDetailsFragmentArraylist.get(position);
                if (frag != null)
                    frag.animateProgress();
            } catch (Exception e) {}
            // Example: a 56 px toolbar wrapper and a 24 px status bar give translationY -80, which
            // moves the toolbar fully above the top edge.
            int toolbarHeight = toolbarWrapperLayout.getHeight() + getStatusBarHeight();
            int translationY;
            translationY = -toolbarHeight;

            ViewPropertyAnimator.animate(toolbarWrapperLayout)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(400).setStartDelay(0).translationY(translationY)
                    .setListener(null);
            // mVisible ends false on the closing page whichever branch runs.
            if (!mVisible) {
                lock = true;
                show();
            }
            mVisible = false;
        }

        // Updated last so that the checks above compare against the previously selected page.
        page = position;
    }

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Show or hide the toolbar.
	 *
	 * @param visible
	 *            True if the toolbar should be shown.
	 */
	public void toggle(final boolean visible) {
		if (mVisible != visible) {
			final int toolbarHeight = toolbarWrapperLayout.getHeight();
			if (toolbarHeight == 0) {
				// Toolbar Layout has not been measured. OnPreDrawListener
				// is used in this case to delay this method call
				// until toolbarLayout is measured
				final ViewTreeObserver viewTreeObserver = toolbarWrapperLayout.getViewTreeObserver();
				// If the observer is no longer alive, no listener is added and the code falls
				// through, animating with a height of 0.
				if (viewTreeObserver.isAlive()) {
					viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							ViewTreeObserver obs = toolbarWrapperLayout.getViewTreeObserver();
							if (obs.isAlive()) {
								obs.removeOnPreDrawListener(this);
							}
							toggle(visible);
							// Returning true lets the current frame draw; the retried toggle
							// starts its animation from there.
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


                ViewPropertyAnimator
						.animate(toolbarWrapperLayout)
						.setInterpolator(new AccelerateDecelerateInterpolator())
						.setDuration(400).setStartDelay(0).translationY(translationY);

                    }
            else {
                // Example: a height of 56 and a status bar of 24 give -80, the same offset
                // onPageSelected uses for the closing page.
                translationY = -toolbarHeight;
                translationY -= getStatusBarHeight();


                ViewPropertyAnimator
						.animate(toolbarWrapperLayout)
						.setInterpolator(new AccelerateDecelerateInterpolator())
						.setDuration(400).setStartDelay(0).translationY(translationY);
			}
		}
	}

	/**
	 * Show the toolbar.
	 */
	public void show() {
		toggle(true);
	}



	/**
	 * super.onSaveInstanceState is not called, so outState gets only what Bridge saves and not the
	 * framework's view or fragment state.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
    public void onSaveInstanceState(Bundle outState) {

        Log.v("DigestDetailsActivity", "onSaveInstanceState not saving..");
        Log.v("DigestDetailsActivity", "all the stateInstance to be saved:" + outState.toString());

        Bridge.saveInstanceState(this, outState);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	switch (item.getItemId()) {
        case android.R.id.home:

            // With more than one back stack entry the top entry is popped; otherwise home acts
            // like the back button, which includes the ad counter.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack();
            } else {
                onBackPressed();
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
    	}
    }
}
