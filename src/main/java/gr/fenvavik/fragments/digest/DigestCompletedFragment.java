/*
 * Shows the end screen of a digest: a ring of read against total clusters, a summary line and two
 * action buttons. onCreate reads the Digest from the arguments and caches its read count, cluster
 * total and time value. onCreateView binds the views and colours the ring by that time value.
 * onActivityCreated logs an analytics event, sets fonts and click listeners, then fills the texts.
 * Each button asks the host DigestDetailsActivity for an interstitial that finishes the activity,
 * and tells MainAct2, if its weak reference is still set, which section to open.
 */
package gr.fenvavik.fragments.digest;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import co.syvitro.fragments.SyvitroSupportFragment;
import co.syvitro.utils.helper.TypefaceHelper;
import co.syvitro.views.CircleProgress;
import co.syvitro.views.SyvitroTextView;

import gr.fenvavik.R;
import gr.fenvavik.activities.DigestDetailsActivity;
import gr.fenvavik.activities_new.MainAct2;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.manager.UiManager;
import gr.fenvavik.models.db.Cluster;
import gr.fenvavik.models.db.Digest;

import java.util.HashMap;
import java.util.List;

public class DigestCompletedFragment extends SyvitroSupportFragment implements View.OnClickListener {
    public static final String ARG_TIME = "DigestCompletedFragment:time";
    public static final String ARG_DIGEST = "DigestCompletedFragment:digest";
    private Button buttonA, buttonB;
    private SyvitroTextView infoTextView;
    private CircleProgress progress;
    /**
     * Defaults to 1 when no digest is given. It picks the ring colours and the time label, and the
     * value 2 switches button B to the video stream action.
     */
    int time = 1;
    /**
     * Both stay 0 without a digest, so readCount == total holds and initUi shows the completed
     * text with a total of 0.
     */
    private int readCount = 0, total = 0;
    private Digest digest;

    public DigestCompletedFragment() {

    }

    public static DigestCompletedFragment newInstance(Digest digest) {
        DigestCompletedFragment digestCompletedFragment = new DigestCompletedFragment();
        Bundle bundle = new Bundle();
        // The digest travels in the arguments as a Serializable so that onCreate can read it back
        // after the fragment is re-created.
        bundle.putSerializable(ARG_DIGEST, digest);
        digestCompletedFragment.setArguments(bundle);
        return digestCompletedFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(ARG_DIGEST)) {
            digest = (Digest) bundle.getSerializable(ARG_DIGEST);
            if (digest != null) {
                final List<Cluster> clusters = digest.getClusters();
                // Read once here; animateProgress reads it again so that clusters marked read
                // later are counted.
                readCount = digest.getReadClustersCount();
                time = digest.getDigest_time();
                total = clusters.size();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Needs onCreateView to have bound progress and a digest to be present. It resets the ring to
     * 0 and sets max to total before animating, so every call replays from empty; with 3 of 5 read
     * the ring fills to 3 of 5.
     */
    public void animateProgress() {
        readCount = digest.getReadClustersCount();
        initUi();
        progress.setProgress(0);
        progress.setMax(total);
        progress.animateProgress(readCount, 1000, 300);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // container.
        View v = inflater.inflate(R.layout.fragment_digest_completed, null);
        initUi(v);
        return v;
    }

    private void initUi(View v) {
        // Colours the whole window of the host activity, not only this fragment's view.
        getLifecycleActivity().getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        progress = v.findViewById(R.id.chart_digest_completed);
        // Fill and border colours both come from UiManager, keyed by the digest time value.
        progress.setFinishedColor(getResources().getColor(UiManager.getInstance().getFillColorId(time)));
        progress.setBorderColor(getResources().getColor(UiManager.getInstance().getColorId(time)));
        progress.setProgress(0);
        infoTextView = v.findViewById(R.id.txtv_digest_completed_info);
        buttonA = v.findViewById(R.id.btn_digest_completed_action_a);
        buttonB = v.findViewById(R.id.btn_digest_completed_action_b);
    }

    private void setupActionHandling() {
        buttonA.setOnClickListener(this);
        buttonB.setOnClickListener(this);
    }

    private void setTypeface() {
        buttonA.setTypeface(TypefaceHelper.get(getLifecycleActivity(), "fonts/Roboto-Medium.ttf"));
        buttonB.setTypeface(TypefaceHelper.get(getLifecycleActivity(), "fonts/Roboto-Medium.ttf"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final HashMap<Integer, String> extra = new HashMap<>();
        extra.put(AnalyticsHelper.ExtraValue.DIGEST_TYPE, AnalyticsHelper.getStringForDigestType(digest.getDigest_time()));
        // Logs DIGEST_END with the digest type each time this callback runs.
        AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "DIGEST_END", "DIGEST_LIST", null, extra);

        // The buttons were bound in onCreateView, which runs before this callback, so they exist
        // here.
        setTypeface();
        setupActionHandling();
        initUi();
    }

    /**
     * The host must be a DigestDetailsActivity because of the cast. If every cluster was read, the
     * text shows the total, for example 5; otherwise it shows read and total, for example 2 and 5,
     * each with the time label.
     */
    private void initUi() {
        ((DigestDetailsActivity) getLifecycleActivity()).requestNowAd();
        if (infoTextView != null) {
            if (readCount == total) {
                infoTextView.setText(getString(R.string.digest_completed, Integer.toString(total), getString(UiManager.getInstance().getStringTimeId(time))));
            } else {
                infoTextView.setText(getString(R.string.digest_completed_info, Integer.toString(readCount), Integer.toString(total), getString(UiManager.getInstance().getStringTimeId(time))));
            }
        }
        buttonA.setText(R.string.digest_completed_more_roi);
        if (time == 2) {
            buttonB.setText(R.string.digest_completed_video_stream);
        } else {
            buttonB.setText(R.string.digest_completed_hot_topics);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The interstitial finishes the activity in its callback, while MainAct2 is told "roi"
            // at once without waiting for the ad.
            case R.id.btn_digest_completed_action_a: {
                ((DigestDetailsActivity) getLifecycleActivity()).showInterstitial(new Runnable() {
                    @Override
                    public void run() {
                        getLifecycleActivity().finish();
                    }
                });
                if (MainAct2.mActivityRef != null && MainAct2.mActivityRef.get() != null) {
                    MainAct2.mActivityRef.get().ComesFromComplete("roi");
                }
                break;
            }
            // Sends "video" when time is 2 and "hot_topics" otherwise, matching the label initUi
            // gave button B.
            case R.id.btn_digest_completed_action_b: {

                if (MainAct2.mActivityRef != null && MainAct2.mActivityRef.get() != null) {
                    MainAct2 mainAct2 = MainAct2.mActivityRef.get();
                    if (time == 2) {
                        mainAct2.ComesFromComplete("video");
                    } else {
                        mainAct2.ComesFromComplete("hot_topics");
                    }
                }


                ((DigestDetailsActivity) getLifecycleActivity()).showInterstitial(new Runnable() {
                    @Override
                    public void run() {
                        getLifecycleActivity().finish();
                    }
                });
                break;
            }
            default:
                break;
        }


    }
}
