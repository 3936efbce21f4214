/*
 * Fetches hot topics through RequestManager and shows them as pager pages, switching between a
 * progress wheel, the content and an error view. onResume either rebinds the adapter already
 * cached on MainAct2 or calls fetchData. onSuccess builds that adapter from whichever of the news
 * and blogs lists are non-empty, and onPause cancels any pending HOT_TOPICS request. The two
 * buttons and onPageSelected keep the button selection in step with the current page, and the
 * refresh image retries through fetchData.
 */
package gr.fenvavik.fragments_new.mainScreen;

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

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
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
import gr.fenvavik.activities_new.MainAct2;
import gr.fenvavik.adapters.HotTopicsAdapter;
import gr.fenvavik.enumerations.RequestType;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helpers_new.NonSwipeableViewPager;
import gr.fenvavik.io.RequestManager;
import gr.fenvavik.io.ResponseHandlerInterface;
import gr.fenvavik.models.HotTopic;
import gr.fenvavik.models.HotTopics;
import gr.fenvavik.models.PaloModelOllieSerializable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hot topics tab with a pager of up to two lists: news first, then blogs, switched by two buttons.
 * The pager adapter is kept on MainAct2 as hotTopicsAdapter, so a recreated view can reuse the data
 * without a new request.
 */
public class FatherHotTopicsFrag extends SyvitroSupportFragment implements ResponseHandlerInterface, ViewPager.OnPageChangeListener, View.OnClickListener {
    private NonSwipeableViewPager viewPager;
    private ProgressWheel progress;
    private RelativeLayout contentLayout;
    private RelativeLayout errorLayout;
    private NestedScrollView error_nested_wrapper;
    private ImageView refreshImageView;
    /**
     * Set only by onActivityResult, for request code 3000 with RESULT_OK. Once it is true,
     * fetchData returns without showing loading or sending a request, including from the refresh
     * image. Nothing in this class sets it back to false.
     */
    private boolean fromDetails = false;
    protected MainAct2 mainActivity;
    /**
     * Holds the last response. It is only read inside onSuccess.
     */
    private HotTopics hotTopics;
    //set the buttons.
    private Button newsButton;
    private Button blogsButton;
    private LinearLayout buttonsLayout;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be MainAct2, because onResume and onSuccess read and write its
        // hotTopicsAdapter.
        mainActivity = (MainAct2) this.getLifecycleActivity();
        setHasOptionsMenu(true);
    }

    private void fetchData() {
        if (!fromDetails) {
            showLoading();
            // The handler is passed as a WeakReference, and the result comes back through
            // onSuccess or onFailure below.
            RequestManager.getInstance(getLifecycleActivity()).getHotTopics(getLifecycleActivity(), new WeakReference<ResponseHandlerInterface>(this));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any pending request tagged HOT_TOPICS. If that request is cut short,
        // hotTopicsAdapter stays null, so the next onResume fetches again instead of rebinding.
        RequestManager.getInstance(getLifecycleActivity()).cancelRequestWithTag(RequestType.HOT_TOPICS.toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A cached adapter is preferred over a new request. The pager is rebound and reset to page
        // 0, which matches the news button being marked selected.
        if (mainActivity.hotTopicsAdapter != null && viewPager != null) {
            viewPager.setAdapter(mainActivity.hotTopicsAdapter);
            //set buttons too.
            if (mainActivity.hotTopicsAdapter.getCount() == 2) {
                newsButton.setSelected(true);
                blogsButton.setSelected(false);
            } else if (mainActivity.hotTopicsAdapter.getCount() < 2) {
                buttonsLayout.setVisibility(View.GONE);
            }
            viewPager.setCurrentItem(0);
        } else {
            fetchData();

        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing null as the root means the returned view is not attached here, and layout
        // attributes on its root that need a parent are not applied.
        View v = inflater.inflate(R.layout.fragment_new_hot_topics_home, null);
        errorLayout = v.findViewById(R.id.rellay_error);
        refreshImageView = v.findViewById(R.id.imgv_error_refresh);
        error_nested_wrapper = v.findViewById(R.id.nested_not_have_net);
        contentLayout = v.findViewById(R.id.rellay_content);
        viewPager = v.findViewById(R.id.pager_hot_topics);
        progress = v.findViewById(R.id.progress_wheel_main);
        buttonsLayout = v.findViewById(R.id.linlay_buttons);
        //set up buttons.
        newsButton = v.findViewById(R.id.btn_hot_topics_a);
        blogsButton = v.findViewById(R.id.btn_hot_topics_b);
        // Each page change, including those made by the buttons through setCurrentItem, reaches
        // onPageSelected and updates the button selection.
        viewPager.addOnPageChangeListener(this);
        newsButton.setTypeface(TypefaceHelper.get(getLifecycleActivity(), "fonts/Roboto-Medium.ttf"));
        newsButton.setText(R.string.hot_topics_button_a);
        blogsButton.setTypeface(TypefaceHelper.get(getLifecycleActivity(), "fonts/Roboto-Medium.ttf"));
        blogsButton.setText(R.string.hot_topics_button_b);
        newsButton.setOnClickListener(this);
        blogsButton.setOnClickListener(this);
        // All three clickable views share onClick below, which tells them apart by view id.
        refreshImageView.setOnClickListener(this);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onSuccess(RequestType type, PaloModelOllieSerializable result) {
        // A null result falls through to the generic error branch at the end of this method.
        hotTopics = (HotTopics) result;
        // The order of the adds fixes the page indexes: news is added first and blogs second. With
        // both lists, page 0 is news and page 1 is blogs. For example, 5 news items and an empty
        // blogs list give one entry, which becomes page 0 while the buttons are hidden.
        ArrayList<ArrayList<HotTopic>> splitHotTopics = new ArrayList<>();
        if (hotTopics != null) {
            if (hotTopics.getNewsHotTopics() != null && hotTopics.getNewsHotTopics().size() > 0) {
                for (HotTopic topic : hotTopics.getNewsHotTopics()) {
                    // setData is called on every topic before the list is handed to the adapter.
                    topic.setData();
                }
                splitHotTopics.add(hotTopics.getNewsHotTopics());
            }
            if (hotTopics.getBlogsHotTopics() != null && hotTopics.getBlogsHotTopics().size() > 0) {
                for (HotTopic topic : hotTopics.getBlogsHotTopics()) {
                    topic.setData();
                }
                splitHotTopics.add(hotTopics.getBlogsHotTopics());
            }
            if (splitHotTopics.size() > 0) {
                // The adapter is stored on MainAct2 so that onResume can reuse it without a
                // request. It is given the child fragment manager, so its page fragments belong to
                // this fragment.
                mainActivity.hotTopicsAdapter = new HotTopicsAdapter(getChildFragmentManager(), splitHotTopics);
                viewPager.setAdapter(mainActivity.hotTopicsAdapter);
                //set buttons too.
                if (splitHotTopics.size() == 2) {
                    newsButton.setSelected(true);
                    blogsButton.setSelected(false);
                } else if (splitHotTopics.size() < 2) {
                    buttonsLayout.setVisibility(View.GONE);
                }
                showData();
                // Runs only on this fetch path; the onResume reuse path does not call setFatherVp
                // again.
                viewPager.setFatherVp((ViewPager) getLifecycleActivity().findViewById(R.id.container));
            } else {
                // When both lists are missing or empty, a bare VolleyError matches none of the
                // connectivity types, so the generic error text is shown.
                showError(new VolleyError());
            }
        } else {
            showError(new VolleyError());
        }

    }

    @Override
    public void onFailure(RequestType type, VolleyError volleyError) {
        // A null error changes nothing on screen, so the progress wheel set by showLoading stays
        // visible.
        if (volleyError != null) {
            showError(volleyError);
            //outLog analytics
            HashMap<Integer, String> problem = new HashMap<>();
            String msgerror = volleyError != null && volleyError.getMessage() != null ? volleyError.getMessage().toString() : "";
            // The message falls back to an empty string when the error has none, and it is logged
            // under CRASH_LOG together with the request type.
            problem.put(AnalyticsHelper.ExtraValue.CRASH_LOG, "Request failed for type:" + type.toString() + " and with errormsg:" + msgerror);
            AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "EXCEPTION_LOG", "FatherHotTopicsFrag.java", null, problem);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only positions 0 and 1 are handled; any other position leaves the selection as it is.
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

    }

    /**
     * show loading indicator and hide other views
     */
    private void showLoading() {
        progress.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        error_nested_wrapper.setVisibility(View.GONE);
    }

    /**
     * show error message and hide other views
     *
     * @param error {@link com.android.volley.VolleyError} which will give as the actual error.
     */
    private void showError(VolleyError error) {
        errorLayout.setVisibility(View.VISIBLE);
        error_nested_wrapper.setVisibility(View.VISIBLE);
        SyvitroTextView txt = errorLayout.findViewById(R.id.txtv_error_text);
        // Network, timeout and no-connection errors get the connectivity text. Any other error,
        // including the bare VolleyError created in onSuccess, gets the generic text.
        if (error != null && error instanceof NetworkError || error instanceof TimeoutError || error instanceof NoConnectionError) {
            txt.setText(R.string.error_connectivity);
        } else {
            txt.setText(R.string.error_generic);
        }
        progress.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * show data and hide other views
     */
    private void showData() {
        progress.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        error_nested_wrapper.setVisibility(View.GONE);
    }

    /**
     * The buttons move the pager only after an adapter is set, but the analytics event is logged
     * in either case.
     */
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.btn_hot_topics_a: {
                if (viewPager != null && viewPager.getAdapter() != null) {
                    viewPager.setCurrentItem(0);
                }
                AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "HOT TOPICS", "CLICK_TO_SITES", null, null);
                break;
            }
            case R.id.btn_hot_topics_b: {
                if (viewPager != null && viewPager.getAdapter() != null) {
                    viewPager.setCurrentItem(1);
                }
                AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "HOT TOPICS", "CLICK_TO_BLOGS", null, null);
                break;
            }
            case R.id.imgv_error_refresh: {
                fetchData();
                break;

            }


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

    @Override
    public void shown() {
        //outlog analytics screen
        AnalyticsHelper.logScreenWithExtra(getLifecycleActivity(), "HOT_TOPICS_LIST_HOME_TAB", null);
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
     * An empty Bundle is set so that getArguments returns a bundle rather than null.
     */
    public static FatherHotTopicsFrag newInstance() {
        FatherHotTopicsFrag fragment = new FatherHotTopicsFrag();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

}
