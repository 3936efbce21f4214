/*
 * Shows a stream of news clusters for the user's selected categories, fetched through
 * RequestManager with pull-to-refresh, an error panel with retry, and optional ad rows. onStart
 * calls initListview, which reuses clusters cached on the host activity when they were fetched for
 * the same category string, and otherwise calls fetch. fetch records the category string and
 * starts the request. The result comes back through onSuccess, which caches and binds the
 * clusters, or through onFailure, which shows the error panel. onStop saves the first visible row
 * into the host's newsStreamTabPosition, and the next binding scrolls back to it.
 */
package gr.fenvavik.fragments_new.mainScreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.syvitro.fragments.SyvitroSupportFragment;
import co.syvitro.views.SyvitroTextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.pnikosis.materialishprogress.ProgressWheel;

import gr.fenvavik.R;
import gr.fenvavik.activities_new.CategoriesSelect;
import gr.fenvavik.activities_new.MainAct2;
import gr.fenvavik.adapters_new.HomeNewsListAdapter;
import gr.fenvavik.adapters_new.WrapperRecyclerAdapter;
import gr.fenvavik.enumerations.RequestType;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helper.LocalizedStatics;
import gr.fenvavik.helpers_new.InsetDivider;
import gr.fenvavik.io.RequestManager;
import gr.fenvavik.io.ResponseHandlerInterface;
import gr.fenvavik.models.NewsCluster;
import gr.fenvavik.models.NewsClusters;
import gr.fenvavik.models.PaloModelOllieSerializable;
import gr.fenvavik.models.db.Category;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implementing ResponseHandlerInterface lets RequestManager deliver the stream result to onSuccess
 * or onFailure.
 */
public class NewsListRoiFrag extends SyvitroSupportFragment implements ResponseHandlerInterface {

    RecyclerView newsRecyclerView;
    MainAct2 mainActivity;
    RelativeLayout progress;
    View fra_inflated_layout_view;
    private NestedScrollView error_nested_wrapper;
    private RelativeLayout errorLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Assigned only in set_data_to_adapter, so onStop saves no position until data has been bound
     * at least once.
     */
    private RecyclerView.LayoutManager layoutManager;
    private onFirstTabFragmentInteraction mListener;
    /**
     * Ad spacing passed to WrapperRecyclerAdapter as its show-per and start-at arguments.
     */
    private static int ad_show_per = 7;
    private static int ad_start_at = 3;
    private ImageView refreshImageView;
    private ProgressWheel wheel;


    public static NewsListRoiFrag newInstance() {
        NewsListRoiFrag fragmentFirst = new NewsListRoiFrag();
        Bundle args = new Bundle();
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainAct2) getLifecycleActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_news_list_home2, container, false);
        newsRecyclerView = v.findViewById(R.id.rv_home_news_digest);
        progress = v.findViewById(R.id.rel_overlay_load);
        error_nested_wrapper = v.findViewById(R.id.nested_not_have_net);
        errorLayout = v.findViewById(R.id.rellay_error);
        refreshImageView = v.findViewById(R.id.imgv_error_refresh);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onStart and the refresh listener check this field, so nothing loads before the view
        // exists.
        fra_inflated_layout_view = view;
        wheel = fra_inflated_layout_view.findViewById(R.id.progress_wheel);
        wheel.setBarColor(Color.WHITE);
        refreshLayout = fra_inflated_layout_view.findViewById(R.id.swipeRefreshLayout_news_list);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_morning),
                getResources().getColor(R.color.dark_gray),getResources().getColor(R.color.color_primary_state_normal), getResources().getColor(R.color.com_facebook_blue));
        // A pull fetches again and also forces the spinner off after 2000 ms, whatever the
        // request's outcome. onSuccess and onFailure turn it off sooner when the response arrives
        // first.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (fra_inflated_layout_view!=null){
                    AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "NEWS STREAM", "REFRESH_STREAM", null, null);
                    fetch();
                }
                // A Handler created with no arguments uses the current thread's looper; the
                // refresh callback runs on the UI thread, so the reset does too.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 2000); // Delay in millis

            }
        });



    }


    @Override
    public void onStart() {
        Log.i("NewsListRoiFrag", "onStart()");
        super.onStart();
        if (fra_inflated_layout_view != null) {
            initListview();
        }

    }


    @Override
    public void onStop() {
        Log.i("NewsListRoiFrag", "onStop()");
        // The position is saved before super.onStop, while the list still reflects what the user
        // saw.
        if(layoutManager != null) {
            mainActivity.newsStreamTabPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        super.onStop();

    }

    @Override
    public void onResume() {
        Log.i("NewsListRoiFrag", "onResume()");
        super.onResume();
    }

    private void initListview() {
        // With no category selected, nothing is fetched here; shown sends the user to the category
        // picker instead.
        if (Category.getSelectedCategoriesCount() >= 1) {
            fra_inflated_layout_view.findViewById(R.id.rl_goto_cat).setVisibility(View.GONE);
            if (newsRecyclerView != null) {
                newsRecyclerView.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
                String actualSelectedCategories = Category.getSelectedCategories();
                // Reuse the cached clusters only if they were fetched for the current category selection
                if (mainActivity.newsStreamClusters != null && mainActivity.newsStreamCategories != null) {
                    // The cache is keyed by the exact category string. If the string saved by
                    // fetch differs from the current selection, the stream is fetched again; if it
                    // matches, the cached clusters are rebound without a network call.
                    if (!mainActivity.newsStreamCategories.equals(actualSelectedCategories)) {
                        fetch();
                    } else {
                        set_data_to_adapter();
                    }
                } else {
                    fetch();
                }
            }else{
                // Even without a list view, the stream is still fetched so the host's cache gets
                // filled.
                fetch();
            }
        }
        // The divider is built on every call, including when no category is selected.
        InsetDivider divider = new InsetDivider.Builder(getLifecycleActivity())
                .orientation(LinearLayoutManager.VERTICAL)
                .dividerHeight(getResources().getDimensionPixelSize(R.dimen.padding_large))
                .color(getResources().getColor(R.color.digest_list_background_start))
                .overlay(true)
                .build();
        // Added once, though every onStart runs this again.
        if (newsRecyclerView.getItemDecorationCount() == 0) {
            newsRecyclerView.addItemDecoration(divider);
        }
    }

    void fetch() {
        Log.i("NewsListRoiFrag", "Categories selected and fetching->" + Category.getSelectedCategories());
        progress.setVisibility(View.VISIBLE);
        // The category string is stored with the request so initListview can compare it with the
        // current selection before reusing newsStreamClusters.
        mainActivity.newsStreamCategories = Category.getSelectedCategories();
        // The WeakReference lets the pending request refer to this fragment without keeping it
        // reachable.
        RequestManager.getInstance(getLifecycleActivity()).getNewsStream(getLifecycleActivity(), new WeakReference(this), Category.getSelectedCategories(), null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSuccess(RequestType requestType, PaloModelOllieSerializable response) {
        // On success, the loading overlay, refresh spinner and error panels are all cleared before
        // the response is checked.
        progress.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        errorLayout.setVisibility(View.GONE);
        error_nested_wrapper.setVisibility(View.GONE);
        mainActivity.setTimeDateToHeader("roi");
        // The instanceof check also rules out null. Any other response type only clears the UI and
        // leaves the cached clusters unchanged.
        if (response != null && response instanceof NewsClusters) {
            Category.getSelectedCategories();
            mainActivity.newsStreamClusters = (NewsClusters) response;
            set_data_to_adapter();
        }
    }

    /**
     * Callers make sure newsStreamClusters is non-null: onSuccess assigns it first, and
     * initListview checks it. If its cluster list is null, the adapter and scroll position stay as
     * they were.
     */
    void set_data_to_adapter() {
        ArrayList<NewsCluster> clusterList = mainActivity.newsStreamClusters.getClusters();
        if (mainActivity.newsStreamClusters.getClusters() != null) {
            HomeNewsListAdapter adapter = new HomeNewsListAdapter(getLifecycleActivity(), clusterList);
            if (LocalizedStatics.Ads_ENABLED) {
                WrapperRecyclerAdapter wrapperRecyclerAdapter = new WrapperRecyclerAdapter(R.layout.item_ad_newlist, adapter, ad_show_per, ad_start_at, getLifecycleActivity());
                newsRecyclerView.setAdapter(wrapperRecyclerAdapter);
            } else {
                newsRecyclerView.setAdapter(adapter);
            }
            // The layout manager is read from the view here so onStop has one to save a position
            // from.
            layoutManager = newsRecyclerView.getLayoutManager();
            if ( layoutManager != null) {
                layoutManager.scrollToPosition(mainActivity.newsStreamTabPosition);
            }
        }
    }

    /**
     * The retry listener is set again on each failure, and every tap on the refresh image starts a
     * new fetch.
     */
    @Override
    public void onFailure(RequestType requestType, VolleyError error) {
        progress.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        errorLayout.setVisibility(View.VISIBLE);
        error_nested_wrapper.setVisibility(View.VISIBLE);
        refreshImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetch();
            }
        });
        SyvitroTextView errorText = errorLayout.findViewById(R.id.txtv_error_text);
        // Connectivity failures (network, timeout, no connection) get the connectivity message and
        // an analytics log that includes the request type. Any other error, or a null error, gets
        // the generic message and is not logged.
        if (error != null && (error instanceof NetworkError || error instanceof TimeoutError || error instanceof NoConnectionError)) {
            errorText.setText(R.string.error_connectivity);
            HashMap<Integer,String> exceptionLog = new HashMap<>();
            String message;
            // A null message is logged as an empty string so the concatenation below does not
            // write "null".
            if (error.getMessage()!=null){
                message = error.getMessage().toString();
            }else{
                message = "";
            }
            exceptionLog.put(AnalyticsHelper.ExtraValue.CRASH_LOG,"Request failed for type:"+requestType.toString()+" and with errormsg:"+message);
            AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "EXCEPTION_LOG", "NewsListRoiFrag.java", null, exceptionLog);

        } else {
            errorText.setText(R.string.error_generic);
        }

    }

    @Override
    public void shown() {
        // With no category selected, the picker opens with initial_choose set to false. The screen
        // and event analytics below are logged whether or not the picker opened.
        if (Category.getSelectedCategoriesCount()<1){
            if(mainActivity!=null) {
                Intent category_select_intent = new Intent(mainActivity, CategoriesSelect.class);
                category_select_intent.putExtra("initial_choose", false);
                mainActivity.startActivity(category_select_intent);
            }
        }
        AnalyticsHelper.logScreenWithExtra(getLifecycleActivity(), "NEWS_STREAM_LIST", null);
        HashMap<Integer, String> triggerMap = new HashMap<>();
        triggerMap.put(AnalyticsHelper.ExtraValue.CATEGORY, Category.getSelectedCategoriesSlugs());
        AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "NEWS STREAM", "VIEW_NEWS_STREAM", null, triggerMap);


    }

    public interface onFirstTabFragmentInteraction {
        public void onFragmentInteraction(Uri uri);
    }


}
