/*
 * Main menu screen. It shows a chart pager with a page indicator, four section entries and a
 * settings button, and each of these adds a fragment on top of the activity's container. Every
 * section fragment is added under the same tag, so setSelection can find the current one and
 * highlight its entry on resume. A tutorial overlay is shown until the user taps it once, which is
 * recorded in shared preferences. Clicks report back to the host through
 * OnFragmentInteractionListener to animate the menu icon.
 */
package gr.fenvavik.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import co.syvitro.fragments.SyvitroSupportFragment;
import co.syvitro.views.SyvitroTextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.melnykov.fab.FloatingActionButton;
import com.viewpagerindicator.CirclePageIndicator;

import gr.fenvavik.R;
import gr.fenvavik.adapters.MenuChartsAdapter;
import gr.fenvavik.fragments.digest.ClustersListFragment;
import gr.fenvavik.fragments.hottopics.HotTopicsMainFragment;
import gr.fenvavik.fragments.news.CategoriesFragment;
import gr.fenvavik.fragments.news.NewsListFragment;
import gr.fenvavik.fragments.settings.SettingsFragment;
import gr.fenvavik.fragments.video.VideoStreamFragment;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helper.SharedPreferencesHelper;
import gr.fenvavik.interfaces.OnFragmentInteractionListener;
import gr.fenvavik.models.db.Category;
import gr.fenvavik.models.db.Digest;

public class MenuFragment extends SyvitroSupportFragment implements View.OnClickListener {

    /**
     * fab is the host activity's menu button, looked up in the activity's layout, not this
     * fragment's, and it may be null. fm is reassigned on every click and every resume.
     */
    private FloatingActionButton fab, settingsButton;
    private SyvitroTextView digestsTextView, videosTextView, hotTopicsTextView, newsTextView;
    private CirclePageIndicator indicator;
    private MenuChartsAdapter menuChartsAdapter;
    private ImageView logoSemiImageView;
    /**
     * Set only when the attaching activity implements OnFragmentInteractionListener, and cleared
     * on detach.
     */
    private OnFragmentInteractionListener mListener;
    private ViewPager viewPager;
    private FragmentManager fm;
    private LinearLayout tutorialLayout;

    public static MenuFragment newInstance() {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MenuFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Refreshes the chart pages, then restores the highlight for whatever section is open, then
     * shows the tutorial if it has not been seen. This relies on onCreateView having created the
     * adapter and views.
     */
    @Override
    public void onResume() {
        super.onResume();
        menuChartsAdapter.notifyDataSetChanged();
        setSelection();
        presentTutorial();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLifecycleActivity().getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_menu, container, false);
        viewPager = v.findViewById(R.id.pager);
        logoSemiImageView = v.findViewById(R.id.imgv_logo_semi);
        logoSemiImageView.setAlpha(0.06f);
        digestsTextView = v.findViewById(R.id.txtv_menu_digests);
        newsTextView = v.findViewById(R.id.txtv_menu_news_stream);
        hotTopicsTextView = v.findViewById(R.id.txtv_menu_hot_topics);
        videosTextView = v.findViewById(R.id.txtv_menu_videos_stream);
        settingsButton = v.findViewById(R.id.btn_settigns);
        tutorialLayout = v.findViewById(R.id.linlay_tutorial_menu);

        tutorialLayout.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        digestsTextView.setOnClickListener(this);
        newsTextView.setOnClickListener(this);
        hotTopicsTextView.setOnClickListener(this);
        videosTextView.setOnClickListener(this);

        menuChartsAdapter = new MenuChartsAdapter(getChildFragmentManager());
        viewPager.setAdapter(menuChartsAdapter);
        // Opens the pager at index 7. An offscreen limit of 6 keeps up to six pages on each side
        // of the current one alive.
        viewPager.setCurrentItem(7);
        viewPager.setOffscreenPageLimit(6);
        indicator = v.findViewById(R.id.view_pager_indicator);
        indicator.setViewPager(viewPager);
        fab = getLifecycleActivity().findViewById(R.id.btn_menu);

        return v;
    }

    @Override
    public void onClick(View v) {

        // A tap on the tutorial overlay hides it and saves that it was seen, then returns early so
        // the section highlights are left as they were.
        if (v.getId() == R.id.linlay_tutorial_menu) {
            tutorialLayout.setVisibility(View.GONE);
            SharedPreferencesHelper.setHasPresentedChartsTutorial(getLifecycleActivity());
            return;
        }

        // All highlights are cleared first, so only the entry that actually opens a fragment ends
        // up selected.
        digestsTextView.setSelected(false);
        newsTextView.setSelected(false);
        hotTopicsTextView.setSelected(false);
        videosTextView.setSelected(false);
        settingsButton.setSelected(false);

        fm = getLifecycleActivity().getSupportFragmentManager();
        // Every section, settings included, is added under this one tag. setSelection depends on
        // that to find the open fragment.
        String tag = ClustersListFragment.class.getSimpleName();

        switch (v.getId()) {
            case R.id.txtv_menu_digests:
                // When no digest exists, nothing is added and no entry stays highlighted.
                Digest latestDigest = Digest.getLatestDigest(false);
                if (latestDigest != null) {
                    // add is used rather than replace, so the menu stays underneath. The back
                    // stack entry lets the back button remove the section and return to the menu.
                    fm.beginTransaction()
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .add(R.id.container, ClustersListFragment.newInstance(latestDigest), tag)
                            .addToBackStack(null)
                            .commit();
                    digestsTextView.setSelected(true);
                }
                break;
            case R.id.btn_settigns:
                getLifecycleActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .add(R.id.container, SettingsFragment.newInstance(), tag)
                        .addToBackStack(null)
                        .commit();
                AnalyticsHelper.logEventWithExtra(getLifecycleActivity(), "SETTINGS", "ICON_CLICK", null, null);
                settingsButton.setSelected(true);
                break;
            case R.id.txtv_menu_news_stream:
                // News opens only with at least two selected categories. With a count of 0 or 1
                // the user is sent to CategoriesFragment, created with true, and the news entry is
                // still highlighted.
                if (Category.getSelectedCategoriesCount() > 1) {
                    fm.beginTransaction()
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .add(R.id.container, NewsListFragment.newInstance(), tag)
                            .addToBackStack(null)
                            .commit();
                } else {
                    fm.beginTransaction()
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .add(R.id.container, CategoriesFragment.newInstance(true), tag)
                            .addToBackStack(null)
                            .commit();
                }

                newsTextView.setSelected(true);
                break;

            case R.id.txtv_menu_hot_topics:
                fm.beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .add(R.id.container, HotTopicsMainFragment.newInstance(), tag)
                        .addToBackStack(null)
                        .commit();
                hotTopicsTextView.setSelected(true);
                break;
            case R.id.txtv_menu_videos_stream:
                fm.beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .add(R.id.container, VideoStreamFragment.newInstance(), tag)
                        .addToBackStack(null)
                        .commit();
                videosTextView.setSelected(true);
                break;
        }
        // This runs for every section click, including a digest click that added nothing.
        if (fab != null) {
            mListener.animate(MaterialMenuDrawable.IconState.BURGER);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * If no fragment is found under the shared tag, the highlights are left as they are. Otherwise
     * they are reset and the one entry matching the fragment's class is selected, with both the
     * news list and the categories screen mapping to news.
     */
    private void setSelection() {
        fm = getLifecycleActivity().getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(ClustersListFragment.class.getSimpleName());
        if (fragment != null) {
            digestsTextView.setSelected(false);
            newsTextView.setSelected(false);
            hotTopicsTextView.setSelected(false);
            videosTextView.setSelected(false);
            settingsButton.setSelected(false);
            if (fragment instanceof ClustersListFragment) {
                digestsTextView.setSelected(true);
            } else if (fragment instanceof NewsListFragment ||
                    fragment instanceof CategoriesFragment) {
                newsTextView.setSelected(true);
            } else if (fragment instanceof HotTopicsMainFragment) {
                hotTopicsTextView.setSelected(true);
            } else if (fragment instanceof VideoStreamFragment) {
                videosTextView.setSelected(true);
            } else if (fragment instanceof SettingsFragment) {
                settingsButton.setSelected(true);
            }
        }
    }

    /**
     * The overlay is only ever made visible here. It is hidden by a tap on it, which also records
     * that it was seen.
     */
    private void presentTutorial() {
        if (!SharedPreferencesHelper.getHasPresentedChartsTutorial(getLifecycleActivity())) {
            tutorialLayout.setVisibility(View.VISIBLE);
        }
    }

}
