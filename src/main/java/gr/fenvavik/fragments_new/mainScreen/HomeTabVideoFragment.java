/*
 * Loads the video list through RequestManager and shows it in a RecyclerView. When
 * LocalizedStatics.Ads_ENABLED is set, the list is wrapped in a WrapperRecyclerAdapter that uses
 * an ad item layout. onStart binds the adapter cached on MainAct2 or fetches, onResume scrolls
 * back to the saved position, and onPause cancels the VIDEOS_LIST request and records the first
 * visible position. The loading flag is set by fetchVideos and cleared by onSuccess or onFailure;
 * it drives onStart's refetch and makes onItemClick ignore taps. Swipe-to-refresh, the toolbar
 * refresh item and the error image all call fetchVideos.
 */
package gr.fenvavik.fragments_new.mainScreen;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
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
import gr.fenvavik.activities_new.MainAct2;
import gr.fenvavik.adapters_new.HomeVideosListAdapter;
import gr.fenvavik.adapters_new.WrapperRecyclerAdapter;
import gr.fenvavik.enumerations.RequestType;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helper.LocalizedStatics;
import gr.fenvavik.helper.UtilitiesHelper;
import gr.fenvavik.helpers_new.InsetDivider;
import gr.fenvavik.io.RequestManager;
import gr.fenvavik.io.ResponseHandlerInterface;
import gr.fenvavik.models.PaloModelOllieSerializable;
import gr.fenvavik.models.Video;
import gr.fenvavik.models.Videos;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Video list tab. The list adapter and the last scroll position live on MainAct2, so returning to
 * the tab reuses them without refetching, unless leaving it cut a refresh short.
 */
public class HomeTabVideoFragment extends SyvitroSupportFragment implements ResponseHandlerInterface {
    /**
     * Taken from the last successful response and read by onItemClick.
     */
    private List<Video> videos;
    private Toolbar toolbar;
    private HomeVideosListAdapter videoAdapter;
    private ProgressWheel wheel;
    private Videos videoStore;
    private RecyclerView recyclerView;
    /**
     * True from fetchVideos until onSuccess or onFailure runs. While it is true, onItemClick does
     * nothing beyond logging.
     */
    private boolean loading = false;
    private ImageView refreshImageView;
    private SwipeRefreshLayout refreshLayout;
    private boolean mVisible = true;
    /**
     * Both values are passed in the same order to WrapperRecyclerAdapter in onStart and in
     * initList, so a change here affects both wrappers.
     */
    private static int ad_start_at = 3;
    private static int ad_show_per = 6;
    private RelativeLayout errorLayout;
    private NestedScrollView error_nested_wrapper;
    private MainAct2 mainActivity;

    public static HomeTabVideoFragment newInstance() {
        HomeTabVideoFragment fragment = new HomeTabVideoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be MainAct2, because onStart, onResume, onPause, onSuccess and initList
        // all read or write its fields.
        mainActivity = (MainAct2) this.getLifecycleActivity();
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            // Position 0 is skipped because a newly bound list already starts at the top. The
            // saved index comes from whatever adapter was bound at pause time, which is the ad
            // wrapper when ads are on. For example, a saved 7 leads to scrollToPosition(7) on the
            // wrapper that onStart rebuilt.
            if (mainActivity.VideoTabsLastPosition != 0) {
                if (recyclerView.getLayoutManager() != null) {
                    recyclerView.getLayoutManager().scrollToPosition(mainActivity.VideoTabsLastPosition);
                }
            }
        }
    }

    private void fetchVideos() {
        // The flag is set before the request, so the tap guard and onStart's resend see it at
        // once. showLoading hides the list while the request runs.
        loading = true;
        showLoading();
        RequestManager.getInstance(getLifecycleActivity()).getVideosList(getLifecycleActivity(), new WeakReference<ResponseHandlerInterface>(this));
    }

    @Override
    public void onPause() {
        // Cancels any pending VIDEOS_LIST request. The position is saved only when an adapter is
        // bound, and the cast holds because initUi always installs a LinearLayoutManager.
        RequestManager.getInstance(getLifecycleActivity()).cancelRequestWithTag(RequestType.VIDEOS_LIST.toString());
        if (recyclerView.getLayoutManager() != null && recyclerView.getAdapter() != null) {
            mainActivity.VideoTabsLastPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
        super.onPause();
    }

    @Override
    public void shown() {
        //outlog analytics screen
        AnalyticsHelper.logScreenWithExtra(getLifecycleActivity(), "VIDEO_STREAM_LIST", null);
        AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "VIDEO STREAM", "VIEW_STREAM", null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_videos_list_home, null);
        initUi(v);
        return v;
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs before onResume, so the adapter is bound here before onResume restores the
        // scroll position. Each start builds a fresh ad wrapper around the cached inner adapter. A
        // refresh that onPause cancelled (loading still set) is sent again.
        if (mainActivity.homeVideosListAdapter != null && recyclerView != null) {
            if (LocalizedStatics.Ads_ENABLED) {
                WrapperRecyclerAdapter adWrapper = new WrapperRecyclerAdapter(R.layout.item_ad_videolist,mainActivity.homeVideosListAdapter,ad_show_per,ad_start_at,getLifecycleActivity());
                recyclerView.setAdapter(adWrapper);
            } else {
                recyclerView.setAdapter(mainActivity.homeVideosListAdapter);
            }
            if (loading) {
                fetchVideos();
            }
        } else {
            fetchVideos();
        }
    }

    private void initUi(View view) {
        // This changes the background of the whole activity window, not only this fragment's
        // views.
        getLifecycleActivity().getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar = view.findViewById(R.id.toolbar);
        wheel = view.findViewById(R.id.progress_wheel);
        wheel.setBarColor(Color.WHITE);
        errorLayout = view.findViewById(R.id.rellay_error);
        refreshImageView = view.findViewById(R.id.imgv_error_refresh);
        error_nested_wrapper= view.findViewById(R.id.nested_not_have_net);
        recyclerView = view.findViewById(R.id.recyclerViewVIdeos);
        recyclerView.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
        // The divider is transparent and padding_large tall, so it only adds vertical space
        // between items.
        InsetDivider divider = new InsetDivider.Builder(getLifecycleActivity())
                .orientation(LinearLayoutManager.VERTICAL)
                .dividerHeight(getResources().getDimensionPixelSize(R.dimen.padding_large))
                .color(getResources().getColor(R.color.total_transparent))
                .overlay(false)
                .build();
        recyclerView.addItemDecoration(divider);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout_video_list);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_morning), getResources().getColor(R.color.dark_gray), getResources().getColor(R.color.color_primary_state_normal), getResources().getColor(R.color.com_facebook_blue));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "VIDEO STREAM", "REFRESH_VIDEO_STREAM", null, null);
                fetchVideos();
                // The spinner is hidden after 2000 ms whether or not the fetch has finished. The
                // Handler is created on the thread running onRefresh.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 2000);

            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The event is logged before any check. The position is reduced by one before indexing videos,
     * so position 1 opens the first video.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "VIDEO STREAM", "CLICK_TO_PLAY", null, null);
        if (!loading) {
            if (videos != null && videos.size() > 0) {
                Video v = videos.get(position - 1);
                if (v != null) {
                    UtilitiesHelper.showMultimedia(getLifecycleActivity(), v.getLink());
                }
            }
        }
    }

    @Override
    public void onSuccess(RequestType type, PaloModelOllieSerializable result) {
        // The header time is updated first, even if the result later turns out to be empty.
        mainActivity.setTimeDateToHeader("video");
        loading = false;
        errorLayout.setVisibility(View.GONE);
        error_nested_wrapper.setVisibility(View.GONE);
        // A non-Videos result, or a missing or empty list, shows the generic error text.
        if (result != null && result instanceof Videos) {
            videoStore = (Videos) result;
            if (videoStore != null) {
                videos = videoStore.getVideos();

            }
            if (videos != null && videos.size() > 0) {
                initList();
                showData();
            } else {
                showError(new VolleyError());
            }
        } else {
            showError(new VolleyError());
        }
    }

    @Override
    public void onFailure(RequestType type, VolleyError volleyError) {
        loading = false;
        // A null error clears loading but leaves the views unchanged, so the wheel stays visible.
        if (volleyError != null) {
            showError(volleyError);
            //outLog analytics
            HashMap<Integer, String> problem = new HashMap<>();
            String msgerror = volleyError != null && volleyError.getMessage() != null ? volleyError.getMessage().toString() : "";
            problem.put(AnalyticsHelper.ExtraValue.CRASH_LOG, "Request failed for type:" + type.toString() + " and with errormsg:" + msgerror);
            AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "EXCEPTION_LOG", "HomeTabVideoFragment.java", null, problem);
        }
    }

    /**
     * show loading indicator and hide other views
     */
    private void showLoading() {
        wheel.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showError(VolleyError error) {
        errorLayout.setVisibility(View.VISIBLE);
        error_nested_wrapper.setVisibility(View.VISIBLE);
        // Each error replaces the click listener on the refresh image with a new one that calls
        // fetchVideos.
        refreshImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchVideos();
            }
        });
        wheel.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        SyvitroTextView txt = errorLayout.findViewById(R.id.txtv_error_text);
        // Network, timeout and no-connection errors get the connectivity text, and anything else,
        // including the bare VolleyError from onSuccess, gets the generic text.
        if (error != null && error instanceof NetworkError || error instanceof TimeoutError || error instanceof NoConnectionError) {
            txt.setText(R.string.error_connectivity);
        } else {
            txt.setText(R.string.error_generic);
        }
    }


    private void showData() {
        wheel.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void initList() {
        // The new adapter replaces the one cached on MainAct2, so a later onStart rebinds the
        // latest list.
        videoAdapter = new HomeVideosListAdapter(getLifecycleActivity(), videos);
        mainActivity.homeVideosListAdapter = videoAdapter;
        if (LocalizedStatics.Ads_ENABLED) {
            WrapperRecyclerAdapter adWrapper = new WrapperRecyclerAdapter(R.layout.item_ad_videolist,videoAdapter,ad_show_per,ad_start_at,getLifecycleActivity());
            recyclerView.setAdapter(adWrapper);
        } else {
            recyclerView.setAdapter(videoAdapter);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing after super removes any items added earlier, so only the refresh item from
        // menu_refresh remains.
        menu.clear();
        inflater.inflate(R.menu.menu_refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_refresh) {
            // Returning true marks the selection as handled, so it is not passed on.
            fetchVideos();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initToolbar() {
    }
}
