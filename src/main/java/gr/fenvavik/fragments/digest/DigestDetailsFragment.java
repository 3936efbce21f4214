/*
 * Shows one news cluster from the host activity's cluster list as a scrolling detail page with a
 * header, summaries, related articles, image and video pagers, contact links and an optional ad.
 * onCreate picks the cluster by its argument position, onCreateView binds the views and listeners,
 * and onActivityCreated then calls initUi, which fills the texts and starts addMultimedia.
 * addMultimedia posts a delayed task that either shows the loaded images and videos or, when the
 * stats report multimedia that is not loaded, asks RequestManager for the full cluster and shows
 * loading bars until onSuccess or onFailure hides them. onPause cancels requests tagged with the
 * cluster id and removes the pending task, and onResume posts the task again while the loading bar
 * is still visible. Scrolling hides or shows the host's bars, zooms the header on overscroll and
 * logs an analytics event on reaching the bottom.
 */
package gr.fenvavik.fragments.digest;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import co.syvitro.fragments.SyvitroSupportFragment;
import co.syvitro.utils.helper.TypefaceHelper;
import co.syvitro.views.SyvitroTextView;
import co.syvitro.views.VP;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.livefront.bridge.Bridge;
import com.melnykov.fab.ObservableScrollView;
import com.nineoldandroids.view.ViewHelper;

import gr.fenvavik.Palo;
import gr.fenvavik.R;
import gr.fenvavik.activities.DigestDetailsActivity;
import gr.fenvavik.activities.RelatedArticlesActivity;
import gr.fenvavik.adapters.DigestDetailsAdapter;
import gr.fenvavik.adapters.SlideshowAdapter;
import gr.fenvavik.enumerations.RequestType;
import gr.fenvavik.fragments.cluster.AdFragment;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helper.DateHelper;
import gr.fenvavik.helper.LocalizedStatics;
import gr.fenvavik.helper.SharedPreferencesHelper;
import gr.fenvavik.helper.UtilitiesHelper;
import gr.fenvavik.io.RequestManager;
import gr.fenvavik.io.ResponseHandlerInterface;
import gr.fenvavik.manager.ImageProvider;
import gr.fenvavik.models.NewsCluster;
import gr.fenvavik.models.PaloModelOllieSerializable;
import gr.fenvavik.models.db.Cluster;
import gr.fenvavik.models.db.Multimedia;
import gr.fenvavik.models.db.RelatedArticle;
import gr.fenvavik.models.db.Summary;
import gr.fenvavik.new_views.CustomDetailsScrollView;
import gr.fenvavik.new_views.HorizontalImageViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * The fragment is its own listener for three things: page changes of the image pager, clicks on
 * related titles, the "more" button and contact rows, and the responses to the cluster request.
 */
public class DigestDetailsFragment extends SyvitroSupportFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, ResponseHandlerInterface {
	private CircleIndicator circle_indicator;

	/**
	 * Set only in onCreate from the host's clusters at the argument position. Most methods read it
	 * without a null check, and onActivityCreated skips initUi when it is null.
	 */
	private Cluster currentDigestCluster;
	private ImageView headerImageView;
	private SyvitroTextView categoryTextView;
	private SyvitroTextView titleTextView;
	private SyvitroTextView dateUpdatedTextView;
	private SyvitroTextView statsTextView;
	private SyvitroTextView counterTextView;
	private SyvitroTextView imagesPageTextView;
	private SyvitroTextView videosPageTextView;
	private SyvitroTextView imagesSizeTextView;
	private SyvitroTextView videosSizeTextView;
	private Button relatedButton;
	private LinearLayout summariesLayout;
	private LinearLayout relatedArticlesLayout;
	private LinearLayout summaryInfoLayout;
	private LinearLayout imagesLayout;
	private LinearLayout videosLayout;
	private LinearLayout imagesCounterLayout;
	private LinearLayout videosCounterLayout;
	private HorizontalImageViewPager imageViewPager;
	private VP videoPager;
	private RelativeLayout rl_loading_bar;
	private RelativeLayout errorLayout;
	private RelativeLayout loadingVideosLayout;
	private LayoutInflater inflater;
	private CustomDetailsScrollView scrollView;
	/**
	 * Makes the footer analytics event fire once each time the bottom is reached; it is cleared
	 * again when the view leaves the bottom.
	 */
	private boolean reachedEnd;
	/**
	 * Filled by addRelated; a related-title click reads the article at the index stored in that
	 * view's tag.
	 */
	public List<RelatedArticle> relArticlesListArray;
	private LinearLayout contentLayout;
	private ScrollViewScrollDetectorImpl scrollDetector;

	/**
	 * addMultimedia replaces both on each call, so onPause can remove only the most recently
	 * posted task.
	 */
	private Runnable multimediaRunnable;
	private Handler handler;
	/**
	 * Given through setWeakRefToAdapter; the text-size listener takes the adapter from it to
	 * resize text on the other pages.
	 */
	private WeakReference weakRefToAdapter;
	private TextView text_decrease;
	private TextView text_inc;
	private TextView text_reset;
	private TextView text_source;
	private TextView text_phone;
	private TextView text_mail;

	/**
	 * Extra keys read by RelatedArticlesActivity; the "from" value sent here is always "digest".
	 */
	public static final String INTENT_ARG_RELATED_FROM = "related_from";
	public static final String INTENT_ARG_CLUSTER_POS_ARG = "cluster_pos_for_related";
	/**
	 * Summary text size in sp. It is reloaded from shared preferences in initTextControls and
	 * addSummaries, and 15 is also what the reset control stores.
	 */
	int sp_default_Text_Size = 15;
	/**
	 * Copied from the cluster_pos argument in onCreateView and passed to RelatedArticlesActivity
	 * as the cluster position.
	 */
	int cur_cluster_pos = 0;
	DigestDetailsActivity parent_detailAct;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the state Bridge holds for this fragment; it pairs with saveInstanceState here
		// and restoreInstanceState in onCreateView.
		Bridge.clear(this);
	}

	/**
	 * Stores the index under cluster_pos. onCreate uses it to choose the cluster and onCreateView
	 * copies it into cur_cluster_pos.
	 */
	public static DigestDetailsFragment newInstance(int newsPos) {
		DigestDetailsFragment fragment = new DigestDetailsFragment();

		Bundle args = new Bundle();
		args.putInt("cluster_pos", newsPos);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Kept as a field because addSummaries and addRelated inflate rows after onCreateView; the
		// onCreateView parameter of the same name hides it there.
		inflater = (LayoutInflater) getLifecycleActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		parent_detailAct = (DigestDetailsActivity) getLifecycleActivity();
		// When the host has no cluster list it is finished and currentDigestCluster stays null,
		// which onActivityCreated checks.
		if (parent_detailAct == null) {
			getLifecycleActivity().finish();
		} else if (parent_detailAct != null && parent_detailAct.clusters == null) {
			getLifecycleActivity().finish();
		} else {
			if (getArguments() == null)
				getLifecycleActivity().finish();

			// The position has to lie inside the host's clusters list, since List.get throws for
			// an index outside it.
			int pos = getArguments().getInt("cluster_pos");
			this.currentDigestCluster = parent_detailAct.clusters.get(pos);
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		Bridge.saveInstanceState(this, outState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		if (currentDigestCluster != null) {
			// Cancels any request tagged with this cluster's id, such as the full-cluster fetch
			// that the multimedia task may have started.
			RequestManager.getInstance(getLifecycleActivity()).cancelRequestWithTag(this.currentDigestCluster.getCluster_id());
		}
		try {
			// handler and multimediaRunnable are only assigned in addMultimedia. Before that this
			// call throws, and the catch absorbs it.
			handler.removeCallbacks(multimediaRunnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("DigestDetailsFragment", "onActivityCreated called from pos->" + cur_cluster_pos);

		// initUi needs the views from onCreateView and currentDigestCluster from onCreate, so it
		// runs only after both, and not at all when onCreate found no cluster and finished the host.
		if (currentDigestCluster != null)
			initUi();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The catch covers a host that is not a DigestDetailsActivity; the page still resumes.
		try {
			((DigestDetailsActivity) getLifecycleActivity()).show();
		} catch (Exception e) {

		}
		// The loading bars still show when onPause cancelled the cluster fetch, so it is made again.
		if (rl_loading_bar.getVisibility() == View.VISIBLE)
			addMultimedia();
	}

	private void addMultimedia() {
		// A new Handler bound to the calling thread's looper; lifecycle callbacks run on the main
		// thread, so the task runs there too.
		handler = new Handler();
		multimediaRunnable = new Runnable() {

			@Override
			public void run() {
				Log.d("DigestDetailsFragment", "addMultimedia runnable for position:" + DigestDetailsFragment.this.cur_cluster_pos);
				int multimediaCount = 0;
				try {
					// A missing or non-numeric stats value leaves multimediaCount at 0, so no network
					// fetch is made.
					multimediaCount = Integer.parseInt(currentDigestCluster.getStats().getMultimedia());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Multimedia not loaded yet although the stats report some: fetch the full cluster
				if (currentDigestCluster.getMultimedia().size() == 0 && multimediaCount > 0) {
					Log.d("DigestDetailsFragment", "addMultimedia GetCluster from Network for position:" + DigestDetailsFragment.this.cur_cluster_pos);
					WeakReference detailReference = new WeakReference(DigestDetailsFragment.this);
					RequestManager.getInstance(getLifecycleActivity()).getCluster(getLifecycleActivity(), detailReference, currentDigestCluster);
					rl_loading_bar.setVisibility(View.VISIBLE);
					loadingVideosLayout.setVisibility(View.VISIBLE);
				} else {
					// Reached when the multimedia is already loaded or the stats report none; each
					// empty list hides its own section.
					if (currentDigestCluster.getImages().size() > 0) {
						try {
							// The image list is cast to ArrayList for the adapter. Any exception
							// in this block is swallowed and the section keeps its layout state.
							SlideshowAdapter adapter = new SlideshowAdapter(getChildFragmentManager(), (ArrayList<Multimedia>) currentDigestCluster.getImages());
							imageViewPager.setAdapter(adapter);

							imagesPageTextView.setText("1");
							imagesSizeTextView.setText(Integer.toString(currentDigestCluster.getImages().size()));

							imagesLayout.setVisibility(View.VISIBLE);
							imageViewPager.setScrollViewParent(scrollView);
							Log.d("DigestDetailsFragment", "setting ImageViewPager at CircleIndicator for pos->" + DigestDetailsFragment.this.cur_cluster_pos);
							circle_indicator.setViewPager(imageViewPager);
							// The dots are hidden for a single image and shown for two or more,
							// e.g. 1 image gives GONE and 4 images give VISIBLE.
							if (currentDigestCluster.getImages().size() == 1)
								circle_indicator.setVisibility(View.GONE);
							else if (currentDigestCluster.getImages().size() > 1)
								circle_indicator.setVisibility(View.VISIBLE);
						} catch (Exception e) {
						}
					} else {
						imagesLayout.setVisibility(View.GONE);
					}

					if (currentDigestCluster.getVideos().size() > 0) {
						try {
							SlideshowAdapter adapter = new SlideshowAdapter(getChildFragmentManager(), (ArrayList<Multimedia>) currentDigestCluster.getVideos());
							videoPager.setAdapter(adapter);

							videosPageTextView.setText("1");
							videosSizeTextView.setText(Integer.toString(currentDigestCluster.getVideos().size()));

							videosLayout.setVisibility(View.VISIBLE);
							videosCounterLayout.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						videosLayout.setVisibility(View.GONE);
					}
					// The loading bars are hidden only on this branch, so onResume posts the task
					// again only while a fetch is still pending.
					rl_loading_bar.setVisibility(View.GONE);
					loadingVideosLayout.setVisibility(View.GONE);
				}

				// One-shot listener that removes itself on the first layout pass and only logs.
				// removeOnGlobalLayoutListener exists from API 16; older versions use the
				// deprecated name.
				imageViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							imageViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							imageViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
						Log.d("DigestDetailsFragment", "setting ImageViewPager at CircleIndicator after layout rendered for pos->" + cur_cluster_pos);
					}
				});

				// The ad is set up from this task, so it follows the same 500 ms delay as the
				// media.
				if (LocalizedStatics.Ads_ENABLED) {
					initAd();
				}
			}
		};

		// Runs the block 500 ms later. If onPause comes first, the task is removed and only
		// onResume can post it again.
		handler.postDelayed(multimediaRunnable, 500L);
	}

	/**
	 * Reuses an AdFragment already held by the child manager under its class-name tag, otherwise
	 * creates one for the category slug. It then places the fragment in ad_container; failures are
	 * printed and the page has no ad.
	 */
	private void initAd() {
		try {
			String tag = AdFragment.class.getSimpleName();
			FragmentManager manager = getChildFragmentManager();
			Fragment fragment = manager.findFragmentByTag(tag);
			if (fragment == null) {
				fragment = AdFragment.newInstance(currentDigestCluster.getCategorySlug());
			}
			manager.beginTransaction().replace(R.id.ad_container, fragment, tag).commit();
		} catch (Exception e) {
			System.out.print(e);
		}
	}

	@SuppressLint("NewApi")
	private void initUi() {
		android.util.Log.d("DigestDetailsFragment", "initUi again");
		if (!UtilitiesHelper.isEmpty(currentDigestCluster.getCategory()))
			categoryTextView.setText(" / " + currentDigestCluster.getCategory());
		titleTextView.setText(currentDigestCluster.getTitle());
		dateUpdatedTextView.setText(DateHelper.formatClusterDateTime(currentDigestCluster.getTimestamp(), ", "));
		statsTextView.setText(currentDigestCluster.getStatsString(getLifecycleActivity()));

		initTextControls();

		addSummaries();
		addRelated();
		addMultimedia();

		ImageProvider.initPicassoView(getLifecycleActivity(), headerImageView, currentDigestCluster.getImage(), currentDigestCluster.getCategorySlug());
		try {
			// Zero-padded to two digits, e.g. 7 becomes "07" and 12 stays "12". A format failure
			// leaves the counter text as laid out.
			String order = String.format("%02d", currentDigestCluster.getOrder());
			counterTextView.setText(order);
		} catch (Exception e) {
		}

		text_source.setText(getSourceText());
		text_phone.setText(getPhoneText());
		text_mail.setText(getEmailText());

	}

	private void initTextControls() {
		// The preference is stored as a string and parsed here; the listener below changes this
		// field and writes it back.
		sp_default_Text_Size = Integer.valueOf(SharedPreferencesHelper.getdefaultTextSize(getLifecycleActivity()));
		// Increase, decrease or reset the stored summary text size, then redraw the texts
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setWeakRefToAdapter must have been called and the adapter must still be
				// reachable, because refreshOtherTextSizes is called on it below without a check.
				DigestDetailsAdapter adapter = (DigestDetailsAdapter) weakRefToAdapter.get();
				switch (v.getId()) {
				case R.id.tv_increase:
					// Increase acts only from 24 or less, so the largest size is 25; decrease acts
					// only from 11 or more, so the smallest is 10. E.g. 24 becomes 25, and further
					// taps keep 25.
					if (sp_default_Text_Size <= 24) {
						sp_default_Text_Size++;

					}
					SharedPreferencesHelper.setdefaultTextSize(getLifecycleActivity(), String.valueOf(sp_default_Text_Size));
					break;
				case R.id.tv_decr:
					if (sp_default_Text_Size >= 11) {
						sp_default_Text_Size--;

					}
					SharedPreferencesHelper.setdefaultTextSize(getLifecycleActivity(), String.valueOf(sp_default_Text_Size));
					break;

				case R.id.tv_reset:

					sp_default_Text_Size = 15;

					SharedPreferencesHelper.setdefaultTextSize(getLifecycleActivity(), String.valueOf(sp_default_Text_Size));
					break;

				default:
					break;
				}

				// addSummaries rereads the saved size and rebuilds the rows; the adapter then
				// updates the texts outside this list.
				addSummaries();
				adapter.refreshOtherTextSizes();

			}
		};

		text_inc.setOnClickListener(listener);
		text_reset.setOnClickListener(listener);
		text_decrease.setOnClickListener(listener);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		android.util.Log.i("DigestDetailsFragment", "onCreateView");
		// Inflated with a null parent, so the root's layout params from the XML are not applied
		// against the container.
		View v = inflater.inflate(R.layout.fragment_details, null);
		// Bridge state is restored before any view is bound.
		Bridge.restoreInstanceState(this, savedInstanceState);
		errorLayout = v.findViewById(R.id.rellay_error);
		counterTextView = v.findViewById(R.id.txtv_counter);
		rl_loading_bar = v.findViewById(R.id.rl_details_loading_bar);
		loadingVideosLayout = v.findViewById(R.id.rellay_videos_loading);
		imagesLayout = v.findViewById(R.id.linlay_multimedia);
		videosLayout = v.findViewById(R.id.linlay_videos);
		imagesCounterLayout = v.findViewById(R.id.linlay_multimedia_counter);
		videosCounterLayout = v.findViewById(R.id.linlay_videos_counter);
		scrollView = v.findViewById(R.id.scrollview_details);
		imageViewPager = v.findViewById(R.id.pager_multimedia);
		circle_indicator = v.findViewById(R.id.indicator);
		videoPager = v.findViewById(R.id.pager_videos);
		imagesPageTextView = v.findViewById(R.id.txtv_multimedia_page);
		videosPageTextView = v.findViewById(R.id.txtv_videos_page);
		imagesSizeTextView = v.findViewById(R.id.txtv_multimedia_size);
		videosSizeTextView = v.findViewById(R.id.txtv_videos_size);
		relatedButton = v.findViewById(R.id.btn_related_more);
		contentLayout = v.findViewById(R.id.linlay_content);
		summariesLayout = v.findViewById(R.id.linlay_summaries);
		relatedArticlesLayout = v.findViewById(R.id.linlay_related);
		headerImageView = v.findViewById(R.id.iv_header_details_image);
		// The detector reads the host's display metrics in its field initializers, so it can only
		// be created while the fragment is attached.
		scrollDetector = new ScrollViewScrollDetectorImpl();
		scrollView.setOnScrollChangedListener(scrollDetector);

		if (getArguments() != null) {
			cur_cluster_pos = getArguments().getInt("cluster_pos");
		}

		categoryTextView = v.findViewById(R.id.txtv_item_category);
		titleTextView = v.findViewById(R.id.txtv_item_title);
		dateUpdatedTextView = v.findViewById(R.id.txtv_item_date_updated);
		statsTextView = v.findViewById(R.id.txtv_item_stats);
		summaryInfoLayout = v.findViewById(R.id.linlay_summaty_info);
		// The image pager reports to this fragment's onPageSelected; the video pager gets its own
		// listener below.
		imageViewPager.addOnPageChangeListener(this);
		text_decrease = v.findViewById(R.id.tv_decr);
		text_reset = v.findViewById(R.id.tv_reset);
		text_inc = v.findViewById(R.id.tv_increase);
		videoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The counter is one-based, e.g. position 0 shows "1", and the swipe is logged as
				// a video event.
				videosPageTextView.setText(Integer.toString(position + 1));

				logMultimediaEvent(position, 1);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
		});

		text_source = v.findViewById(R.id.tvSource);
		text_mail = v.findViewById(R.id.tvMail);
		text_phone = v.findViewById(R.id.tvPhone);

		// Each of these clicks goes to onClick, which dispatches by view id.
		relatedButton.setOnClickListener(this);
		text_source.setOnClickListener(this);
		text_mail.setOnClickListener(this);
		text_phone.setOnClickListener(this);
		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Required by ViewPager.OnPageChangeListener; scroll state is not used.
	 */
	public void onPageScrollStateChanged(int state) {

	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Image pager only: shows the one-based page, e.g. position 2 shows "3", and logs the image's
	 * type.
	 */
	public void onPageSelected(int position) {
		imagesPageTextView.setText(Integer.toString(position + 1));

		logMultimediaEvent(position, 0);
	}

	// type 0 = images pager, type 1 = videos pager
	private void logMultimediaEvent(int position, int type) {
		// Sends the category, cluster id and the item's type. Any exception, such as a position
		// outside the list, is swallowed and no event is sent.
		try {
			HashMap<Integer, String> dimension = new HashMap();
			dimension.put(AnalyticsHelper.ExtraValue.CATEGORY, currentDigestCluster.getCategory());
			dimension.put(AnalyticsHelper.ExtraValue.CLUSTER_ID, currentDigestCluster.getCluster_id());
			if (type == 0) {
				dimension.put(AnalyticsHelper.ExtraValue.TYPE, currentDigestCluster.getImages().get(position).getType());
			} else if (type == 1) {
				dimension.put(AnalyticsHelper.ExtraValue.TYPE, currentDigestCluster.getVideos().get(position).getType());
			}
			AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "CLUSTER DETAILS", "MULTIMEDIA_SCROLLING", null, dimension);
		} catch (Exception e) {

		}
	}

	/**
	 * Inner class, so it reads the fragment's views and host directly; its fields are set when
	 * onCreateView constructs it.
	 */
	private class ScrollViewScrollDetectorImpl implements ObservableScrollView.OnScrollChangedListener {

		final DisplayMetrics metrics = getLifecycleActivity().getResources().getDisplayMetrics();
		final float density = metrics.density;

		public void onScrollChanged(ScrollView view, int l, int t, int oldl, int oldt) {
			// A move counts only when it is larger than fab_scroll_threshold pixels; smaller moves
			// leave the host's bars as they are.
			boolean isSignificantDelta = Math.abs(t - oldt) > getResources().getDimensionPixelOffset(R.dimen.fab_scroll_threshold);

			// Applies only for offsets from 0 up to just under twice the max scroll amount, since
			// t * 0.5 < max means t < 2 * max; e.g. max 800 allows t below 1600. Scrolling down
			// calls toggle(false) and scrolling up calls show().
			if (t >= 0 && t * 0.5 < scrollView.getMaxScrollAmount()) {
				if (isSignificantDelta) {
					if (t > oldt) {
						((DigestDetailsActivity) getLifecycleActivity()).toggle(false);
					} else {
						((DigestDetailsActivity) getLifecycleActivity()).show();
					}
				}
			}
			float scaleX = ViewHelper.getScaleX(headerImageView);
			float scaleY = ViewHelper.getScaleY(headerImageView);

			// Overscroll at the top zooms the header image; normal scrolling moves the header texts along
			if (t < 0) {
				ViewHelper.setTranslationY(dateUpdatedTextView, 0);
				ViewHelper.setTranslationY(counterTextView, 0);
				ViewHelper.setTranslationY(categoryTextView, 0);

				// Pulling further past the top grows the header by 0.01 per event; easing back
				// shrinks it by 0.01, but only while the scale is above 1.0. E.g. two pulls give
				// 1.00, 1.01, 1.02.
				if (oldt > t) {
					ViewHelper.setScaleX(headerImageView, scaleX + 0.01f);
					ViewHelper.setScaleY(headerImageView, scaleY + 0.01f);
				} else if (oldt < t && t < 0 && scaleX > 1.0f) {
					ViewHelper.setScaleX(headerImageView, scaleX - 0.01f);
					ViewHelper.setScaleY(headerImageView, scaleY - 0.01f);
				}

			} else if (oldt > 0) {
				ViewHelper.setTranslationY(dateUpdatedTextView, t);
				ViewHelper.setTranslationY(counterTextView, t);
				ViewHelper.setTranslationY(categoryTextView, t);
			}

			try {
				// At the bottom when the child's bottom equals the visible height plus the scroll
				// offset, e.g. bottom 2400, height 1600 and scrollY 800 give 0.
				boolean atBottom = scrollView.getChildAt(0).getBottom() - (scrollView.getHeight() + scrollView.getScrollY()) == 0;
				if (atBottom && !reachedEnd) {
					reachedEnd = true;
					HashMap<Integer, String> dimensions = new HashMap<>();
					dimensions.put(AnalyticsHelper.ExtraValue.CLUSTER_ID, currentDigestCluster.getCluster_id());
					dimensions.put(AnalyticsHelper.ExtraValue.CATEGORY, currentDigestCluster.getCategorySlug());
					AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "CLUSTER DETAILS", "CLUSTER_FOOTER", null, dimensions);
				} else if (!atBottom) {
					reachedEnd = false;
				}
			} catch (Exception e) {

			}
		}

	}

	@Override
	public void onSuccess(RequestType type, PaloModelOllieSerializable object) {
		rl_loading_bar.setVisibility(View.GONE);
		loadingVideosLayout.setVisibility(View.GONE);
		// The response is cast to NewsCluster for its image and video lists.
		NewsCluster cluster = (NewsCluster) object;

		List imagesArray = cluster.getImages();
		if (imagesArray != null && imagesArray.size() > 0) {
			try {
				SlideshowAdapter adapter = new SlideshowAdapter(getChildFragmentManager(), (ArrayList<Multimedia>) currentDigestCluster.getImages());
				imageViewPager.setAdapter(adapter);

				imagesPageTextView.setText("1");
				imagesSizeTextView.setText(Integer.toString(currentDigestCluster.getImages().size()));

				imagesLayout.setVisibility(View.VISIBLE);
				imageViewPager.setScrollViewParent(scrollView);

				Log.d("DigestDetailsFragment", "setting ImageViewPager at CircleIndicator after network loaded for pos->" + cur_cluster_pos);
				circle_indicator.setViewPager(imageViewPager);
			} catch (Exception e) {
			}
		} else {
			imagesLayout.setVisibility(View.GONE);
			imagesCounterLayout.setVisibility(View.GONE);
		}

		List videosArray = cluster.getVideos();
		if (videosArray != null && videosArray.size() > 0) {
			try {
				SlideshowAdapter adapter = new SlideshowAdapter(getChildFragmentManager(), (ArrayList<Multimedia>) currentDigestCluster.getVideos());
				videoPager.setAdapter(adapter);

				videosPageTextView.setText("1");
				videosSizeTextView.setText(Integer.toString(currentDigestCluster.getVideos().size()));

				videosLayout.setVisibility(View.VISIBLE);
				videosCounterLayout.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
		} else {
			videosLayout.setVisibility(View.GONE);
			videosCounterLayout.setVisibility(View.GONE);
		}

		rl_loading_bar.setVisibility(View.GONE);
		loadingVideosLayout.setVisibility(View.GONE);
	}

	@Override
	public void onFailure(RequestType type, VolleyError error) {
		rl_loading_bar.setVisibility(View.GONE);
		loadingVideosLayout.setVisibility(View.GONE);
		imagesLayout.setVisibility(View.GONE);
		videosLayout.setVisibility(View.GONE);
		imagesCounterLayout.setVisibility(View.GONE);
		videosCounterLayout.setVisibility(View.GONE);
	}

	/**
	 * Must be called before a text-size tap, since the click listener uses the reference without a
	 * null check.
	 */
	public void setWeakRefToAdapter(WeakReference adapterReference) {
		this.weakRefToAdapter = adapterReference;

	}

	/**
	 * Rebuilds the list, one item_summary row per summary at the stored size. A separator shows on
	 * every row but the last, e.g. 3 summaries give separators on rows 0 and 1. With no summaries,
	 * the section and its info row are hidden, and this method never makes them visible again.
	 */
	public void addSummaries() {
		summariesLayout.removeAllViews();
		sp_default_Text_Size = Integer.valueOf(SharedPreferencesHelper.getdefaultTextSize(getLifecycleActivity()));
		List<Summary> summariesArray = currentDigestCluster.getSummaries();
		if (summariesArray != null && summariesArray.size() > 0) {

			for (int i = 0; i < summariesArray.size(); i++) {
				Summary summary = summariesArray.get(i);
				View itemView = inflater.inflate(R.layout.item_summary, null);
				SyvitroTextView textView = itemView.findViewById(R.id.txtv_text);
				textView.setText(summary.getTitle());
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp_default_Text_Size);
				if (i < summariesArray.size() - 1) {
					View separatorView = itemView.findViewById(R.id.view_separator);
					separatorView.setVisibility(View.VISIBLE);
				}
				summariesLayout.addView(itemView);
			}

		} else {
			summariesLayout.setVisibility(View.GONE);
			summaryInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * With no stats, all related articles are listed and the "more" button is hidden. If the
	 * article count is unparsable or 3 or fewer, all are listed with no button. Above 3, the first
	 * three rows show plus a button with the total, e.g. a count of 7 gives three rows and a
	 * button for 7. Stats without an article count keep 3 rows and leave the button's visibility
	 * unchanged.
	 */
	private void addRelated() {
		relatedArticlesLayout.removeAllViews();

		relArticlesListArray = currentDigestCluster.getRelated_articles();
		if (relArticlesListArray != null && relArticlesListArray.size() > 0) {
			// At most three related articles are listed when the cluster has more
			int loopSize = 3;
			if (currentDigestCluster.getStats() == null) {
				loopSize = relArticlesListArray.size();
				relatedButton.setVisibility(View.GONE);
			} else if (currentDigestCluster.getStats() != null && currentDigestCluster.getStats().getArticles() != null) {
				try {
					int total = Integer.parseInt(currentDigestCluster.getStats().getArticles());
					if (total > 3) {
						loopSize = 3;
						relatedButton.setVisibility(View.VISIBLE);
						relatedButton.setTypeface(TypefaceHelper.get(getLifecycleActivity(), "fonts/Roboto-Medium.ttf"));
						relatedButton.setText(getString(R.string.related_articles_more, total));
					} else {
						loopSize = relArticlesListArray.size();
						relatedButton.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					loopSize = relArticlesListArray.size();
					relatedButton.setVisibility(View.GONE);
				}
			}

			// The second bound covers a list shorter than loopSize, e.g. loopSize 3 with two
			// articles gives two rows.
			for (int i = 0; i < loopSize && i < relArticlesListArray.size(); i++) {
				RelatedArticle relArticle = relArticlesListArray.get(i);
				View itemView = inflater.inflate(R.layout.item_related, null);
				SyvitroTextView relatedTitleTextView = itemView.findViewById(R.id.txtv_related_title);
				SyvitroTextView relatedInfoTextView = itemView.findViewById(R.id.txtv_related_info);
				// The boxed index is read back in onClick to find the article in
				// relArticlesListArray.
				relatedTitleTextView.setTag(i);

				if (!UtilitiesHelper.isEmpty(relArticle.getTitle()))
					relatedTitleTextView.setText(relArticle.getTitle());
				// The info line is set only when there is a source; it joins the source and the
				// formatted date with " - ".
				if (!UtilitiesHelper.isEmpty(relArticle.getSource()))
					relatedInfoTextView.setText(relArticle.getSource() + " - " + DateHelper.formatClusterDateTime(relArticle.getTimestamp(), " | "));

				relatedArticlesLayout.addView(itemView);

				relatedTitleTextView.setOnClickListener(this);
			}

		} else {
			relatedButton.setVisibility(View.GONE);
			relatedArticlesLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_related_more:
			// Clears the pressed look before the interstitial step runs.
			v.setPressed(false);
			((DigestDetailsActivity) getLifecycleActivity()).showInterstitial(new Runnable() {

				@Override
				public void run() {
					((DigestDetailsActivity) getLifecycleActivity()).show();
					// The "more" path sends the position as INTENT_ARG_NEWS_POS. A title click
					// sends it under INTENT_ARG_CLUSTER_POS_ARG, together with
					// RELATED_ARTICLE_INDEX.
					Intent intent = new Intent(getLifecycleActivity(), RelatedArticlesActivity.class);
					intent.putExtra("INTENT_ARG_NEWS_POS", cur_cluster_pos);
					intent.putExtra(INTENT_ARG_RELATED_FROM, "digest");
					getLifecycleActivity().startActivity(intent);
				}
			});
			HashMap<Integer, String> dimensions = new HashMap<>();
			dimensions.put(AnalyticsHelper.ExtraValue.CATEGORY, currentDigestCluster.getCategory());
			dimensions.put(AnalyticsHelper.ExtraValue.CLUSTER_ID, currentDigestCluster.getCluster_id());
			// Logged through the static helper below, which sends the cluster id as custom
			// dimension 1.
			logEventWithExtra(getLifecycleActivity(), "CLUSTER DETAILS", "VIEW_ARTICLES", null, currentDigestCluster.getCluster_id());
			break;
		case R.id.txtv_related_title:
			try {
				// The tag is the boxed index from addRelated. A missing tag or an index outside
				// the list ends in the catch, and no navigation follows.
				final int position = (int) v.getTag();
				final RelatedArticle article = relArticlesListArray.get(position);
				if (article != null) {
					((DigestDetailsActivity) getLifecycleActivity()).showInterstitial(new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent(getLifecycleActivity(), RelatedArticlesActivity.class);
							intent.putExtra(INTENT_ARG_CLUSTER_POS_ARG, cur_cluster_pos);
							intent.putExtra("RELATED_ARTICLE_INDEX", position);
							intent.putExtra(INTENT_ARG_RELATED_FROM, "digest");
							getLifecycleActivity().startActivity(intent);
						}
					});
					HashMap<Integer, String> dimensions2 = new HashMap<>();
					dimensions2.put(AnalyticsHelper.ExtraValue.CATEGORY, currentDigestCluster.getCategory());
					dimensions2.put(AnalyticsHelper.ExtraValue.CLUSTER_ID, currentDigestCluster.getCluster_id());
					dimensions2.put(AnalyticsHelper.ExtraValue.RELATED_ARTICLE_ID, article.getArticle_id());
					dimensions2.put(AnalyticsHelper.ExtraValue.RELATED_ARTICLE_TITLE, article.getTitle());
					AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "CLUSTER DETAILS", "TEXT_CLICK", null, dimensions2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.tvSource:
			openWebPage(getString(R.string.source_web_site_url));
			break;
		case R.id.tvMail:
			openEmailClient(getString(R.string.contact_email));
			break;
		case R.id.tvPhone:
			openDialer(getString(R.string.contact_phone));
			break;
		default:
			break;
		}
	}

	/**
	 * ACTION_DIAL puts the number in the dialer without placing the call; any failure to start it
	 * is ignored.
	 */
	public void openDialer(String number) {
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + number));
			getLifecycleActivity().startActivity(intent);
		} catch (Exception e) {

		}
	}

	private void openEmailClient(String email) {

		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:")); // only email apps should handle
												// this
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		// With no email app present, the tap does nothing.
		try {
			getLifecycleActivity().startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}

	}

	/**
	 * The browser intent starts only when some activity resolves it, so a device with no handler
	 * ignores the tap.
	 */
	public void openWebPage(String url) {
		Uri webpage = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
		if (intent.resolveActivity(getLifecycleActivity().getPackageManager()) != null) {
			startActivity(intent);
		}
	}

	/**
	 * Casts the activity's application to Palo and sends one event hit through its tracker with
	 * clusterUID in custom dimension 1; the label may be null.
	 */
	public static void logEventWithExtra(Activity activity, String category, String action, String label, String clusterUID) {

		((Palo) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setCustomDimension(1, clusterUID).setAction(action).setLabel(label).build());
	}

	/**
	 * Joins the localized label and the site name with a single space.
	 */
	private String getSourceText() {
		String sourceLabel = getString(R.string.source);
		String source = getString(R.string.source_web_site);
		return String.format("%s %s", sourceLabel, source);
	}

	/**
	 * Joins the localized label and the contact number with a single space.
	 */
	private String getPhoneText() {
		String phoneLabel = getString(R.string.phone);
		String phone = getString(R.string.contact_phone);
		return String.format("%s %s", phoneLabel, phone);
	}

	/**
	 * Joins the localized label and the contact address with a single space.
	 */
	private String getEmailText() {
		String emailLabel = getString(R.string.email);
		String email = getString(R.string.contact_email);
		return String.format("%s %s", emailLabel, email);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Removes the items already in the menu, so only the share item from menu_share remains.
		menu.clear();
		inflater.inflate(R.menu.menu_share, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Shares the cluster's title and URL, then logs a SHARE event with its category and id.
		if (id == R.id.menu_item_share) {
			UtilitiesHelper.shareUrl(getLifecycleActivity(), currentDigestCluster.getTitle(), currentDigestCluster.getUrl());
			HashMap<Integer, String> dimension = new HashMap();
			dimension.put(AnalyticsHelper.ExtraValue.CATEGORY, currentDigestCluster.getCategory());
			dimension.put(AnalyticsHelper.ExtraValue.CLUSTER_ID, currentDigestCluster.getCluster_id());
			AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "CLUSTER DETAILS", "SHARE", null, dimension);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
