/*
 * Loads a list of videos over the network and shows it in a list whose toolbar slides away while
 * scrolling down. Each onResume sets up the toolbar and calls fetchVideos, which sets the loading
 * flag, shows the progress wheel and asks RequestManager for the list. onSuccess or onFailure
 * later clears the flag and switches the view to the list or to an error panel, and onPause
 * cancels the request by its tag. A transparent header added in onActivityCreated sits at list
 * position 0, so click positions are shifted by one when mapped to videos. The refresh menu item
 * and the error panel's refresh image both call fetchVideos again.
 */
package gr.fenvavik.fragments.video;

import android.app.Activity;
import android.graphics.Color;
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
import gr.fenvavik.adapters.VideoAdapter;
import gr.fenvavik.enumerations.RequestType;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helper.UtilitiesHelper;
import gr.fenvavik.io.RequestManager;
import gr.fenvavik.io.ResponseHandlerInterface;
import gr.fenvavik.models.PaloModelOllieSerializable;
import gr.fenvavik.models.Video;
import gr.fenvavik.models.Videos;

import java.lang.ref.WeakReference;
import java.util.List;

public class VideoStreamFragment extends SyvitroSupportFragment
        implements View.OnClickListener, ScrollDirectionListener, AdapterView.OnItemClickListener,
        ResponseHandlerInterface {

    private SyvitroOverScrollListView videosListView;
    private ProgressWheel initProgress;

    private FloatingActionButton fab;

    private VideoAdapter videoAdapter;

    private RelativeLayout errorLayout;
    private ImageView refreshImageView;

    /**
     * The last valid response and its video list; the list is what the adapter shows and what
     * onItemClick indexes into.
     */
    private Videos videoStore;
    private List<Video> videos;

    /**
     * Whether the toolbar was last set to be shown (translation 0); toggle compares against it so
     * repeated scroll events in one direction animate only once.
     */
    private boolean mVisible = true;
    /**
     * True from fetchVideos until onSuccess or onFailure; onItemClick ignores clicks while it is
     * set.
     */
    private boolean loading = false;

    private Toolbar toolbar;

    public static VideoStreamFragment newInstance() {
        VideoStreamFragment fragment = new VideoStreamFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public VideoStreamFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Add this line in order for this fragment to handle menu events.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsHelper.logScreenWithExtra(getLifecycleActivity(), "VIDEO_STREAM_LIST", null);
        AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "VIDEO STREAM",
                "VIEW_STREAM", null, null);

        initToolbar();
        // Runs on every resume, so coming back to this screen reloads the list and rebuilds the
        // adapter.
        fetchVideos();
    }

    private void fetchVideos() {
        loading = true;
        showLoading();
        // The fragment is handed over only inside a WeakReference.
        RequestManager.getInstance(getLifecycleActivity()).getVideosList(getLifecycleActivity(),
                new WeakReference<ResponseHandlerInterface>(this));
    }

    @Override
    public void onPause() {
        // Cancels by the VIDEOS_LIST tag name; loading is cleared only in onSuccess or onFailure.
        RequestManager.getInstance(getLifecycleActivity()).cancelRequestWithTag(RequestType.VIDEOS_LIST.toString());
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_news_list, null);
        initUi(mView);
        return mView;
    }

    private void initUi(View mView) {
        // This changes the host activity's window background, not only this fragment's view, and
        // it stays after the fragment is gone.
        getLifecycleActivity().getWindow().getDecorView()
                .setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        errorLayout = mView.findViewById(R.id.rellay_error);
        refreshImageView = mView.findViewById(R.id.imgv_error_refresh);
        toolbar = mView.findViewById(R.id.toolbar);
        initProgress = mView.findViewById(R.id.progress_wheel_main);
        videosListView = mView.findViewById(R.id.listview_news);
        // The button lives in the activity layout, not this fragment's view; attaching it to this
        // list makes the library report scroll direction to onScrollUp and onScrollDown.
        fab = getLifecycleActivity().findViewById(R.id.btn_menu);

        videosListView.setOverscrollDistance(0);

        videosListView.setOnItemClickListener(this);
        refreshImageView.setOnClickListener(this);
        fab.attachToListView(videosListView, this);
    }

    /**
     * Puts the screen title into the toolbar's own text view and blanks the action bar title, so
     * only that text shows; runs on each resume and re-registers the toolbar as the support action
     * bar.
     */
    private void initToolbar() {
        ((SyvitroTextView) toolbar.findViewById(R.id.txtv_title)).setText(R.string.menu_video_stream);
        ((AppCompatActivity) getLifecycleActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getLifecycleActivity()).getSupportActionBar().setTitle("");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An empty transparent header reserves space under the overlaid toolbar, so the first
        // video is not hidden behind it. The header takes list position 0 and is not clickable.
        final Toolbar transparentToolbar = new Toolbar(getLifecycleActivity());
        transparentToolbar.setBackgroundColor(Color.TRANSPARENT);
        // With a minimum height of 0 the header keeps its default size; otherwise, e.g., a 168 px
        // toolbar and a 24 px padding_large give a 144 px tall header.
        int height = ViewCompat.getMinimumHeight(toolbar);
        if (height > 0) {
            transparentToolbar.setMinimumHeight((int) getResources().getDimension(R.dimen.padding_xlarge));
            transparentToolbar.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (height - getResources().getDimension(R.dimen.padding_large))));
        }
        // The header is added here, before onSuccess calls setAdapter through initList.
        videosListView.addHeaderView(transparentToolbar, null, false);
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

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

    private void toggle(boolean visible) {
        // The new state is recorded after the height check, so the retry from the pre-draw
        // listener still finds the change pending.
        if (mVisible != visible) {
            // Scroll the toolbar off the top
            int height = toolbar.getHeight();
            // Not laid out yet: retry once the toolbar is about to be drawn
            if (height == 0) {
                // If the observer is no longer alive, no retry is registered and the code below
                // runs with height 0, recording the new state while translating by 0.
                ViewTreeObserver vto = toolbar.getViewTreeObserver();
                if (vto.isAlive()) {
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewTreeObserver currentVto = toolbar.getViewTreeObserver();
                            if (currentVto.isAlive()) {
                                currentVto.removeOnPreDrawListener(this);
                            }
                            // Runs again with the same target; if mVisible already matches by now
                            // nothing happens, and a height still at 0 registers another listener.
                            toggle(visible);
                            return true;
                        }
                    });
                    return;
                }
            }
            mVisible = visible;

            // E.g. a 168 px toolbar hides by animating to -168 over 200 ms and shows by returning
            // to 0.
            int translationY = visible ? 0 : -height;
            ViewPropertyAnimator.animate(toolbar).setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(200).translationY(translationY);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "VIDEO STREAM",
                "CLICK_TO_PLAY", null, null);
        // The analytics event above is logged even while a load is running or the list is empty.
        if (!loading) {
            if (videos != null && videos.size() > 0) {
                // Any item but the first hides the toolbar before the video opens.
                if (position != 1) {
                    toggle(false);
                }
                // Position 0 is the non-selectable header, so position 1 maps to videos.get(0) and
                // position n to index n - 1.
                Video video = videos.get(position - 1);
                if (video != null) {
                    UtilitiesHelper.showMultimedia(getLifecycleActivity(), video.getLink());
                }
            }
        }
    }

    @Override
    public void onSuccess(RequestType requestType, PaloModelOllieSerializable response) {
        loading = false;
        // A null or non-Videos response goes to the generic error text, since a bare VolleyError
        // is none of the connectivity types.
        if (response == null || !(response instanceof Videos)) {
            showError(new VolleyError());
            return;
        }
        videoStore = (Videos) response;
        if (videoStore != null) {
            videos = videoStore.getVideos();
        }
        // A null or empty list is shown as the generic error, not as an empty list.
        if (videos != null && videos.size() > 0) {
            // A new adapter is built for every successful response, replacing any earlier one.
            initList();
            showData();
        } else {
            showError(new VolleyError());

        }
    }

    @Override
    public void onFailure(RequestType requestType, VolleyError error) {
        showError(error);
        loading = false;
    }

    /**
     * showLoading, showError and showData each leave exactly one of the progress wheel, the list
     * and the error panel visible.
     */
    private void showLoading() {
        initProgress.setVisibility(View.VISIBLE);
        videosListView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showError(VolleyError error) {
        errorLayout.setVisibility(View.VISIBLE);
        SyvitroTextView errorText = errorLayout.findViewById(R.id.txtv_error_text);
        // NetworkError, TimeoutError and NoConnectionError get the connectivity message; any other
        // error, or null, gets the generic one.
        if (error != null && (error instanceof NetworkError || error instanceof TimeoutError
                || error instanceof NoConnectionError)) {
            errorText.setText(R.string.error_connectivity);
        } else {
            errorText.setText(R.string.error_generic);
        }
        initProgress.setVisibility(View.GONE);
        videosListView.setVisibility(View.GONE);
    }

    private void showData() {
        initProgress.setVisibility(View.GONE);
        videosListView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    private void initList() {
        videoAdapter = new VideoAdapter(getLifecycleActivity(), videos);
        videosListView.setAdapter(videoAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clear the menu before inflating the refresh item.
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

        case R.id.menu_item_refresh:
            // fetchVideos does not check loading, so a refresh during a load issues another
            // request.
            fetchVideos();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onClick(View view) {
        // The error panel's refresh image is the only view that registers this fragment as its
        // click listener.
        switch (view.getId()) {
        case R.id.imgv_error_refresh:
            fetchVideos();
        }
    }
}
