/*
 * Lists the related articles of the cluster held by the hosting RelatedArticlesActivity, and
 * fetches them over the network when the cluster carries too few. onCreateView finds the views;
 * onActivityCreated either binds the cluster's list or calls fetchNews. The request answers
 * through onSuccess or onFailure, which switch among three states: progress wheel, list, and an
 * error layout with a retry button. onPause cancels the request and onResume restarts it if it was
 * interrupted. A tap stores the chosen article on the activity and adds a WebViewFragment that
 * reads it from there.
 */
package gr.fenvavik.fragments.cluster;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import co.syvitro.fragments.SyvitroSupportFragment;
import co.syvitro.views.ProgressWheel;
import co.syvitro.views.SyvitroTextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import gr.fenvavik.R;
import gr.fenvavik.activities.RelatedArticlesActivity;
import gr.fenvavik.adapters.RelatedArticlesAdapter;
import gr.fenvavik.enumerations.RequestType;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helper.UtilitiesHelper;
import gr.fenvavik.interfaces.ClusterInterface;
import gr.fenvavik.io.RequestManager;
import gr.fenvavik.io.ResponseHandlerInterface;
import gr.fenvavik.models.PaloModelOllieSerializable;
import gr.fenvavik.models.RelatedArticles;
import gr.fenvavik.models.db.RelatedArticle;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class RelatedArticlesFragment extends SyvitroSupportFragment implements View.OnClickListener, ObservableScrollViewCallbacks, AdapterView.OnItemClickListener, ResponseHandlerInterface {

    /**
     * Read from the activity in onCreate, so the host must be a RelatedArticlesActivity whose
     * cluster is already set; any other host makes the cast throw.
     */
    private ClusterInterface cluster;

    private ObservableListView relatedArticlesListView;
    private RelatedArticlesAdapter adapter;
    /**
     * Rows given to the adapter. List positions are one higher than indexes in this list because
     * of the header row added in onCreateView.
     */
    private List<RelatedArticle> relatedArticles;

    private ImageView refreshImageView;
    private RelativeLayout errorLayout;

    private ProgressWheel progress;
    /**
     * Set when onPause cancels a fetch that was still loading, so that onResume starts it again.
     */
    private boolean fetchCancelled;

    /**
     * Creates a new instance of the fragment
     *
     * @return a new RelatedArticlesFragment
     */
    public static RelatedArticlesFragment newInstance(int pos) {
        RelatedArticlesFragment fragment = new RelatedArticlesFragment();

        Bundle args = new Bundle();
        args.putInt("cluster_pos", pos);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cluster = ((RelatedArticlesActivity) getLifecycleActivity()).cluster;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null list or fewer than 4 articles triggers a network fetch.
        if (cluster != null && (cluster.getRelated_articles() == null || cluster.getRelated_articles().size() < 4)) {
            fetchNews();
        } else if (cluster != null) {
            relatedArticles = cluster.getRelated_articles();
            adapter = new RelatedArticlesAdapter(getLifecycleActivity(), relatedArticles);
            relatedArticlesListView.setAdapter(adapter);
        }

        // The click listener is set on both paths, including before a fetch has returned data.
        relatedArticlesListView.setOnItemClickListener(this);
    }

    /**
     * The progress wheel is shown first, and onPause reads its visibility to detect an unfinished
     * fetch. The fragment is passed as a weak reference, so holding that reference alone does not
     * keep the fragment reachable.
     */
    private void fetchNews() {
        showLoading();
        RequestManager.getInstance(getLifecycleActivity()).getRelatedArticles(getLifecycleActivity(), new WeakReference<ResponseHandlerInterface>(this), cluster);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen is logged on every resume, not only the first.
        AnalyticsHelper.logScreenWithExtra(getLifecycleActivity(), "RELATED_ARTICLES_LIST", null);

        setTitle();

        // The flag is cleared before refetching, so a single interruption causes only one restart.
        if (fetchCancelled) {
            fetchCancelled = false;
            fetchNews();
        }
    }

    @Override
    public void onPause() {
        // A fetch still loading is cancelled here, and onResume starts it again.
        fetchCancelled = progress.getVisibility() == View.VISIBLE;
        // The cancel runs on every pause, whether or not a fetch is loading, and targets requests
        // tagged RELATED_ARTICLES.
        RequestManager.getInstance(getLifecycleActivity()).cancelRequestWithTag(RequestType.RELATED_ARTICLES.toString());

        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_related_articles, null);

        errorLayout = layout.findViewById(R.id.rellay_error);
        refreshImageView = layout.findViewById(R.id.imgv_error_refresh);
        progress = layout.findViewById(R.id.progress_wheel);
        relatedArticlesListView = layout.findViewById(R.id.listview_related_articles);
        relatedArticlesListView.setScrollViewCallbacks(this);

        // A transparent Toolbar is added as the first list row. It takes space at the top of the
        // list and shifts every item position by one, which onItemClick undoes.
        Toolbar toolbar = new Toolbar(getLifecycleActivity());
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        relatedArticlesListView.addHeaderView(toolbar);

        refreshImageView.setOnClickListener(this);

        return layout;
    }

    private void setTitle() {
        RelatedArticlesActivity activity = (RelatedArticlesActivity) getLifecycleActivity();
        if (activity != null)
            try {
                // The title shows the article count from the cluster's stats string: "12" gives
                // 12, and a null cluster, null stats or empty count gives 0. A non-numeric count
                // throws NumberFormatException, which is caught, leaving the title unchanged.
                activity.setTitle(getString(R.string.articles, Integer.toString((cluster != null && cluster.getStats() != null && !UtilitiesHelper.isEmpty(cluster
                        .getStats().getArticles())) ? Integer.parseInt(cluster.getStats().getArticles()) : 0)));
            } catch (Exception e) {
            }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    /**
     * Scrolling up hides the activity toolbar and scrolling down shows it; any other state changes
     * nothing.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        RelatedArticlesActivity activity = (RelatedArticlesActivity) getLifecycleActivity();
        if (scrollState == ScrollState.UP && activity != null) {
            activity.hideToolbar();
        } else if (scrollState == ScrollState.DOWN && activity != null) {
            activity.showToolbar();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ((RelatedArticlesActivity) getLifecycleActivity()).relatedArticle = relatedArticles.get(position - 1);

        // WebViewFragment reads the article from the activity field in its onCreate, so the
        // assignment above must come before this fragment is added.
        WebViewFragment fragment = WebViewFragment.newInstance(" ");

        // The web view is added on top of this fragment rather than replacing it, and it goes on
        // the back stack, so going back removes it and leaves the list as it was.
        getLifecycleActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in,
                android.R.anim.fade_out).add(R.id.container, fragment, WebViewFragment.class.getSimpleName()).addToBackStack(WebViewFragment.class.getSimpleName()).commit();

        HashMap<Integer, String> metrics = new HashMap<>();
        metrics.put(AnalyticsHelper.ExtraValue.CATEGORY, cluster.getCategory());
        metrics.put(AnalyticsHelper.ExtraValue.CLUSTER_ID, cluster.getCluster_id());
        metrics.put(AnalyticsHelper.ExtraValue.RELATED_ARTICLE_ID, relatedArticles.get(position - 1).getArticle_id());
        metrics.put(AnalyticsHelper.ExtraValue.RELATED_ARTICLE_TITLE, relatedArticles.get(position - 1).getTitle());

        try {
            RelatedArticlesActivity activity = (RelatedArticlesActivity) getLifecycleActivity();
            if (activity != null) {
                // The toolbar is shown again in case scrolling had hidden it.
                activity.showToolbar();
            }
        } catch (Exception e) {
        }
        AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "CLUSTER DETAILS", "TEXT_CLICK", null, metrics);
    }

    /**
     * A null model, or a model whose list is null, is shown as an error. The bare VolleyError is
     * not a connectivity type, so showError picks the generic message.
     */
    @Override
    public void onSuccess(RequestType type, PaloModelOllieSerializable model) {

        if (model != null) {
            relatedArticles = ((RelatedArticles) model).getRelatedArticles();
            if (relatedArticles != null) {
                adapter = new RelatedArticlesAdapter(getLifecycleActivity(), relatedArticles);
                relatedArticlesListView.setAdapter(adapter);

                showData();
                return;
            }
        }

        showError(new VolleyError());
    }

    @Override
    public void onFailure(RequestType type, VolleyError error) {
        Log.d("RelatedArticlesFragment", "onFailure->" + (error != null && error.getMessage() != null ? error.getMessage().toString() : ""));
        showError(error);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgv_error_refresh) {
            fetchNews();
        }
    }

    /**
     * Each of the three state methods sets all three views, so only one of progress, list or error
     * is visible at a time.
     */
    private void showLoading() {
        progress.setVisibility(View.VISIBLE);
        relatedArticlesListView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showError(VolleyError error) {
        errorLayout.setVisibility(View.VISIBLE);
        SyvitroTextView error_txtv = errorLayout.findViewById(R.id.txtv_error_text);
        // NetworkError, TimeoutError and NoConnectionError get the connectivity message; any other
        // error, including null, gets the generic one.
        if (error != null && (error instanceof NetworkError || error instanceof TimeoutError || error instanceof NoConnectionError)) {
            error_txtv.setText(R.string.error_connectivity);
        } else {
            error_txtv.setText(R.string.error_generic);
        }
        progress.setVisibility(View.GONE);
        relatedArticlesListView.setVisibility(View.GONE);
    }

    private void showData() {
        progress.setVisibility(View.GONE);
        relatedArticlesListView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }
}
