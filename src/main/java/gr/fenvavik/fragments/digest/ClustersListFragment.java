/*
 * Lists the clusters of one digest, either passed as an argument or, if none is passed, the latest
 * digest, and opens DigestDetailsActivity when a row is tapped. onCreate reads the digest,
 * onCreateView finds the views, and onActivityCreated adds a transparent header row before setting
 * the adapter, so every cluster sits one adapter position below its list index. onResume reloads
 * the clusters, fills the toolbar and logs analytics. The FAB's scroll callbacks slide the toolbar
 * in or out. When the detail screen returns, the list scrolls to the page it reports. A tutorial
 * overlay replaces the FAB until the user dismisses it once.
 */
package gr.fenvavik.fragments.digest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import co.syvitro.fragments.SyvitroSupportFragment;
import co.syvitro.views.SyvitroOverScrollListView;
import co.syvitro.views.SyvitroTextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;
import com.nineoldandroids.view.ViewPropertyAnimator;

import gr.fenvavik.R;
import gr.fenvavik.activities.DigestDetailsActivity;
import gr.fenvavik.adapters.DigestAdapter;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helper.DateHelper;
import gr.fenvavik.helper.SharedPreferencesHelper;
import gr.fenvavik.manager.UiManager;
import gr.fenvavik.models.db.Cluster;
import gr.fenvavik.models.db.Digest;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Displays all of the {@link gr.fenvavik.models.db.Cluster} linked to a particular {@link gr.fenvavik.models.db.Digest}. A {@link Digest}
 * is received as an argument
 * <p/>
 * It uses {@link gr.fenvavik.activities.DigestDetailsActivity} to view detailed instances of the {@link gr.fenvavik.models.db.Cluster}.
 */
public class ClustersListFragment extends SyvitroSupportFragment implements ScrollDirectionListener, AdapterView
        .OnItemClickListener, View.OnClickListener {

    /**
     * Argument key under which newInstance stores the serialized Digest that onCreate reads back.
     */
    public static final String ARG_DIGEST = "ClustersListFragment:digest";
    private FloatingActionButton fab;
    private FloatingActionButton tutorialFab;
    private MaterialMenuDrawable tutorialMenuDrawable;
    private Toolbar toolbar;
    private SyvitroOverScrollListView newsListView;
    private RelativeLayout errorLayout;
    private DigestAdapter digestAdapter;
    private ImageView refreshImageView;
    /**
     * Toolbar state last applied by toggle; it starts true because the toolbar is shown on
     * creation.
     */
    private boolean mVisible = true;
    private ArrayList<Cluster> clusters;
    private LinearLayout tutorialLayout;
    /**
     * Index of the cluster in the first visible row: its adapter position less the header row, so
     * 0 is the first cluster. A detail result can overwrite it.
     */
    private int position = 0;
    private boolean fromDetails = false;

    /**
     * Stays null when no argument was given and no latest digest exists; onResume then does
     * nothing.
     */
    private Digest digest;

    public ClustersListFragment() {
    }

    public static ClustersListFragment newInstance(Digest digest) {
        ClustersListFragment fragment = new ClustersListFragment();
        Bundle args = new Bundle();

        args.putSerializable(ARG_DIGEST, digest);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_news_list, null);
        initUi(v);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without the argument, digest stays null and onActivityCreated falls back to
        // Digest.getLatestDigest(false).
        if (args != null && args.containsKey(ARG_DIGEST)) {
            digest = (Digest) args.getSerializable(ARG_DIGEST);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This blank, non-focusable Toolbar becomes list position 0 and reserves room under the
        // real toolbar; the -1 in onItemClick and the +1 in onActivityResult exist because of it.
        Toolbar tb = new Toolbar(getLifecycleActivity());
        tb.setSelected(false);
        tb.setFocusable(false);
        tb.setFocusableInTouchMode(false);
        tb.setBackgroundColor(Color.TRANSPARENT);

        // The header is sized only when the real toolbar has a minimum height: its height is that
        // minimum less padding_large. For example, 168 px less 24 px gives a 144 px row.
        int height = ViewCompat.getMinimumHeight(toolbar);
        if (height > 0) {
            tb.setMinimumHeight((int) getResources().getDimension(R.dimen.padding_xlarge));
            tb.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((height) - getResources()
                    .getDimension(R.dimen.padding_large))));
        }

        // The header is added before initClusters calls setAdapter, so it is in place when the
        // adapter is attached.
        newsListView.addHeaderView(tb);

        if (digest != null) {
            initClusters();
        } else {
            digest = Digest.getLatestDigest(false);
            if (digest != null) {
                initClusters();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (digest != null) {
            // The cluster list is re-read on each resume and handed to the existing adapter, so
            // the clusters field and the adapter data stay the same list that onItemClick indexes.
            clusters = (ArrayList<Cluster>) digest.getClusters();

            if (digestAdapter != null) {
                digestAdapter.setData(clusters);
            }
            initToolbar();
            presentTutorial();

            HashMap<Integer, String> eventMap = new HashMap<>();
            eventMap.put(AnalyticsHelper.ExtraValue.DIGEST_TYPE, AnalyticsHelper.getStringForDigestType(digest.getDigest_time()));
            AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "DIGESTS", "VIEW_DIGEST_LIST", null, eventMap);

        }
    }

    private void initUi(View v) {
        // Colors the whole window, not just this fragment's view.
        getLifecycleActivity().getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        tutorialLayout = v.findViewById(R.id.linlay_tutorial_digest);
        tutorialFab = v.findViewById(R.id.btn_menu_tutorial);

        // The tutorial button starts hidden; presentTutorial shows it only while the tutorial flag
        // is unset.
        tutorialFab.hide(false);

        tutorialMenuDrawable = new MaterialMenuDrawable(getLifecycleActivity(), Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        tutorialMenuDrawable.setIconState(MaterialMenuDrawable.IconState.BURGER);
        tutorialFab.setImageDrawable(tutorialMenuDrawable);

        toolbar = v.findViewById(R.id.toolbar);
        newsListView = v.findViewById(R.id.listview_news);

        // The main FAB comes from the activity's layout, not the fragment's. Attaching it with
        // this as listener is what routes list scrolling to onScrollDown and onScrollUp.
        fab = getLifecycleActivity().findViewById(R.id.btn_menu);
        fab.attachToListView(newsListView, this);
        newsListView.setOverscrollDistance(0);
        newsListView.setOnItemClickListener(this);

        tutorialLayout.setOnClickListener(this);
        tutorialFab.setOnClickListener(this);

    }

    private void initToolbar() {

        ImageView toolbarIcon = toolbar.findViewById(R.id.imgv_toolbar_icon);
        SyvitroTextView toolbarTitle = toolbar.findViewById(R.id.txtv_title);
        int toolbarIconId;
        // Digest times 1, 2 and 3 choose the three timestamp icons; any other value uses the icon
        // UiManager provides.
        switch (digest.getDigest_time()) {
            case 1:
                toolbarIconId = R.mipmap.ic_timestamp_morning_sm;
                break;

            case 2:
                toolbarIconId = R.mipmap.ic_timestamp_midday_sm;
                break;

            case 3:
                toolbarIconId = R.mipmap.ic_timestamp_noon_sm;
                break;

            default:
                toolbarIconId = UiManager.getInstance().getToolbarIconId();
                break;
        }

        toolbarIcon.setImageResource(toolbarIconId);
        // The timestamp is in seconds; multiplying by 1000L converts it to milliseconds in long
        // arithmetic, so 1,700,000,000 s becomes 1,700,000,000,000 ms without int overflow.
        toolbarTitle.setText(DateHelper.formatFullDigestDateTime(digest.getDigest_timestamp() * 1000L));
    }

    private void initClusters() {
        // The cast requires getClusters to return an ArrayList; any other List type throws
        // ClassCastException.
        clusters = (ArrayList<Cluster>) digest.getClusters();

        digestAdapter = new DigestAdapter(getLifecycleActivity(), clusters);
        newsListView.setAdapter(digestAdapter);
        newsListView.setFooterDividersEnabled(false);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // fab is null on the first attach because initUi has not run yet; it is shown only on a
        // later re-attach.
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
        // Scrolling down brings the toolbar back and scrolling up hides it.
        toggle(true);
    }

    @Override
    public void onScrollUp() {
        toggle(false);
    }

    private void toggle(boolean visible) {
        // The state is recorded after the height check, so the pre-draw retry still finds the
        // change pending. Repeated calls with the value already recorded do nothing.
        if (mVisible != visible) {
            int height = toolbar.getHeight();

            // Toolbar not measured yet: retry once it is about to be drawn
            if (height == 0) {
                ViewTreeObserver vto = toolbar.getViewTreeObserver();
                if (vto.isAlive()) {
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewTreeObserver currentVto = toolbar.getViewTreeObserver();
                            if (currentVto.isAlive()) {
                                currentVto.removeOnPreDrawListener(this);
                            }
                            toggle(visible);
                            return true;
                        }
                    });
                    return;
                }
            }
            mVisible = visible;
            // Hiding shifts the toolbar up by its own height, for example -168 for a 168 px
            // toolbar; showing returns it to 0.
            int translationY = visible ? 0 : -height;

            ViewPropertyAnimator.animate(toolbar).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200)
                    .translationY(translationY);

        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // opening an Activity that shows the entire article
        if (position >= 1) {

            // little-hack. The first position is used by the placeholderView
            // in order to show the toolbar

            Cluster cluster = clusters.get(position - 1);

            Intent detailActivityIntent = new Intent(getLifecycleActivity(), DigestDetailsActivity.class);

            detailActivityIntent.putExtra(DigestDetailsActivity.EXTRA_PAGE, position - 1);
            // The whole list and the tapped index are passed, so the detail screen can page
            // through every cluster.
            detailActivityIntent.putExtra(DigestDetailsActivity.EXTRA_CLUSTERS, clusters);

            // Request code 1000 is what onActivityResult checks for.
            startActivityForResult(detailActivityIntent, 1000);

            // Records the first visible cluster's list index, for example adapter position 3
            // becomes 2. This is the fallback if the result carries no page.
            this.position = newsListView.getFirstVisiblePosition() - 1;

            // Marks the cluster read in memory; notifyDataSetChanged after the result redraws the
            // list with it.
            cluster.setRead(true);

            // Tapping the first cluster leaves the toolbar as it is; any other tap hides it.
            if (position != 1) {
                toggle(false);
            }


            // Any exception while building or sending the event is ignored, and the detail
            // activity has already been started.
            try {

                HashMap<Integer, String> eventMap = new HashMap<>();
                eventMap.put(AnalyticsHelper.ExtraValue.CLUSTER_ID, cluster.getCluster_id());
                eventMap.put(AnalyticsHelper.ExtraValue.CATEGORY, cluster.getCategorySlug());
                eventMap.put(AnalyticsHelper.ExtraValue.DIGEST_ID, Long.toString(cluster.getDigest().getDigest_id()));
                eventMap.put(AnalyticsHelper.ExtraValue.CLUSTER_TITLE, cluster.getTitle());
                eventMap.put(AnalyticsHelper.ExtraValue.DIGEST_TYPE, AnalyticsHelper.getStringForDigestType(cluster.getDigest().getDigest_time()));
                AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "DIGESTS", "CLUSTER_VIEW", null, eventMap);

            } catch (Exception e) {

            }

        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            // A result other than RESULT_OK, or an uncreated list or adapter, takes the else
            // branch.
            if (resultCode == Activity.RESULT_OK && newsListView != null && digestAdapter != null) {

                fromDetails = true;
                // The detail screen reports its last page under "page"; without it the index saved
                // in onItemClick is kept.
                position = data.getIntExtra("page", position);
                // Run on the UI thread because it changes the selection and refreshes the adapter.
                getLifecycleActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        newsListView.requestFocusFromTouch();
                        newsListView.setSelection(position + 1); // We add 1 because
                        // of the HeaderView
                        digestAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                // Builds the adapter only if initClusters never ran, using the same steps.
                if (digestAdapter == null && digest != null) {
                    clusters = (ArrayList<Cluster>) digest.getClusters();

                    digestAdapter = new DigestAdapter(getLifecycleActivity(), clusters);
                    newsListView.setAdapter(digestAdapter);
                    newsListView.setFooterDividersEnabled(false);
                }

            }
        }

    }


    private void presentTutorial() {
        // The overlay appears only until the preference is set, and the tutorial FAB takes the
        // main FAB's place while it shows.
        if (!SharedPreferencesHelper.getHasPresentedDigestTutorial(getLifecycleActivity())) {
            tutorialLayout.setVisibility(View.VISIBLE);
            fab.hide(false);
            tutorialFab.show(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // No break here: the tutorial button falls through, so it dismisses the overlay
            // exactly as tapping the overlay does.
            case R.id.btn_menu_tutorial:    // Menu button inside
                // tutorial

            case R.id.linlay_tutorial_digest:   // Tutorial overlay layout
                tutorialLayout.setVisibility(View.GONE);
                fab.show(false);
                tutorialFab.hide(false);
                // Persisting the flag keeps presentTutorial from showing the overlay on later
                // resumes.
                SharedPreferencesHelper.setHasPresentedDigestTutorial(getLifecycleActivity());

                break;
            default:
                break;
        }
    }

}
