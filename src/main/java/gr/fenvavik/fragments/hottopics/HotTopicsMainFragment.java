/*
 * Loads hot topics through RequestManager and shows them as pager pages with two buttons,
 * switching between a loading wheel, the content and an error layout. A load starts in fetchData,
 * which shows the wheel and sends the request with a weak reference back to this fragment. The
 * reply goes to onSuccess, which builds the pages or falls into showError, or to onFailure. The
 * buttons move the pager, and onPageSelected moves the button selection back, so the two stay in
 * step. onPause and onResume share cancelledWhileLoading, and views are bound in onCreateView
 * before onActivityCreated calls fetchData.
 */
package gr.fenvavik.fragments.hottopics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import co.syvitro.fragments.SyvitroSupportFragment;
import co.syvitro.utils.helper.TypefaceHelper;
import co.syvitro.views.ProgressWheel;
import co.syvitro.views.SyvitroTextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import gr.fenvavik.R;
import gr.fenvavik.adapters.HotTopicsAdapter;
import gr.fenvavik.enumerations.RequestType;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.io.RequestManager;
import gr.fenvavik.io.ResponseHandlerInterface;
import gr.fenvavik.models.HotTopic;
import gr.fenvavik.models.HotTopics;
import gr.fenvavik.models.PaloModelOllieSerializable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Hot-topic pages in a pager: page 0 is news (button A), page 1 is blogs (button B) when both
 * lists are present. Data is loaded once when the activity is created, again on resume when a
 * pause cut that load short, and otherwise only through the error view's refresh icon.
 */
public class HotTopicsMainFragment extends SyvitroSupportFragment implements ResponseHandlerInterface, ViewPager.OnPageChangeListener,
        View.OnClickListener {

    /**
     * Last parsed response; it is assigned and read only inside onSuccess.
     */
    private HotTopics hotTopics;
    private Toolbar toolbar;
    private ImageView refreshImageView;
    private RelativeLayout errorLayout;
    private ProgressWheel progress;
    private RelativeLayout contentLayout;
    private SyvitroTextView titleTextView;
    private LinearLayout buttonsLayout;
    private Button newsButton;
    private Button blogsButton;
    private ViewPager viewPager;
    /**
     * Becomes true only after a RESULT_OK reply to request code 3000 and is never reset in this
     * class, so from then on fetchData returns without showing the wheel or sending a request,
     * including the resume retry and the refresh icon.
     */
    private boolean fromDetails = false;
    /**
     * Set when onPause cancels the request while it is still loading, so onResume sends it again.
     */
    private boolean cancelledWhileLoading = false;

    public HotTopicsMainFragment() {
    }

    public static HotTopicsMainFragment newInstance() {
        final HotTopicsMainFragment f = new HotTopicsMainFragment();

        Bundle bundle = new Bundle();

        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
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
    public void onResume() {
        super.onResume();
        // The flag is recomputed on every pause, so it needs no reset here; a fragment that paused
        // with content or an error on screen keeps that state and sends nothing.
        if (cancelledWhileLoading) {
            fetchData();
        }
    }

    private void fetchData() {
        if (!fromDetails) {
            showLoading();
            // The handler goes in a WeakReference, so the pending request does not by itself keep
            // this fragment reachable; the result comes back through onSuccess or onFailure.
            RequestManager.getInstance(getLifecycleActivity()).getHotTopics(
                    getLifecycleActivity(),
                    new WeakReference<ResponseHandlerInterface>(this)
            );
        }
    }

    @Override
    public void onPause() {
        // Drops any pending hot-topics request, so onSuccess/onFailure are not delivered to a
        // paused fragment. One dropped while loading is sent again on resume.
        cancelledWhileLoading = progress.getVisibility() == View.VISIBLE;
        RequestManager.getInstance(getLifecycleActivity()).cancelRequestWithTag(RequestType.HOT_TOPICS.toString());
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so showLoading can already reach the progress, content and
        // error views; the toolbar title is set here for the same reason.
        fetchData();
        initToolbar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the root view gets no layout params from a container.
        View view = inflater.inflate(R.layout.fragment_hot_topics, null);

        errorLayout = view.findViewById(R.id.rellay_error);
        refreshImageView = view.findViewById(R.id.imgv_error_refresh);
        contentLayout = view.findViewById(R.id.rellay_content);
        viewPager = view.findViewById(R.id.pager_hot_topics);
        progress = view.findViewById(R.id.progress_wheel_main);
        buttonsLayout = view.findViewById(R.id.linlay_buttons);
        newsButton = view.findViewById(R.id.btn_hot_topics_a);
        blogsButton = view.findViewById(R.id.btn_hot_topics_b);

        // Swipes reach onPageSelected, which keeps the button selection in step with the visible
        // page.
        viewPager.setOnPageChangeListener(this);

        newsButton.setTypeface(TypefaceHelper.get(getLifecycleActivity(), "fonts/Roboto-Medium.ttf"));
        newsButton.setText(R.string.hot_topics_button_a);
        blogsButton.setTypeface(TypefaceHelper.get(getLifecycleActivity(), "fonts/Roboto-Medium.ttf"));
        blogsButton.setText(R.string.hot_topics_button_b);

        newsButton.setOnClickListener(this);
        blogsButton.setOnClickListener(this);

        toolbar = view.findViewById(R.id.toolbar);

        titleTextView = toolbar.findViewById(R.id.txtv_title);

        refreshImageView.setOnClickListener(this);

        return view;
    }

    private void initToolbar() {
        titleTextView.setText(R.string.title_hot_topics);
    }

    @Override
    public void onSuccess(RequestType requestType, PaloModelOllieSerializable responseObject) {

        // A null response skips both groups below and ends in the generic error.
        hotTopics = (HotTopics) responseObject;

        // Holds one entry per non-empty group, news before blogs, so an entry's index is its page
        // number. Example: no news and 3 blog topics give a list of size 1 whose page 0 shows
        // blogs.
        ArrayList<ArrayList<HotTopic>> hotTopicsList = new ArrayList<>();

        if ((hotTopics != null) && (hotTopics.getNewsHotTopics() != null) && (hotTopics.getNewsHotTopics().size() > 0)) {
            for (HotTopic hotTopic : hotTopics.getNewsHotTopics()) {
                // Each topic in a group gets setData before the adapter receives that list.
                hotTopic.setData();
            }
            hotTopicsList.add(hotTopics.getNewsHotTopics());
        }

        if ((hotTopics != null) && (hotTopics.getBlogsHotTopics() != null) && (hotTopics.getBlogsHotTopics().size() > 0)) {
            for (HotTopic hotTopic : hotTopics.getBlogsHotTopics()) {
                hotTopic.setData();
            }
            hotTopicsList.add(hotTopics.getBlogsHotTopics());
        }

        if (hotTopicsList.size() > 0) {
            viewPager.setAdapter(new HotTopicsAdapter(getChildFragmentManager(), hotTopicsList));
            // Two pages start on page 0, so button A is marked; with one page the button row is
            // hidden, as there is nothing to switch to.
            if (hotTopicsList.size() == 2) {
                newsButton.setSelected(true);
                blogsButton.setSelected(false);
            } else if (hotTopicsList.size() < 2) {
                buttonsLayout.setVisibility(View.GONE);
            }
            showData();
        } else {
            // Both groups missing or empty count as a failure; a bare VolleyError is none of the
            // connectivity types, so the generic message shows.
            showError(new VolleyError());
        }
    }


    @Override
    public void onFailure(RequestType requestType, VolleyError error) {
        showError(error);
    }

    private void showLoading() {
        progress.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Network, timeout and no-connection errors get the connectivity message; any other error, or
     * null, gets the generic one. The error view stays up until the next showLoading or showData.
     */
    private void showError(VolleyError error) {

        errorLayout.setVisibility(View.VISIBLE);

        SyvitroTextView errorTextView = errorLayout.findViewById(R.id.txtv_error_text);

        if ((error != null)) {
            if ((error instanceof NetworkError) || (error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                errorTextView.setText(R.string.error_connectivity);
            } else {
                errorTextView.setText(R.string.error_generic);
            }
        } else {
            errorTextView.setText(R.string.error_generic);
        }

        progress.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
    }

    private void showData() {
        progress.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Not in use
    }

    @Override
    public void onPageSelected(int position) {
        // Only the two pages the adapter can hold are handled; any other position leaves both
        // buttons as they were.
        if (position == 0) {
            newsButton.setSelected(true);
            blogsButton.setSelected(false);
        } else if (position == 1) {
            newsButton.setSelected(false);
            blogsButton.setSelected(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Not in use
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_hot_topics_a:
                // Before a successful load the pager has no adapter, so the tap only logs the
                // event below.
                if (viewPager != null && viewPager.getAdapter() != null) {
                    viewPager.setCurrentItem(0);
                }
                // Logged on each tap, even when that page is already shown or no data has loaded.
                AnalyticsHelper.logEventWithExtra(
                        getLifecycleActivity(),
                        "HOT TOPICS",
                        "CLICK_TO_SITES",
                        null,
                        null);
                break;
            case R.id.btn_hot_topics_b:
                if (viewPager != null && viewPager.getAdapter() != null) {
                    viewPager.setCurrentItem(1);
                }
                AnalyticsHelper.logEventWithExtra(
                        getLifecycleActivity(),
                        "HOT TOPICS",
                        "CLICK_TO_BLOGS",
                        null,
                        null);
                break;
            case R.id.imgv_error_refresh:
                // Retries through fetchData, so it does nothing once fromDetails is set.
                fetchData();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 3000) {

            if (resultCode == Activity.RESULT_OK) {

                fromDetails = true;
            }
        }
    }
}
