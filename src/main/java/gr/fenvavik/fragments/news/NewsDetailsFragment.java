/*
 * Shows the detail screen for one news cluster: onCreate looks up the cluster model by position in
 * the hosting NewsDetailsActivity's list, onCreateView binds the views, and onActivityCreated
 * starts a multimedia request and fills the header, summaries and related-article rows. The
 * request answers through onSuccess or onFailure, which fill or hide the image and video pagers.
 * onPause cancels requests tagged with the cluster id and removes any pending ad runnable. The
 * summary text size is shared between the sp_default_Text_Size field and shared preferences; the
 * three text-size buttons write the preference, rebuild the summaries and ask the adapter held in
 * weakRefToAdapter to refresh its other text. A scroll listener hides or shows the activity's
 * bars, zooms the header image while the scroll offset is negative and logs a footer event on
 * reaching the bottom.
 */
package gr.fenvavik.fragments.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import co.syvitro.fragments.SyvitroSupportFragment;
import co.syvitro.utils.helper.TypefaceHelper;
import co.syvitro.views.SyvitroTextView;
import co.syvitro.views.VP;

import com.android.volley.VolleyError;
import com.melnykov.fab.ObservableScrollView;
import com.nineoldandroids.view.ViewHelper;

import gr.fenvavik.R;
import gr.fenvavik.activities.NewsDetailsActivity;
import gr.fenvavik.activities.RelatedArticlesActivity;
import gr.fenvavik.adapters.NewsDetailsAdapter;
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
import gr.fenvavik.models.db.Multimedia;
import gr.fenvavik.models.db.RelatedArticle;
import gr.fenvavik.models.db.Summary;
import gr.fenvavik.new_views.CustomDetailsScrollView;
import gr.fenvavik.new_views.HorizontalImageViewPager;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * Class responsible for displaying the News Details (summaries, images, videos, related articles of the whole cluster).
 * This is a {@link Fragment}, and it is used in a {@link gr.fenvavik.activities.NewsDetailsActivity} to populate the selected {@link NewsCluster}.
 *
 * @see NewsCluster
 */

public class NewsDetailsFragment extends SyvitroSupportFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, ResponseHandlerInterface {

    /**
     * Key for the cluster position in the arguments bundle; onClick also uses it as an Intent
     * extra when opening RelatedArticlesActivity from the "more" button.
     */
    public static final String INTENT_ARG_NEWS_POS = "INTENT_ARG_NEWS_POS";
    /**
     * Related articles after sorting in addRelated; each title row stores its index into this list
     * as a view tag, and onClick uses that tag to find the article.
     */
    public List<RelatedArticle> relatedArticles;
    /**
     * Expected to hold a NewsDetailsAdapter, set through setWeakRefToAdapter. The text-size click
     * listener dereferences it and calls refreshOtherTextSizes, so it must be set before a
     * text-size button is tapped.
     */
    private WeakReference weakRefToAdapter;
    /**
     * Summary text size in sp; reloaded from shared preferences in initTextControls and
     * addSummaries. Starting from 15, the buttons keep it between 10 and 23: decrease applies only
     * at 11 or more (11 becomes 10, 10 stays 10) and increase only at 22 or less (22 becomes 23,
     * 23 stays 23).
     */
    int sp_default_Text_Size = 15;
    /**
     * Position of the cluster in the activity's list, or -1 when the argument is missing; shown
     * one-based in the counter and passed to RelatedArticlesActivity.
     */
    int clusterPosition = 0;
    /**
     * Inflater taken from the activity in onCreate; addSummaries and addRelated use it to build
     * rows.
     */
    private LayoutInflater inflater;
    private ImageView headerImageView;
    /* Fields */
    private NewsCluster clusterModel;

    /* Layouts */
    private ScrollViewScrollDetectorImpl scrollDetector;
    /**
     * Its scroll callbacks go to scrollDetector, which drives bar toggling, header zoom and the
     * footer event.
     */
    private CustomDetailsScrollView scrollView;
    private LinearLayout videosCounterLayout;
    private LinearLayout contentLayout;
    private LinearLayout imagesCounterLayout;
    private LinearLayout summariesLayout;
    private LinearLayout summaryInfoLayout;
    private LinearLayout relatedArticlesLayout;
    /**
     * Whole image section; hidden when the cluster reports no multimedia, when the response has no
     * images, or when the request fails.
     */
    private LinearLayout ll_imagesLayout;
    /**
     * Whole video section; hidden under the same conditions as the image section, but for videos.
     */
    private LinearLayout ll_videosLayout;
    /* Controls */
    private VP videoPager;
    private HorizontalImageViewPager imageViewPager;
    /**
     * Buttons for decreasing, resetting and increasing the summary text size; all three share one
     * listener built in initTextControls.
     */
    private TextView text_decrease, text_reset, text_inc;
    private SyvitroTextView counterTextView;
    private SyvitroTextView titleTextView;
    private SyvitroTextView statsTextView;
    private SyvitroTextView dateUpdatedTextView;
    private SyvitroTextView categoryTextView;
    private SyvitroTextView imagesPageTextView;
    private SyvitroTextView imagesSizeTextView;
    private SyvitroTextView videosPageTextView;
    private SyvitroTextView videosSizeTextView;
    /**
     * Loading indicator for images; shown while the multimedia request is pending and hidden in
     * both callbacks.
     */
    private RelativeLayout loadingImagesLayout;
    private RelativeLayout loadingVideosLayout;

    /**
     * "More related articles" button; addRelated shows it only when the stats report more than
     * three articles.
     */
    private Button relatedButton;
    /**
     * Builds and commits the ad fragment; posted with a delay by initAd and removed in onPause.
     */
    private Runnable adRunnable;
    /**
     * Created only in initAd, so it stays null when ads are disabled.
     */
    private Handler handler;
    /**
     * Dot indicator bound to the image pager; hidden when there is exactly one image.
     */
    private CircleIndicator mCircleIndicator;

    /**
     * Set when the footer event is logged at the bottom of the scroll view; any scroll callback
     * that does not log clears it again.
     */
    private boolean reachedEnd;

    /**
     * Creates a new instance of this Fragment for the {@link NewsCluster} at the given position
     * in the complete clusters list.
     *
     * @param position The position of the clicked {@link NewsCluster}.
     * @return A new instance of the {@link NewsDetailsFragment}.
     */
    public static NewsDetailsFragment newInstance(int position) {
        NewsDetailsFragment fragment = new NewsDetailsFragment();

        // The position is the only argument; onCreate reads it back to look up the cluster model.
        Bundle args = new Bundle();
        args.putInt(INTENT_ARG_NEWS_POS, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu is called and the share item appears.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            // -1 means no position was passed, in which case no model is looked up.
            int clusterPos = getArguments().getInt(INTENT_ARG_NEWS_POS, -1);
            if (clusterPos != -1) {
                // If the activity instance is null, clusterModel stays null and onActivityCreated
                // finishes the activity.
                NewsDetailsActivity mActivity = NewsDetailsActivity.getInstance();
                //Get News Cluster Model
                if (mActivity != null) {
                    clusterModel = mActivity.news_Clusters.get(getArguments().getInt(INTENT_ARG_NEWS_POS, -1));
                }
            }
        }
        // Stored separately from the model so the counter and the related-article intents can use
        // it; -1 when the argument is missing.
        clusterPosition = getArguments().getInt(INTENT_ARG_NEWS_POS, -1);
        // Kept for the row inflation in addSummaries and addRelated, which run outside
        // onCreateView.
        inflater = (LayoutInflater) getLifecycleActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        // Stops the multimedia request for this cluster so its callbacks don't reach a paused
        // fragment; requests are matched by the cluster id tag.
        if (clusterModel != null) {
            RequestManager.getInstance(getLifecycleActivity()).cancelRequestWithTag(clusterModel.getCluster_id());
        }
        // handler exists only after initAd ran; when ads are off it is null and the empty catch
        // swallows the resulting exception.
        try {
            handler.removeCallbacks(adRunnable);
        } catch (Exception ex) {
        }
        super.onPause();
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Stays 0 when the model or its stats are null or the stats string is not a number, and 0
        // skips the request and hides both media sections.
        int multimediaCount = 0;

        try {
            multimediaCount = Integer.parseInt(clusterModel.getStats().getMultimedia());
        } catch (Exception ex) {

        }

        if (multimediaCount > 0) {
            // Passes this fragment through a WeakReference as the response handler, so results
            // arrive in onSuccess or onFailure; both loading indicators stay visible until then.
            RequestManager.getInstance(getLifecycleActivity()).getCluster(getLifecycleActivity(), new WeakReference<ResponseHandlerInterface>(this), clusterModel);
            loadingImagesLayout.setVisibility(View.VISIBLE);
            loadingVideosLayout.setVisibility(View.VISIBLE);
        } else {
            ll_imagesLayout.setVisibility(View.GONE);
            ll_videosLayout.setVisibility(View.GONE);
        }

        // A null model means the lookup in onCreate failed. The media branch above has already
        // taken its hide path, because the count stayed 0.
        if (clusterModel == null) {
            getLifecycleActivity().finish();
        } else {
            //Init the ui
            initUi();
        }
    }

    private void initAd() {

        // A Handler made with no arguments binds to the calling thread's Looper; this runs from
        // initUi on the lifecycle thread.
        handler = new Handler();
        adRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Tagging by class name lets a re-run find the ad fragment already in the
                    // child manager and reuse it instead of making a second one.
                    String tag = AdFragment.class.getSimpleName();
                    FragmentManager fm = getChildFragmentManager();
                    Fragment fragment = fm.findFragmentByTag(tag);
                    if (fragment == null) {
                        fragment = AdFragment.newInstance(clusterModel.getCategorySlug());
                    }
                    fm.beginTransaction().replace(R.id.ad_container, fragment, tag).commit();
                } catch (Exception ex) {
                    System.out.print(ex);
                }
            }
        };
        // Delayed by 500 ms; onPause removes the runnable if it has not run yet.
        handler.postDelayed(adRunnable, 500);

    }

    /**
     * Initializes the Ui of the current Fragment, setting the headerImageview, the category , cluster title and the published date.
     */
    private void initUi() {

        //Initialize the UI
        ImageProvider.initPicassoView(getLifecycleActivity(), headerImageView, clusterModel.getImage(), clusterModel.getCategorySlug());
        categoryTextView.setText(clusterModel.getCategory());
        titleTextView.setText(clusterModel.getTitle());
        // The timestamp is parsed as a Long, and ", " separates the date parts in the formatted
        // text.
        dateUpdatedTextView.setText(DateHelper.formatClusterDateTime(Long.valueOf(clusterModel.getTimestamp()), ", "));
        statsTextView.setText(clusterModel.getStatsString(getLifecycleActivity()));

        relatedButton.setOnClickListener(this);

        // Sets up the text-size buttons and loads the stored size before addSummaries builds rows
        // with it.
        initTextControls();
        //Initialize the summaries
        addSummaries();
        //Initialize the related articles
        addRelated();

        // One-based position followed by "/ "; for example, clusterPosition 0 shows "1/ ".
        counterTextView.setText((clusterPosition + 1) + "/ ");

        // The ad runnable, handler and child ad fragment are created only when this flag is on.
        if (LocalizedStatics.Ads_ENABLED)
            initAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((NewsDetailsActivity) getLifecycleActivity()).show();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With a null root, the layout params of the layout's root element are not applied.
        View mView = inflater.inflate(R.layout.fragment_details, null);

        //Layouts
        imagesCounterLayout = mView.findViewById(R.id.linlay_multimedia_counter);
        videosCounterLayout = mView.findViewById(R.id.linlay_videos_counter);
        loadingImagesLayout = mView.findViewById(R.id.rl_details_loading_bar);
        loadingVideosLayout = mView.findViewById(R.id.rellay_videos_loading);
        ll_imagesLayout = mView.findViewById(R.id.linlay_multimedia);
        ll_videosLayout = mView.findViewById(R.id.linlay_videos);
        //Controls
        imageViewPager = mView.findViewById(R.id.pager_multimedia);
        videoPager = mView.findViewById(R.id.pager_videos);
        imagesPageTextView = mView.findViewById(R.id.txtv_multimedia_page);
        videosPageTextView = mView.findViewById(R.id.txtv_videos_page);
        imagesSizeTextView = mView.findViewById(R.id.txtv_multimedia_size);
        videosSizeTextView = mView.findViewById(R.id.txtv_videos_size);

        relatedButton = mView.findViewById(R.id.btn_related_more);

        contentLayout = mView.findViewById(R.id.linlay_content);
        summariesLayout = mView.findViewById(R.id.linlay_summaries);
        relatedArticlesLayout = mView.findViewById(R.id.linlay_related);
        scrollView = mView.findViewById(R.id.scrollview_details);
        headerImageView = mView.findViewById(R.id.iv_header_details_image);
        // Created here rather than as a field initializer because its own field initializers read
        // the activity's display metrics.
        scrollDetector = new ScrollViewScrollDetectorImpl();
        scrollView.setOnScrollChangedListener(scrollDetector);

        categoryTextView = mView.findViewById(R.id.txtv_item_category);
        counterTextView = mView.findViewById(R.id.txtv_counter);
        titleTextView = mView.findViewById(R.id.txtv_item_title);
        dateUpdatedTextView = mView.findViewById(R.id.txtv_item_date_updated);
        statsTextView = mView.findViewById(R.id.txtv_item_stats);


        summaryInfoLayout = mView.findViewById(R.id.linlay_summaty_info);
        text_decrease = mView.findViewById(R.id.tv_decr);
        text_reset = mView.findViewById(R.id.tv_reset);
        text_inc = mView.findViewById(R.id.tv_increase);

        mCircleIndicator = mView.findViewById(R.id.indicator);

        // The fragment itself listens to the image pager; the video pager gets its own listener
        // below. Both set a one-based page label and log a multimedia event, with type 0 for
        // images and 1 for videos.
        imageViewPager.setOnPageChangeListener(this);
        videoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // One-based label; for example, page index 2 shows "3".
                videosPageTextView.setText(Integer.toString(position + 1));
                logMultimediaEvent(position, 1);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        return mView;

    }

    @Override
    public void onStop() {
        super.onStop();

        FragmentManager fm = getChildFragmentManager();
        fm.getBackStackEntryCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // One-based page label for the image pager.
        imagesPageTextView.setText(Integer.toString(position + 1));
        logMultimediaEvent(position, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    //Callback from the Volley Request

    NewsCluster multimediaCluster;

    @Override
    public void onSuccess(RequestType requestType, PaloModelOllieSerializable response) {
        // Both indicators are hidden first, whichever branch follows.
        loadingImagesLayout.setVisibility(View.GONE);
        loadingVideosLayout.setVisibility(View.GONE);
        // The response is cast directly, so it must be a NewsCluster for this request type.
        multimediaCluster = (NewsCluster) response;

        List<Multimedia> imagesList = multimediaCluster.getImages();
        // With at least one image, builds a slideshow adapter on the child fragment manager,
        // resets the label to "1", shows the total and binds the dot indicator. Any exception
        // inside the try is ignored.
        if (imagesList != null && imagesList.size() > 0) {
            try {
                SlideshowAdapter imagesAdapter = new SlideshowAdapter(getChildFragmentManager(), multimediaCluster.getImages());
                imageViewPager.setAdapter(imagesAdapter);
                imagesPageTextView.setText("1");
                imagesSizeTextView.setText(Integer.toString(multimediaCluster.getImages().size()));
                mCircleIndicator.setViewPager(imageViewPager);
                ll_imagesLayout.setVisibility(View.VISIBLE);
                imagesCounterLayout.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
            }


            // One image hides the dots; two or more show them.
            if(multimediaCluster.getImages().size() == 1)
            {
                mCircleIndicator.setVisibility(View.GONE);
            }
            else if(multimediaCluster.getImages().size() > 1)
            {
                mCircleIndicator.setVisibility(View.VISIBLE);
            }
            // Gives the pager its enclosing scroll view and the touch listener that stops that
            // scroll view from stealing horizontal drags.
            imageViewPager.setScrollViewParent(scrollView);
            imageViewPager.setOnTouchListener(mSuppressInterceptListener);
            imagesCounterLayout.setVisibility(View.GONE);
        } else {
            // No images: hides the image section and both loading indicators.
            ll_imagesLayout.setVisibility(View.GONE);
            loadingImagesLayout.setVisibility(View.GONE);
            loadingVideosLayout.setVisibility(View.GONE);
        }

        List<Multimedia> videosList = multimediaCluster.getVideos();
        // Same steps as for images, but without a dot indicator.
        if (videosList != null && videosList.size() > 0) {
            try {
                SlideshowAdapter videosAdapter = new SlideshowAdapter(getChildFragmentManager(), multimediaCluster.getVideos());
                videoPager.setAdapter(videosAdapter);
                videosPageTextView.setText("1");
                videosSizeTextView.setText(Integer.toString(multimediaCluster.getVideos().size()));
                ll_videosLayout.setVisibility(View.VISIBLE);
                videosCounterLayout.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
            }
        } else {
            ll_videosLayout.setVisibility(View.GONE);
            videosCounterLayout.setVisibility(View.GONE);
        }
        // Runs after both branches, so the images counter row is hidden on every path through this
        // method.
        imagesCounterLayout.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(RequestType requestType, VolleyError error) {
        // On any error, hides the loading indicators, both media sections and both counters.
        loadingImagesLayout.setVisibility(View.GONE);
        loadingVideosLayout.setVisibility(View.GONE);
        ll_imagesLayout.setVisibility(View.GONE);
        ll_videosLayout.setVisibility(View.GONE);
        imagesCounterLayout.setVisibility(View.GONE);
        videosCounterLayout.setVisibility(View.GONE);
    }

    /**
     * Supplies the adapter that the text-size listener asks to refresh its other text sizes.
     */
    public void setWeakRefToAdapter(WeakReference weakRefToAdapter) {
        this.weakRefToAdapter = weakRefToAdapter;
    }

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener mSuppressInterceptListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Keep the containing view from intercepting the touch
            // while the pager is pressed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v instanceof ViewGroup)
                    ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (v instanceof ViewGroup)
                    ((ViewGroup) v).requestDisallowInterceptTouchEvent(false);
            }
            // Pass the event to the pager.

            return false;
        }
    };

    private void initTextControls() {
        // The preference is stored as a string and parsed here; a non-numeric value would throw.
        sp_default_Text_Size = Integer.valueOf(SharedPreferencesHelper.getdefaultTextSize(getLifecycleActivity()));

        View.OnClickListener onClickListenerTxt = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is fetched on each click, since the reference may change between
                // calls.
                final NewsDetailsAdapter adapter = (NewsDetailsAdapter) weakRefToAdapter.get();
                switch (v.getId()) {
                    case R.id.tv_decr:
                        //Decrease sp value
                        if (sp_default_Text_Size >= 11) {
                            sp_default_Text_Size = sp_default_Text_Size - 1;
                        }
                        SharedPreferencesHelper.setdefaultTextSize(getLifecycleActivity(), String.valueOf(sp_default_Text_Size));
                        break;
                    case R.id.tv_increase:
                        //increase sp value
                        if (sp_default_Text_Size <= 22) {
                            sp_default_Text_Size = sp_default_Text_Size + 1;
                        }
                        SharedPreferencesHelper.setdefaultTextSize(getLifecycleActivity(), String.valueOf(sp_default_Text_Size));
                        break;
                    case R.id.tv_reset:
                        // Reset returns the size to the 15 sp default.
                        sp_default_Text_Size = 15;
                        SharedPreferencesHelper.setdefaultTextSize(getLifecycleActivity(), String.valueOf(sp_default_Text_Size));
                        break;
                    default:
                        break;
                }
                //refresh summary
                addSummaries();
                adapter.refreshOtherTextSizes();
            }
        };

        text_inc.setOnClickListener(onClickListenerTxt);
        text_reset.setOnClickListener(onClickListenerTxt);
        text_decrease.setOnClickListener(onClickListenerTxt);
    }

    /**
     * Populates the summaries list
     * {@link Summary} Models and initializes the Summary Ui to change the font size based
     * on the user's preferences or shared preferences.
     *
     * @see Summary
     * @see NewsDetailsFragment
     */
    public void addSummaries() {
        //clear old data
        summariesLayout.removeAllViews();

        // Reloads the size so rows use the value the buttons just saved.
        sp_default_Text_Size = Integer.valueOf(SharedPreferencesHelper.getdefaultTextSize(getLifecycleActivity()));

        //Summaries
        if (clusterModel.getSummaries() != null && clusterModel.getSummaries().size() > 0) {
            for (int i = 0; i < clusterModel.getSummaries().size(); i++) {

                Summary summary = clusterModel.getSummaries().get(i);
                View cView = inflater.inflate(R.layout.item_summary, null);
                SyvitroTextView mSummaryTextview = cView.findViewById(R.id.txtv_text);
                mSummaryTextview.setText(summary.getTitle());

                // The size is applied in sp units so it follows the user's font scale.
                mSummaryTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp_default_Text_Size);
                // Every row except the last shows a separator; with 3 summaries, rows 0 and 1 get
                // one.
                if (i < clusterModel.getSummaries().size() - 1) {
                    cView.findViewById(R.id.view_separator).setVisibility(View.VISIBLE);
                }
                summariesLayout.addView(cView);
            }
        } else {
            // No summaries: hides both the list and its info header.
            summariesLayout.setVisibility(View.GONE);
            summaryInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Populates the related articles list, showing the first three articles and a button
     * for the rest when the cluster has more than three.
     *
     * @see RelatedArticle
     */
    private void addRelated() {
        //Clear old data

        relatedArticlesLayout.removeAllViews();
        //Related Articles
        relatedArticles = clusterModel.getRelated_articles();

        if (relatedArticles != null) {
            // Sorts the returned list in place, so the indexes stored as tags below refer to this
            // sorted order.
            Collections.sort(relatedArticles, new RelatedArticle.RelatedArticleComparator());
        }

        if (relatedArticles != null && relatedArticles.size() > 0) {
            int relatedArticlesToShow = 3;

            // Entered when stats are null or report an article count. With null stats, the parse
            // throws, so all rows are shown and the button is hidden. When stats exist but the
            // count is null, the block is skipped: three rows are shown and the button's
            // visibility is left as it was.
            if (clusterModel.getStats() == null || clusterModel.getStats().getArticles() != null) {
                int articles;
                try {
                    articles = Integer.parseInt(clusterModel.getStats().getArticles());
                } catch (Exception ex) {
                    relatedArticlesToShow = relatedArticles.size();
                    relatedButton.setVisibility(View.GONE);
                    articles = 0;
                }
                // For example, "2" shows every related row and hides the button, while "7" shows
                // three rows and a button whose text includes 7.
                if (articles <= 3) {
                    relatedArticlesToShow = relatedArticles.size();
                    relatedButton.setVisibility(View.GONE);
                } else {
                    relatedButton.setVisibility(View.VISIBLE);
                    relatedButton.setTypeface(TypefaceHelper.get(getLifecycleActivity(), "fonts/Roboto-Medium.ttf"));
                    relatedButton.setText(getString(R.string.related_articles_more, articles));
                }
            }
            // Bounded by both values, so fewer than three articles doesn't overrun the list.
            for (int i = 0; i < relatedArticlesToShow && i < relatedArticles.size(); i++) {

                RelatedArticle currentArticle = relatedArticles.get(i);
                View relatedView = inflater.inflate(R.layout.item_related, null);
                SyvitroTextView relatedTitleTextView = relatedView.findViewById(R.id.txtv_related_title);
                SyvitroTextView relatedSourceTextView = relatedView.findViewById(R.id.txtv_related_info);


                // Index into the sorted relatedArticles list, read back in onClick.
                relatedTitleTextView.setTag(i);
                if (!UtilitiesHelper.isEmpty(currentArticle.getTitle())) {
                    relatedTitleTextView.setText(currentArticle.getTitle());
                }
                if (!UtilitiesHelper.isEmpty(currentArticle.getSource())) {
                    // Source, " - ", then the date formatted with " | " as its separator.
                    relatedSourceTextView.setText(currentArticle.getSource() + " - " + DateHelper.formatClusterDateTime(currentArticle.getTimestamp(), " | "));
                }
                relatedArticlesLayout.addView(relatedView);
                // Title clicks go to the txtv_related_title case of onClick.
                relatedTitleTextView.setOnClickListener(this);
            }
        } else {
            // No related articles: hides the list and the button.
            relatedButton.setVisibility(View.GONE);
            relatedArticlesLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_related_more:
                // Clears the pressed state before handing control to the interstitial. The
                // analytics event below is logged in this method, independent of when the activity
                // runs the runnable.
                v.setPressed(false);
                ((NewsDetailsActivity) getLifecycleActivity()).showInterstitial(new Runnable() {
                    @Override
                    public void run() {
                        ((NewsDetailsActivity) getLifecycleActivity()).show();
                        Intent relatedIntent = new Intent(getLifecycleActivity(), RelatedArticlesActivity.class);
                        relatedIntent.putExtra(INTENT_ARG_NEWS_POS, clusterPosition);
                        relatedIntent.putExtra("related_from", "news");
                        getLifecycleActivity().startActivity(relatedIntent);
                    }
                });

                HashMap<Integer, String> relatedArticlesEvent = new HashMap<>();
                relatedArticlesEvent.put(AnalyticsHelper.ExtraValue.CATEGORY, clusterModel.getCategory());
                relatedArticlesEvent.put(AnalyticsHelper.ExtraValue.CLUSTER_ID, clusterModel.getCluster_id());
                AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "CLUSTER DETAILS", "VIEW_ARTICLES", null, relatedArticlesEvent);

                break;
            case R.id.txtv_related_title:
                try {
                    // The tag was set in addRelated; a missing tag or an out-of-range index
                    // throws, and the catch prints the trace.
                    final int pos = (int) v.getTag();
                    final RelatedArticle article = relatedArticles.get(pos);

                    if (article != null) {

                        ((NewsDetailsActivity) getLifecycleActivity()).showInterstitial(new Runnable() {
                            @Override
                            public void run() {
                                Intent relatedIntent = new Intent(getLifecycleActivity(), RelatedArticlesActivity.class);
                                // Sends the article index and cluster position under different
                                // extra keys from the "more" button path.
                                relatedIntent.putExtra("RELATED_ARTICLE_INDEX", pos);
                                relatedIntent.putExtra("cluster_pos_for_related", clusterPosition);
                                relatedIntent.putExtra("related_from", "news");
                                getLifecycleActivity().startActivity(relatedIntent);
                            }
                        });

                        HashMap<Integer, String> relatedStreamArticle = new HashMap<>();
                        relatedStreamArticle.put(AnalyticsHelper.ExtraValue.CATEGORY, clusterModel.getCategory());
                        relatedStreamArticle.put(AnalyticsHelper.ExtraValue.CLUSTER_ID, clusterModel.getCluster_id());
                        relatedStreamArticle.put(AnalyticsHelper.ExtraValue.RELATED_ARTICLE_ID, article.getArticle_id());
                        relatedStreamArticle.put(AnalyticsHelper.ExtraValue.RELATED_ARTICLE_TITLE, article.getTitle());

                        // Logged under "NEWS STREAM" and "TEXT_CLICK", unlike the "CLUSTER
                        // DETAILS" events elsewhere in this fragment.
                        AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "NEWS STREAM", "TEXT_CLICK", null, relatedStreamArticle);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes entries already in the menu before adding the share menu.
        menu.clear();
        inflater.inflate(R.menu.menu_share, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_share:
                // Shares the cluster's title and URL; the event below records the category and
                // cluster id.
                UtilitiesHelper.shareUrl(getLifecycleActivity(), clusterModel.getTitle(), clusterModel.getUrl());

                HashMap<Integer, String> shareEvent = new HashMap<>();
                shareEvent.put(AnalyticsHelper.ExtraValue.CATEGORY, clusterModel.getCategory());
                shareEvent.put(AnalyticsHelper.ExtraValue.CLUSTER_ID, clusterModel.getCluster_id());
                AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "CLUSTER DETAILS", "SHARE", null, shareEvent);
                return true;
            default:
                break;
        }
        // Items other than share go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Type 0 reads the image list and type 1 the video list. Any exception, such as a null
     * multimediaCluster or an index out of range, is swallowed so analytics never interrupts
     * paging.
     */
    private void logMultimediaEvent(int position, int type) {
        try {
            HashMap<Integer, String> mediaEvent = new HashMap<>();
            mediaEvent.put(AnalyticsHelper.ExtraValue.CATEGORY, multimediaCluster.getCategory());
            mediaEvent.put(AnalyticsHelper.ExtraValue.CLUSTER_ID, multimediaCluster.getCluster_id());

            if (type == 0) {
                mediaEvent.put(AnalyticsHelper.ExtraValue.TYPE, multimediaCluster.getImages().get(position).getType());
            } else if (type == 1) {
                mediaEvent.put(AnalyticsHelper.ExtraValue.TYPE, multimediaCluster.getVideos().get(position).getType());
            }
            AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "CLUSTER DETAILS", "MULTIMEDIA_SCROLLING", null, mediaEvent);
        } catch (Exception ignored) {
        }
    }


    /***********************************
     * Scroll
     ***********************************/

    private class ScrollViewScrollDetectorImpl implements ObservableScrollView.OnScrollChangedListener {
        final DisplayMetrics metrics = getLifecycleActivity().getResources().getDisplayMetrics();
        final float density = metrics.density;

        @Override
        public void onScrollChanged(ScrollView view, int l, int t, int oldl, int oldt) {
            // Only jumps larger than the threshold dimension, in pixels, toggle the bars, so small
            // scroll steps leave them alone.
            if (

                    Math.abs(t - oldt) >
                            getResources().getDimensionPixelOffset(R.dimen.fab_scroll_threshold)) {
                // Hide the bars when scrolling down, show them when scrolling up
                if (t >= 0 && t * 0.5 < scrollView.getMaxScrollAmount()) {
                    // Scrolling down hides the bars with toggle(false), and scrolling up shows
                    // them. The guard above limits this to offsets below twice the max scroll
                    // amount; for example, with a max of 400 px, toggling stops at t = 800.
                    if (t > oldt) {
                        ((NewsDetailsActivity) getLifecycleActivity()).toggle(false);
                    } else {
                        ((NewsDetailsActivity) getLifecycleActivity()).show();
                    }
                }
            }
            float mScale = ViewHelper.getScaleX(headerImageView);
            float mYScale = ViewHelper.getScaleY(headerImageView);
            // A negative offset pins both text views, and each further pull grows the header by
            // 0.01 per callback (1.00, 1.01, 1.02). Moving back toward zero shrinks it only while
            // the scale is above 1.
            if (t < 0) {
                ViewHelper.setTranslationY(dateUpdatedTextView, 0);
                ViewHelper.setTranslationY(categoryTextView, 0);
                if (oldt > t) {
                    mScale += 0.01f;
                    mYScale += 0.01f;
                    ViewHelper.setScaleX(headerImageView, mScale);
                    ViewHelper.setScaleY(headerImageView, mYScale);
                } else if (oldt < t && t < 0) {
                    if (mScale > 1) {
                        mScale -= 0.01f;
                        mYScale -= 0.01f;
                        ViewHelper.setScaleX(headerImageView, mScale);
                        ViewHelper.setScaleY(headerImageView, mYScale);
                    }
                }
            } else {
                // Translating by the offset keeps the views in place on screen while the content
                // scrolls. The date view moves only when the previous offset was positive; the
                // category view moves on every non-negative offset.
                if (oldt > 0) {
                    ViewHelper.setTranslationY(dateUpdatedTextView, t);
                }
                ViewHelper.setTranslationY(categoryTextView, t);
            }

            try {
                View content = scrollView.getChildAt(0);
                // The gap between the content's bottom and the viewport's bottom edge. For
                // example, content bottom 2000, height 800 and scrollY 1200 give 0, which is
                // exactly at the end.
                int diff = (content.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

                // Logs the footer event when the gap is zero and the flag is clear; any other
                // callback clears the flag.
                if (diff == 0 && !reachedEnd) {

                    reachedEnd = true;
                    HashMap<Integer, String> clusterFooterEvent = new HashMap<>();
                    clusterFooterEvent.put(AnalyticsHelper.ExtraValue.CLUSTER_ID, clusterModel.getCluster_id());
                    clusterFooterEvent.put(AnalyticsHelper.ExtraValue.CATEGORY, clusterModel.getCategorySlug());

                    AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "CLUSTER DETAILS", "CLUSTER_FOOTER", null, clusterFooterEvent);
                } else {
                    reachedEnd = false;
                }
            } catch (final Exception error) {
            }
        }
    }
}
