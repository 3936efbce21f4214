/*
 * Shows a scrolling stream of news clusters, with a pull-to-refresh header and a toolbar that
 * slides away while scrolling. onResume starts a full load through fetchNews unless the screen is
 * coming back from the details screen. Responses arrive in onSuccess or onFailure: the first list
 * builds a NewsAdapter wrapped in an AdAdapter, and later lists are appended. Pulling past the top
 * calls overScrollBy, which asks for clusters newer than the top one. A tapped row is mapped to a
 * cluster index and opened in NewsDetailsActivity, and the page it returns is mapped back to a row
 * in onActivityResult.
 */
package gr.fenvavik.fragments.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import co.syvitro.fragments.SyvitroSupportFragment;
import co.syvitro.utils.helper.LogHelper;
import co.syvitro.views.ProgressWheel;
import co.syvitro.views.SyvitroOverScrollListView;
import co.syvitro.views.SyvitroTextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;
import com.nineoldandroids.view.ViewPropertyAnimator;

import gr.fenvavik.R;
import gr.fenvavik.activities.NewsDetailsActivity;
import gr.fenvavik.activities.SettingsMainActivity;
import gr.fenvavik.activities_new.MainAct2;
import gr.fenvavik.adapters.AdAdapter;
import gr.fenvavik.adapters.NewsAdapter;
import gr.fenvavik.enumerations.RequestType;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helper.PaloStatics;
import gr.fenvavik.io.RequestManager;
import gr.fenvavik.io.ResponseHandlerInterface;
import gr.fenvavik.models.NewsCluster;
import gr.fenvavik.models.NewsClusters;
import gr.fenvavik.models.PaloModelOllieSerializable;
import gr.fenvavik.models.db.Category;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class NewsListFragment extends SyvitroSupportFragment implements View.OnClickListener, ScrollDirectionListener,
        AdapterView.OnItemClickListener, ResponseHandlerInterface, SyvitroOverScrollListView.OverScrollHandler {

    /**
     * Whether the toolbar is currently shown; toggle compares against it so a repeated request
     * does nothing.
     */
    private boolean mVisible = true;
    private FloatingActionButton fab;
    /**
     * Last page reported by the details screen; it is used as the default when the result carries
     * no "page" extra.
     */
    private int position = 1;
    /**
     * Set by a successful details result so that the next onResume keeps the current list instead
     * of reloading it.
     */
    private boolean fromDetails = false;
    /**
     * True while a request is in flight; it blocks item clicks and a second pull-to-refresh.
     */
    private boolean loading = false;
    /**
     * The delta from the previous overScrollBy call, used to tell whether a pull is growing or
     * shrinking.
     */
    private int oldDeltaY = 0;


    private SyvitroOverScrollListView newsListView;
    private RelativeLayout errorLayout;
    private ImageView refreshImageView;
    private ProgressWheel progressWheel;
    private ArrayList<NewsCluster> clusters;
    private NewsAdapter newsListAdapter;
    private Toolbar toolbar;
    private ProgressWheel progress;
    private LayoutInflater inflater;
    private NewsClusters clusterStore;
    private AdAdapter adAdapter;

    public static NewsListFragment newInstance() {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        // The arguments bundle is left empty.
        fragment.setArguments(args);
        return fragment;
    }

    public NewsListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment does not report an options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen, then the selected category slugs, each time the fragment comes back to
        // the foreground.
        AnalyticsHelper.logScreenWithExtra(getLifecycleActivity(), "NEWS_STREAM_LIST", null);
        HashMap<Integer, String> extraMap = new HashMap<Integer, String>();
        extraMap.put(AnalyticsHelper.ExtraValue.CATEGORY, Category.getSelectedCategoriesSlugs());
        AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "NEWS STREAM", "NEWS_STREAM_CATEGORIES", null, extraMap);
        initToolbar();
        if (progress != null) {
            // Hides the header spinner until an over-scroll fades it in.
            ViewCompat.setAlpha(progress, 0);
        }
        // Android delivers activity results before onResume, so a flag set in onActivityResult is
        // already visible here and is consumed once.
        if (!fromDetails) {
            newsListAdapter = null;
            clusters = null;
            fetchNews(null);
        } else {
            fromDetails = false;
        }
    }

    /**
     * A null higherThan means a full load that shows the loading screen; a cluster id asks only
     * for newer clusters and keeps the list on screen.
     */
    private void fetchNews(String higherThan) {
        loading = true;
        if (higherThan == null) {
            showLoading();
        }
        LogHelper.with(NewsListFragment.class).e("fetchNews", higherThan);
        // The handler is passed as a WeakReference, so a pending response does not keep this
        // fragment reachable.
        RequestManager.getInstance(getLifecycleActivity()).getNewsStream(getLifecycleActivity(),
                new WeakReference<ResponseHandlerInterface>(this), Category.getSelectedCategories(), higherThan);
    }

    @Override
    public void onPause() {
        // Cancels queued requests carrying this tag before the fragment leaves the foreground.
        RequestManager.getInstance(getLifecycleActivity()).cancelRequestWithTag(RequestType.CATEGORY_CLUSTERS_LIST.toString());
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_list, null);
        initUi(view);
        return view;
    }

    /**
     * The floating button is taken from the activity's layout, not from this fragment's view.
     */
    private void initUi(View view) {
        getLifecycleActivity().getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        errorLayout = view.findViewById(R.id.rellay_error);
        refreshImageView = view.findViewById(R.id.imgv_error_refresh);
        toolbar = view.findViewById(R.id.toolbar);
        progressWheel = view.findViewById(R.id.progress_wheel_main);
        newsListView = view.findViewById(R.id.listview_news);
        fab = getLifecycleActivity().findViewById(R.id.btn_menu);

        newsListView.setOverscrollDistance(70);
        newsListView.setOnItemClickListener(this);
        newsListView.setOverScrollHandler(this);

        // Registers this fragment as the scroll-direction listener, which drives onScrollUp and
        // onScrollDown.
        fab.attachToListView(newsListView, this);

        refreshImageView.setOnClickListener(this);
    }

    /**
     * The title is set on the custom text view, and the action bar's own title is cleared so that
     * only the custom text shows.
     */
    private void initToolbar() {
        ImageView title;
        title = toolbar.findViewById(R.id.imgv_toolbar_icon);
        ((SyvitroTextView) toolbar.findViewById(R.id.txtv_title)).setText(R.string.title_news_stream);
        ((AppCompatActivity) getLifecycleActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getLifecycleActivity()).getSupportActionBar().setTitle("");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inflater = (LayoutInflater)
                getLifecycleActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The progress layout becomes the list's first row and acts as the pull-to-refresh
        // indicator.
        RelativeLayout progressLayout = (RelativeLayout) inflater.inflate(R.layout.layout_progress, null);
        progress = progressLayout.findViewById(R.id.progress_wheel);
        Toolbar tempToolbar = new Toolbar(getLifecycleActivity());
        tempToolbar.setBackgroundColor(0);
        int minHeight = ViewCompat.getMinimumHeight(toolbar);
        if (minHeight > 0) {
            progressLayout.setMinimumHeight((int) getResources().getDimension(R.dimen.padding_xlarge));
            // Example: the header's height becomes the toolbar's minimum height minus the
            // padding_large dimension.
            progressLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (minHeight - getResources().getDimension(R.dimen.padding_large))));
        }
        // The header is added before any adapter is set and is not clickable. It is resized only
        // when the toolbar has a minimum height.
        newsListView.addHeaderView(progressLayout, null, false);
    }

    /**
     * On the first attach fab is still null because initUi runs later, so the button is shown only
     * when the fragment is attached again.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (fab != null) {
            fab.show();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onScrollDown() {
        // The floating button's scroll-down callback shows the toolbar.
        toggle(true);
    }

    @Override
    public void onScrollUp() {
        // The scroll-up callback hides the toolbar.
        toggle(false);
    }

    private void toggle(boolean becomeVisible) {
        if (mVisible == becomeVisible) {
            return;
        }
        // Determine the actual height of the Toolbar:
        final int toolbarHeight = toolbar.getHeight();
        // A height of 0 means the toolbar is not measured yet. The check is repeated on the next
        // pre-draw pass, and the listener removes itself so it fires only once. mVisible is set
        // only after this, so the repeated check still finds the change pending.
        if (toolbarHeight == 0) {
            final ViewTreeObserver vto = toolbar.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    public boolean onPreDraw() {
                        final ViewTreeObserver observer = toolbar.getViewTreeObserver();
                        if (observer.isAlive()) {
                            observer.removeOnPreDrawListener(this);
                        }
                        toggle(becomeVisible);
                        return true;
                    }
                });
                return;
            }
        }
        mVisible = becomeVisible;
        // Hiding moves the toolbar up by its full height, so it leaves the view; showing returns
        // it to 0.
        int translationY = becomeVisible ? 0 : -toolbarHeight;
        ViewPropertyAnimator.animate(toolbar).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200).translationY(translationY);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Clicks are ignored while a load is running, when there is no data, or while the last
        // over-scroll delta is negative.
        if (oldDeltaY < 0 || loading || clusters == null || clusters.size() <= 0) {
            return;
        }
        // Row 1 is the first cluster after the header; any other row also hides the toolbar.
        if (position != 1) {
            toggle(false);
        }
        // The details screen reads its clusters from MainAct2.news_cluster_data.
        MainAct2.news_cluster_data = clusters;
        Intent intent = new Intent(getLifecycleActivity(), NewsDetailsActivity.class);
        // Converts a list row into a cluster index by removing the header and one row in each
        // block of eleven. Row 1 gives 0, row 12 gives 10, and row 23 gives 20, the reverse of the
        // mapping in onActivityResult.
        int index = position - 1 - ((position - 1) / 11);
        intent.putExtra(NewsDetailsActivity.EXTRA_PAGE, index);
        // Request code 1000 is matched in onActivityResult.
        startActivityForResult(intent, 1000);
        // Analytics reads the clicked cluster, the page sent above. It runs after the details
        // screen is started and any exception is dropped, so logging cannot stop navigation.
        try {
            HashMap<Integer, String> extraMap = new HashMap<Integer, String>();
            extraMap.put(AnalyticsHelper.ExtraValue.CLUSTER_ID, clusters.get(index).getCluster_id());
            extraMap.put(AnalyticsHelper.ExtraValue.CATEGORY, clusters.get(index).getCategorySlug());
            extraMap.put(AnalyticsHelper.ExtraValue.CLUSTER_TITLE, clusters.get(index).getTitle());
            AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "NEWS STREAM", "CLUSTER_VIEW", null, extraMap);
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK && newsListView != null && newsListAdapter != null) {
                fromDetails = true;
                // Keeps the previous page when the result has no "page" extra.
                position = data.getIntExtra("page", position);
                getLifecycleActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        newsListView.requestFocusFromTouch();
                        // Maps the page back to a list row by adding the header and one ad row per
                        // ten stories before it. Page 0 gives row 1, page 10 gives row 12, page 20
                        // gives row 23.
                        newsListView.setSelection(position + 1 + (position / 10));
                        // Both adapters are notified, because the list shows the wrapping
                        // AdAdapter.
                        newsListAdapter.notifyDataSetChanged();
                        adAdapter.notifyDataSetChanged();
                    }
                });

            } else if (newsListAdapter == null) {
                // With no adapter built yet there is nothing to restore, so any result, including
                // a cancel, triggers a full reload.
                fetchNews(null);
            }
        }
    }

    @Override
    public void onSuccess(RequestType type, PaloModelOllieSerializable data) {
        loading = false;
        if (data != null && data instanceof NewsClusters) {
            clusterStore = (NewsClusters) data;
            // The first response becomes the backing list. Later responses leave clusters
            // unchanged and are added through the adapter.
            if (clusters == null) {
                clusters = clusterStore.getClusters();
            }
            ArrayList<NewsCluster> newData = clusterStore.getClusters();
            if (newData != null) {
                if (newsListAdapter == null) {
                    initList();
                } else {
                    newsListAdapter.addData(newData);
                    adAdapter.notifyDataSetChanged();
                    // Collapses the pull-to-refresh header once newer clusters have been added.
                    pullUp();
                }
            } else {
                pullUp();
                if (newsListAdapter == null) {
                    // A plain VolleyError is none of the connectivity types, so the generic
                    // message is shown.
                    showError(new VolleyError());
                    return;
                }
            }
        }
        // Also runs when data is null or is not a NewsClusters, leaving the current list visible.
        showData();
    }

    @Override
    public void onFailure(RequestType type, VolleyError error) {
        loading = false;
        pullUp();
        // Once a list is shown, a failed refresh only collapses the header and keeps the old data.
        if (newsListAdapter == null) {
            showError(error);
        }
    }

    /**
     * The NewsAdapter shares the clusters list and is wrapped by the AdAdapter that the list view
     * displays.
     */
    private void initList() {
        newsListAdapter = new NewsAdapter(getLifecycleActivity(), clusters);
        adAdapter = new AdAdapter(getLifecycleActivity(), newsListAdapter);
        newsListView.setAdapter(adAdapter);
    }

    @Override
    public void overScrollBy(int deltaX, int scrollX, int scrollY) {
        // A refresh starts only when scrollY equals -deltaX, that is, when the pull is complete,
        // and deltaX differs from the previous call, so repeated callbacks during one pull do not
        // start another request.
        if (loading == false && scrollY == -deltaX && -oldDeltaY != scrollY && clusters != null && !clusters.isEmpty() && clusters.get(0) != null) {
            fetchNews(clusters.get(0).getCluster_id());
            AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "NEWS STREAM", "REFRESH_STREAM", null, null);
        }
        if (oldDeltaY < deltaX) {
            // While the pull grows, the spinner fades in. Example: deltaX 70 and scrollY -35 give
            // alpha 1 - 0.5 = 0.5.
            ViewCompat.setAlpha(progress, 1 - Math.abs((float) scrollY / deltaX));
        } else if (oldDeltaY > deltaX) {
            // While the pull shrinks, the toolbar is brought back and the alpha is the ratio of
            // deltaX to scrollY.
            toggle(true);
            ViewCompat.setAlpha(progress, Math.abs((float) deltaX / scrollY));
        }
        // Stored for the next call and for the click guard in onItemClick.
        oldDeltaY = deltaX;
    }

    private void pullUp() {
        newsListView.pullUp();
    }

    @Override
    public void onClick(View v) {
        // Only the refresh icon on the error layout is handled; it starts a full reload.
        if (v.getId() == R.id.imgv_error_refresh) {
            fetchNews(null);
        }
    }

    /**
     * showLoading, showError and showData each set all three views, so exactly one of the spinner,
     * the list or the error layout is visible.
     */
    private void showLoading() {
        progressWheel.setVisibility(View.VISIBLE);
        newsListView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showError(VolleyError error) {
        errorLayout.setVisibility(View.VISIBLE);
        SyvitroTextView errorText = errorLayout.findViewById(R.id.txtv_error_text);
        // Network, timeout and no-connection errors get the connectivity message; every other
        // error, and null, gets the generic one.
        if (error != null && (error instanceof NetworkError || error instanceof TimeoutError || error instanceof NoConnectionError)) {
            errorText.setText(R.string.error_connectivity);
        } else {
            errorText.setText(R.string.error_generic);
        }
        progressWheel.setVisibility(View.GONE);
        newsListView.setVisibility(View.GONE);
    }

    private void showData() {
        progressWheel.setVisibility(View.GONE);
        newsListView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared first so that items inflated earlier are not duplicated.
        menu.clear();
        inflater.inflate(R.menu.menu_refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The refresh item opens the category settings
        if (id == R.id.menu_item_refresh) {
            SettingsMainActivity.show(getLifecycleActivity(), PaloStatics.ACTION_SETTINGS_CATEGORIES);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
