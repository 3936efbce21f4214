/*
 * Shows the news clusters of one hot topic below a toolbar that slides with scrolling. onCreate
 * takes the HotTopic and its id. Each onResume sets up the toolbar and, unless returning from
 * details, asks RequestManager for the stream; onPause cancels requests tagged HOT_TOPIC_CLUSTERS.
 * The answer arrives in onSuccess or onFailure, which switch between the loading, list and error
 * views, and the error image retries. A row tap publishes the clusters through
 * MainAct2.news_cluster_data and opens NewsDetailsActivity for result 1000; the page it returns
 * restores the list selection.
 */
package gr.fenvavik.fragments.hottopics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import co.syvitro.fragments.SyvitroSupportFragment;
import co.syvitro.views.ProgressWheel;
import co.syvitro.views.SyvitroOverScrollListView;
import co.syvitro.views.SyvitroTextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;
import com.nineoldandroids.view.ViewPropertyAnimator;

import gr.fenvavik.R;
import gr.fenvavik.activities.NewsDetailsActivity;
import gr.fenvavik.activities_new.MainAct2;
import gr.fenvavik.adapters.NewsAdapter;
import gr.fenvavik.enumerations.RequestType;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.io.RequestManager;
import gr.fenvavik.io.ResponseHandlerInterface;
import gr.fenvavik.models.HotTopic;
import gr.fenvavik.models.NewsCluster;
import gr.fenvavik.models.NewsClusters;
import gr.fenvavik.models.PaloModelOllieSerializable;
import gr.fenvavik.models.db.Category;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class HotTopicsListFragment extends SyvitroSupportFragment implements ScrollDirectionListener,
        AdapterView.OnItemClickListener, ResponseHandlerInterface,
        View.OnClickListener {
    private Toolbar toolbar;
    /**
     * True while the toolbar sits at translation 0; it starts shown.
     */
    private boolean mVisible = true;
    private RelativeLayout errorLayout;
    private ImageView refreshImageView;
    private NewsClusters clusterStore;
    private SyvitroOverScrollListView newsListView;
    private NewsAdapter digestAdapter;
    private FloatingActionButton fab;
    private ProgressWheel initProgress;
    private ArrayList<NewsCluster> clusters;
    private LayoutInflater inflater;
    /**
     * Last page returned from NewsDetailsActivity, used as a cluster index; it is 1 until a result
     * arrives.
     */
    private int position = 1;
    private String hotTopicId;
    public static final String ARG_HOT_TOPIC = "HotTopicsListFragment:id";
    /**
     * Set by onActivityResult, which Android calls before onResume, so the next onResume skips one
     * refetch and keeps the list as it was.
     */
    private boolean fromDetails = false;
    private HotTopic hotTopic;
    public static HotTopicsListFragment newInstance(HotTopic hottopic) {
        HotTopicsListFragment hotTopicsListFragment = new HotTopicsListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_HOT_TOPIC, hottopic);
        hotTopicsListFragment.setArguments(bundle);
        return hotTopicsListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(ARG_HOT_TOPIC)) {
                hotTopic = (HotTopic)bundle.getSerializable(ARG_HOT_TOPIC);
                // Without this argument hotTopicId stays null and fetchNews does nothing.
                hotTopicId = Integer.toString(hotTopic.getHot_topic_id());
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.logScreenWithExtra(getLifecycleActivity(), "HOT_TOPICS_LIST", null);
        initToolbar();
        // Otherwise the adapter is dropped and the stream is fetched again on every resume.
        if (!fromDetails) {
            digestAdapter = null;
            fetchNews();
        } else {
            fromDetails = false;
        }
    }

    private void fetchNews() {
        if(hotTopicId != null) {
            showLoading();
            // The fragment is passed only through a WeakReference; results come back to onSuccess
            // or onFailure.
            RequestManager.getInstance(getLifecycleActivity()).getHotTopicStream(getLifecycleActivity(), new WeakReference<ResponseHandlerInterface>(this), Category.getSelectedCategories(), hotTopicId);
        }
    }

    @Override
    public void onPause() {
        // Cancelled by tag before super.onPause; the next onResume fetches again anyway.
        RequestManager.getInstance(getLifecycleActivity()).cancelRequestWithTag(RequestType.HOT_TOPIC_CLUSTERS.toString());
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news_list, null);
        initUi(v);
        return v;
    }

    private void initUi(View v) {
        getLifecycleActivity().getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar = v.findViewById(R.id.toolbar);
        errorLayout = v.findViewById(R.id.rellay_error);
        refreshImageView = v.findViewById(R.id.imgv_error_refresh);
        initProgress = v.findViewById(R.id.progress_wheel_main);
        newsListView = v.findViewById(R.id.listview_news);
        // The button is built in code and hidden without animation; attachToListView makes it
        // report scroll direction to this fragment.
        fab = new FloatingActionButton(getLifecycleActivity());
        fab.hide(false);
        newsListView.setOverscrollDistance(0);
        newsListView.setOnItemClickListener(this);
        fab.attachToListView(newsListView, this);
        refreshImageView.setOnClickListener(this);
    }

    private MaterialMenuDrawable mmd;

    private void initToolbar() {
        // A new drawable is made on each resume, showing the X icon as the navigation button.
        mmd = new MaterialMenuDrawable(getLifecycleActivity(), Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        mmd.setIconState(MaterialMenuDrawable.IconState.X);
        mmd.setNeverDrawTouch(true);
        toolbar.setNavigationIcon(mmd);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes with RESULT_OK, handing back the activity's own launch intent.
                Intent intent = getLifecycleActivity().getIntent();
                getLifecycleActivity().setResult(Activity.RESULT_OK, intent);
                getLifecycleActivity().finish();
            }
        });
        final ImageView toolbarIconImageView = toolbar.findViewById(R.id.imgv_toolbar_icon);
        final SyvitroTextView titleTextView = toolbar.findViewById(R.id.txtv_title);
        final SyvitroTextView detailsTextView = toolbar.findViewById(R.id.txtv_subtitle);
        detailsTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(R.string.title_hot_topics);
        // hotTopic must have come from the arguments, or this call has no object to read the title
        // from.
        detailsTextView.setText(hotTopic.getTitle());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inflater = (LayoutInflater) getLifecycleActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout loadingLayout = (RelativeLayout) inflater.inflate(R.layout.layout_progress, null);
        Toolbar dumbToolbar = new Toolbar(getLifecycleActivity());
        dumbToolbar.setBackgroundColor(Color.TRANSPARENT);

        // When the toolbar has a minimum height, the header is that height minus padding_large
        // tall; for example 56 px minus 16 px gives 40 px. At 0 the inflated layout keeps its own
        // size.
        int toolbarHeight = ViewCompat.getMinimumHeight(toolbar);
        if (toolbarHeight > 0) {
            loadingLayout.setMinimumHeight((int)getResources().getDimension(R.dimen.padding_xlarge));
            loadingLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(toolbarHeight - getResources().getDimension(R.dimen.padding_large))));
        }
        // This header takes list position 0 and is not clickable, so cluster rows start at
        // position 1. onItemClick and onActivityResult offset by one for it.
        newsListView.addHeaderView(loadingLayout, null, false);
    }

        @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // fab is null on the first attach because it is created in onCreateView; later attaches
        // hide it again.
        if (fab != null)
            fab.hide(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onScrollDown() {
        toggle(true);
    }

    @Override
    public void onScrollUp() {
        toggle(false);
    }

    /**
     * Does nothing when the toolbar is already in the requested state. mVisible is updated after
     * the height check, so the retry from the pre-draw listener still finds the change pending.
     */
    private void toggle(final boolean visible) {
        if (mVisible != visible) {
            final int height = toolbar.getHeight();
            if (height == 0) {
                // Toolbar not laid out yet: retry once it is about to be drawn
                ViewTreeObserver vto = toolbar.getViewTreeObserver();
                if (vto.isAlive()) {
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewTreeObserver currentVto = toolbar.getViewTreeObserver();
                            if (currentVto.isAlive()) {
                                currentVto.removeOnPreDrawListener(this);
                            }
                            toggle(visible);
                            return true;
                        }
                    });
                    return;
                }
            }
            mVisible = visible;
            // Hiding moves the toolbar up by its full height; for a height of 56 px it animates to
            // -56 over 200 ms.
            int translationY = visible ? 0 : -height;
            ViewPropertyAnimator.animate(toolbar).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200).translationY(translationY);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored until clusters have loaded. Position 1 is the first cluster row and
        // keeps the toolbar; any other row hides it. Tapping position 3 sends page 2 and logs the
        // title of clusters.get(2).
        if (clusters != null && clusters.size() > 0) {
            if (position != 1) {
                toggle(false);
            }
            Intent intent = new Intent(getLifecycleActivity(), NewsDetailsActivity.class);
            intent.putExtra(NewsDetailsActivity.EXTRA_PAGE, position - 1);
            // NewsDetailsActivity reads its clusters from here.
            MainAct2.news_cluster_data = clusters;
            // The request code 1000 is the one onActivityResult checks for.
            startActivityForResult(intent,1000);
            final int positionReal = position - 1;
            final HashMap<Integer, String> extra = new HashMap<>();
            extra.put(AnalyticsHelper.ExtraValue.TOPIC_NAME, clusters.get(positionReal).getTitle());
            AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "HOT TOPICS", "CLICK_TO_TOPIC", null, extra);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to request 1000 is handled. A returned page of 4 selects row 5,
        // because of the header; if the extra is missing, the previous position is kept.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            fromDetails = true;
            try {
                position = data.getIntExtra("page", position);
                getLifecycleActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        newsListView.requestFocusFromTouch();
                        newsListView.setSelection(position + 1);
                        digestAdapter.notifyDataSetChanged();
                    }
                });
            }catch(Exception ex){}
        }

    }

    @Override
    public void onSuccess(RequestType type, PaloModelOllieSerializable responseStore) {
        // A null store or an empty cluster list is handled like a failure: a plain VolleyError
        // matches none of the connectivity types, so the generic message is shown.
        clusterStore = (NewsClusters)responseStore;
        if (clusterStore != null && clusterStore.getClusters() != null && clusterStore.getClusters().size()>0) {
            clusters = clusterStore.getClusters();
            // Each success builds a new adapter and replaces the old one.
            digestAdapter = new NewsAdapter(getLifecycleActivity(), clusters);
            newsListView.setAdapter(digestAdapter);
            showData();
            return;
        }
        showError(new VolleyError());
    }

    @Override
    public void onFailure(RequestType type, VolleyError error) {
        showError(error);
    }

    /**
     * showLoading, showData and showError each make exactly one of the progress wheel, the list
     * and the error layout visible.
     */
    private void showLoading() {
        initProgress.setVisibility(View.VISIBLE);
        newsListView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showError(VolleyError error) {
        errorLayout.setVisibility(View.VISIBLE);
        final SyvitroTextView errorTextView = errorLayout.findViewById(R.id.txtv_error_text);
        // NetworkError, TimeoutError and NoConnectionError show the connectivity message; null and
        // every other error show the generic one.
        if (error != null && (error instanceof NetworkError || error instanceof TimeoutError || error instanceof NoConnectionError))
            errorTextView.setText(R.string.error_connectivity);
        else
            errorTextView.setText(R.string.error_generic);
        initProgress.setVisibility(View.GONE);
        newsListView.setVisibility(View.GONE);
    }

    private void showData() {
        initProgress.setVisibility(View.GONE);
        newsListView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The retry shows the loading state again and repeats the request.
            case R.id.imgv_error_refresh: {
                fetchNews();
                break;
            }
            default:
                break;
        }
    }

}
