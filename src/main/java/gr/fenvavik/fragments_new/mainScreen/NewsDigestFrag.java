/*
 * Shows the clusters of a stored news digest as a vertical list, with ad rows mixed in when ads
 * are enabled, and keeps the list's scroll position on the host activity across stops.
 * onCreateView shows the progress wheel. Each onStart builds the list from the latest stored
 * digest and logs analytics. onResume may then swap in the digest picked in the host's
 * all_digests. onStop saves the first visible row into digestTabPosition, which the next
 * initListview scrolls back to.
 */
package gr.fenvavik.fragments_new.mainScreen;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.syvitro.fragments.SyvitroSupportFragment;
import co.syvitro.utils.helper.LogHelper;
import co.syvitro.views.ProgressWheel;

import gr.fenvavik.R;
import gr.fenvavik.activities_new.MainAct2;
import gr.fenvavik.adapters_new.HomeDigestAdapter;
import gr.fenvavik.adapters_new.WrapperRecyclerAdapter;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helper.LocalizedStatics;
import gr.fenvavik.helpers_new.InsetDivider;
import gr.fenvavik.models.db.Cluster;
import gr.fenvavik.models.db.Digest;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsDigestFrag extends SyvitroSupportFragment {

    HomeDigestAdapter digestAdapter;
    RecyclerView newsDigestRecyclerView;
    ProgressWheel mProgress;
    /**
     * onCreate assigns this again from the attached activity, and every later lifecycle method
     * reads the value set there.
     */
    MainAct2 mainActivity = (MainAct2) getLifecycleActivity();
    private onFirstTabFragmentInteraction mListener;
    private Digest digest;
    /**
     * Ad spacing passed to WrapperRecyclerAdapter as its show-per and start-at arguments; where
     * the ads land is decided by that adapter.
     */
    private static int ad_show_per = 6;
    private static int ad_start_at = 3;

    public static NewsDigestFrag newInstance() {
        return new NewsDigestFrag();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The cast relies on initListview having installed a LinearLayoutManager.
        if (newsDigestRecyclerView.getLayoutManager() != null) {
            mainActivity.digestTabPosition = ((LinearLayoutManager) newsDigestRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainAct2) getLifecycleActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The wheel is made visible here and stays up until initListview or setDigest hides it.
        View v = inflater.inflate(R.layout.fragment_new_digest_list_home1, container, false);
        newsDigestRecyclerView = v.findViewById(R.id.rv_home_news_digest);
        mProgress = v.findViewById(R.id.progress_wheel_main);
        mProgress.setVisibility(View.VISIBLE);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        initListview();
        sendAnalytics();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each all_digests entry is a map whose "digest" key holds the Digest. With 3 entries and
        // digest_current_index 2, the list keeps the digest loaded in onStart, while index 0 or 1
        // replaces it.
        if (mainActivity.all_digests != null && mainActivity.all_digests.size() > 0) {
            if (mainActivity.digest_current_index != mainActivity.all_digests.size() - 1) {
                setDigest((Digest) mainActivity.all_digests.get(mainActivity.digest_current_index).get("digest"));
            }
        }
    }

    /**
     * Runs on every onStart, so the adapter is rebuilt from storage each time the fragment becomes
     * visible.
     */
    private void initListview() {
        mProgress.setVisibility(View.VISIBLE);
        newsDigestRecyclerView.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
        InsetDivider divider = new InsetDivider.Builder(getLifecycleActivity())
                .orientation(LinearLayoutManager.VERTICAL)
                .dividerHeight(getResources().getDimensionPixelSize(R.dimen.padding_large))
                .color(getResources().getColor(R.color.digest_list_background_start))
                .overlay(true)
                .build();
        // Added once, though every onStart runs this again.
        if (newsDigestRecyclerView.getItemDecorationCount() == 0) {
            newsDigestRecyclerView.addItemDecoration(divider);
        }
        // When no digest is stored this is null: no adapter is set, and only the wheel is hidden.
        digest = Digest.getLatestDigest(false);
        if (digest != null) {
            ArrayList<Cluster> clusterList = (ArrayList<Cluster>) digest.getClusters();
            digestAdapter = new HomeDigestAdapter(getLifecycleActivity(), clusterList);
            if (LocalizedStatics.Ads_ENABLED) {
                WrapperRecyclerAdapter wrapperRecyclerAdapter = new WrapperRecyclerAdapter(R.layout.item_ad_digestist, digestAdapter, ad_show_per,
                        ad_start_at, getLifecycleActivity());
                newsDigestRecyclerView.setAdapter(wrapperRecyclerAdapter);
            } else {
                newsDigestRecyclerView.setAdapter(digestAdapter);
            }
            mProgress.setVisibility(View.GONE);
            if (newsDigestRecyclerView.getLayoutManager() != null) {
                // Restores the row saved by onStop so returning to the tab keeps its place.
                newsDigestRecyclerView.getLayoutManager().scrollToPosition(mainActivity.digestTabPosition);
            }
        }
        mProgress.setVisibility(View.GONE);
    }

    /**
     * Binds a digest the same way initListview does, but does not restore the scroll position.
     * Because the parameter shadows the field, sendAnalytics still reports the digest loaded in
     * onStart.
     */
    public void setDigest(Digest digest) {
        if (digest != null) {
            ArrayList<Cluster> clusterList = (ArrayList<Cluster>) digest.getClusters();
            digestAdapter = new HomeDigestAdapter(getLifecycleActivity(), clusterList);
            if (LocalizedStatics.Ads_ENABLED) {
                WrapperRecyclerAdapter wrapperRecyclerAdapter = new WrapperRecyclerAdapter(R.layout.item_ad_digestist, digestAdapter, ad_show_per,
                        ad_start_at, getLifecycleActivity());
                newsDigestRecyclerView.setAdapter(wrapperRecyclerAdapter);
            } else {
                newsDigestRecyclerView.setAdapter(digestAdapter);
            }
            mProgress.setVisibility(View.GONE);
        }
        mProgress.setVisibility(View.GONE);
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

    /**
     * Logs nothing until initListview has found a digest; the digest type extra is derived from
     * its digest_time.
     */
    void sendAnalytics() {
        if (digest != null) {
            AnalyticsHelper.logScreenWithExtra(getLifecycleActivity(), "DIGEST_LIST_HOME_TAB", null);
            HashMap<Integer, String> triggerMap = new HashMap<>();
            triggerMap.put(AnalyticsHelper.ExtraValue.DIGEST_TYPE, AnalyticsHelper.getStringForDigestType(digest.getDigest_time()));
            AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "DIGESTS", "VIEW_DIGEST_LIST", null, triggerMap);
        }
    }

    @Override
    public void shown() {
        // Every call to shown logs a line and re-sends the screen and event analytics.
        LogHelper.with(NewsDigestFrag.class).d("Shown", "DigestListShown");
        sendAnalytics();
    }

    public interface onFirstTabFragmentInteraction {
        public void onFragmentInteraction(Uri uri);
    }


}
