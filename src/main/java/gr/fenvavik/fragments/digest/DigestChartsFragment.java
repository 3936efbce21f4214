/*
 * Shows, for one of the last seven days, three animated progress circles for that day's digests,
 * one per digest time, each filled to its read-cluster count. onCreate reads the page index, and
 * onCreateView and onStart reset the circles to zero. onResume then builds a DigestManager, which
 * fills the seven dates, loads that date's digests and animates the circles. Tapping a circle that
 * has a digest swaps MenuFragment for a ClustersListFragment on the back stack.
 */
package gr.fenvavik.fragments.digest;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import co.syvitro.fragments.SyvitroSupportFragment;
import co.syvitro.views.CircleProgress;
import co.syvitro.views.SyvitroTextView;

import com.balysv.materialmenu.MaterialMenuDrawable;

import gr.fenvavik.R;
import gr.fenvavik.fragments.MenuFragment;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helper.DateHelper;
import gr.fenvavik.helper.UtilitiesHelper;
import gr.fenvavik.interfaces.OnFragmentInteractionListener;
import gr.fenvavik.models.DayDigests;
import gr.fenvavik.models.db.Digest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Displays 3 donut charts that show the number of read clusters of each digest in a particular day.
 *
 * The day number is defined by a page index {@link #ARG_PAGE}
 */
public class DigestChartsFragment extends SyvitroSupportFragment implements View.OnClickListener {

    /**
     * Page index from 0 to 6 into the DigestManager date arrays, where 6 is today and 0 is six
     * days ago.
     */
    public static final String ARG_PAGE = "DigestChartsFragment:page";
    /**
     * Each circle animates over 800 ms after a 100 ms start delay.
     */
    private static final int animationDuration = 800;
    private int page;
    private String date;
    private DayDigests dayDigests;
    private OnFragmentInteractionListener mListener;
    private SyvitroTextView dateTextView;
    private CircleProgress morningProgress;
    private CircleProgress noonProgress;
    private CircleProgress afternoonProgress;
    private SyvitroTextView morningTimeTextView;
    private SyvitroTextView middayTimeTextView;
    private SyvitroTextView noonTimeTextView;
    /**
     * Filled by the DigestManager constructor, so it can be read only after a DigestManager is
     * created, as initUi does.
     */
    private String[] daysForPresentation;
    private int animationStartDelay = 100;

    public DigestChartsFragment() {
        // Required empty public constructor
    }

    public static DigestChartsFragment newInstance(DayDigests dayDigests, int pageIndex) {
        DigestChartsFragment fragment = new DigestChartsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_PAGE)) {

            // Without the argument page stays 0, which is the oldest of the seven days.
            page = args.getInt(ARG_PAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_digest_charts, null);
        dateTextView = view.findViewById(R.id.txtv_date);
        afternoonProgress = view.findViewById(R.id.chart_afternoon);
        noonProgress = view.findViewById(R.id.chart_noon);
        morningProgress = view.findViewById(R.id.chart_morning);
        morningTimeTextView = view.findViewById(R.id.txtv_time_morning);
        middayTimeTextView = view.findViewById(R.id.txtv_time_midday);
        noonTimeTextView = view.findViewById(R.id.txtv_time_noon);

        // Starting at zero lets the animation in onResume grow from empty.
        morningProgress.setProgress(0);
        noonProgress.setProgress(0);
        afternoonProgress.setProgress(0);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initUi();
    }

    private void initUi() {
        // A new manager on each resume recomputes the seven dates from the current clock and fills
        // daysForPresentation before the next line reads it.
        DigestManager dManager = new DigestManager();
        date = daysForPresentation[page];

        List<Digest> digests = dManager.getDigestsForPage(page);

        dayDigests = new DayDigests();
        for (Digest digest : digests) {
            // Time 1 fills morning, 2 fills noon and 3 fills afternoon; other values are ignored.
            // A later digest with the same time replaces the earlier one.
            switch (digest.getDigest_time()) {
                case 1:
                    dayDigests.setMorningDigest(digest);
                    break;
                case 2:
                    dayDigests.setNoonDigest(digest);
                    break;
                case 3:
                    dayDigests.setAfternoonDigest(digest);
                    break;

                default:
                    break;
            }
        }
        if (!UtilitiesHelper.isEmpty(date)) {
            dateTextView.setText(date);
        }
        if (dayDigests != null) {
            if (dayDigests.getMorningDigest() != null) {
                int morningReadCount = dayDigests.getMorningDigest().getReadClustersCount();

                // The circle's target is the raw number of read clusters in that digest.
                morningProgress.animateProgress(morningReadCount, animationDuration, animationStartDelay);
                morningProgress.setOnClickListener(this);
            } else {
                // A slot with no digest is disabled and gets no click listener, so tapping it
                // opens nothing.
                morningProgress.setEnabled(false);
                morningTimeTextView.setEnabled(false);
            }

            if (dayDigests.getNoonDigest() != null) {
                int noonReadCount = dayDigests.getNoonDigest().getReadClustersCount();

                noonProgress.animateProgress(noonReadCount, animationDuration, animationStartDelay);
                noonProgress.setOnClickListener(this);
            } else {
                noonProgress.setEnabled(false);
                middayTimeTextView.setEnabled(false);
            }

            if (dayDigests.getAfternoonDigest() != null) {
                int afternoonReadCount = dayDigests.getAfternoonDigest().getReadClustersCount();

                afternoonProgress.animateProgress(afternoonReadCount, animationDuration, animationStartDelay);
                afternoonProgress.setOnClickListener(this);
            } else {
                afternoonProgress.setEnabled(false);
                // The afternoon chart is paired with noonTimeTextView, and the noon chart with
                // middayTimeTextView.
                noonTimeTextView.setEnabled(false);
            }

        }
    }


    @Override
    public void onClick(View view) {
        Digest digest = null;
        switch (view.getId()) {
            case R.id.chart_morning:
                digest = dayDigests.getMorningDigest();
                break;
            case R.id.chart_noon:
                digest = dayDigests.getNoonDigest();
                break;
            case R.id.chart_afternoon:
                digest = dayDigests.getAfternoonDigest();
                break;

            default:
                break;
        }

        HashMap<Integer, String> eventMap = new HashMap<>();
        if (digest != null) {
            eventMap.put(AnalyticsHelper.ExtraValue.DIGEST_ID, Long.toString(digest.getDigest_id()));
            eventMap.put(AnalyticsHelper.ExtraValue.DIGEST_TIMESTAMP, Integer.toString(digest.getDigest_time()));
            eventMap.put(AnalyticsHelper.ExtraValue.DIGEST_DATE, digest.getDigest_date());
        }

        // The click is logged even when no digest matched, with an empty extras map; navigation
        // happens only when one did.
        AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "DIGESTS", "CYCLES_CLICKS", null, eventMap);
        if (digest != null) {
            FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            // Detaches the menu found by its class-name tag, adds the cluster list in its place,
            // and puts both on the back stack so Back reattaches the menu.
            ft.detach(getLifecycleActivity().getSupportFragmentManager().findFragmentByTag(MenuFragment.class.getSimpleName()));
            ft.add(R.id.container, ClustersListFragment.newInstance(digest), ClustersListFragment.class.getSimpleName());
            ft.addToBackStack(null);
            // Allowed to commit even after the activity's state is saved; if that state is
            // restored, the transaction is not kept.
            ft.commitAllowingStateLoss();

            // Runs the transaction now, so the cluster list is added before the host animates the
            // menu icon.
            getLifecycleActivity().getSupportFragmentManager().executePendingTransactions();
            mListener.animate(MaterialMenuDrawable.IconState.BURGER);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement the listener, the exception is ignored and
            // mListener stays null.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets the circles each time the fragment starts, so returning to the page re-animates
        // them from zero in onResume.
        if (morningProgress != null) morningProgress.setProgress(0);
        if (noonProgress != null) noonProgress.setProgress(0);
        if (afternoonProgress != null) afternoonProgress.setProgress(0);
    }

    public class DigestManager {

        private String[] days;

        public DigestManager() {
            initDays();
        }

        private void initDays() {
            // The loop fills from index 6 down, starting with today and stepping back one day each
            // time, so days[6] is today and days[5] is yesterday.
            daysForPresentation = new String[7];
            days = new String[7];
            // These "yyyy-MM-dd" strings are the keys passed to Digest.getDigestsForDate, while
            // daysForPresentation holds the display text.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", new Locale("el", "GR"));
            Date today = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(today);
            for (int i = 6; i >= 0; i--) {

                daysForPresentation[i] = DateHelper.formatFullDigestDateTime(calendar.getTimeInMillis());
                days[i] = dateFormatter.format(calendar.getTime());
                calendar.add(Calendar.DATE, -1);

            }
        }

        public List<Digest> getDigestsForPage(int pageNumber) {
            // pageNumber must be between 0 and 6; any other value throws
            // ArrayIndexOutOfBoundsException.
            return Digest.getDigestsForDate(days[pageNumber]);
        }

    }
}
