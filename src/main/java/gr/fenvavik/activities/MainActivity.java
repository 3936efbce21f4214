/*
 * Hosts one container that switches between a content fragment and a menu fragment, driven by the
 * floating menu button, the back key and incoming intents. Every content fragment, whether the
 * first clusters list or one added by onNewIntent, is registered under the ClustersListFragment
 * tag, so onClick and onBackPressed decide whether content is showing by that one tag. Each switch
 * detaches one fragment, attaches or adds the other, pushes a back-stack entry, commits allowing
 * state loss and executes at once. It then animates the button's MaterialMenuDrawable between
 * burger and X. fm and mmd are set in onCreate before any of these paths can run.
 */
package gr.fenvavik.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.syvitro.activities.SyvitroActivity;
import co.syvitro.fragments.SyvitroSupportFragment;
import co.syvitro.utils.helper.LogHelper;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.melnykov.fab.FloatingActionButton;

import gr.fenvavik.R;
import gr.fenvavik.fragments.MenuFragment;
import gr.fenvavik.fragments.digest.ClustersListFragment;
import gr.fenvavik.fragments.hottopics.HotTopicsMainFragment;
import gr.fenvavik.fragments.news.CategoriesFragment;
import gr.fenvavik.fragments.news.NewsListFragment;
import gr.fenvavik.fragments.video.VideoStreamFragment;
import gr.fenvavik.helper.AnalyticsHelper;
import gr.fenvavik.helper.PaloStatics;
import gr.fenvavik.interfaces.OnFragmentInteractionListener;
import gr.fenvavik.manager.UiManager;
import gr.fenvavik.models.db.Category;
import gr.fenvavik.models.db.Digest;

import java.lang.reflect.Method;

public class MainActivity extends SyvitroActivity implements View.OnClickListener, OnFragmentInteractionListener {

    private FloatingActionButton fab;
    private MaterialMenuDrawable mmd;
    private FragmentManager fm;
    private Method method;
    private int backStackEntryCount;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm=getSupportFragmentManager();

        Fresco.initialize(this);
        setContentView(R.layout.activity_main);

        UiManager.getInstance();

        initUi();

        // Only on a fresh start: after recreation the FragmentManager restores the fragments
        // itself, and adding here again would put a second list in the container.
        if (savedInstanceState == null) {
            Digest digest = Digest.getLatestDigest(false);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

            // Registered under its class's simple name; every later lookup of the content fragment
            // uses this tag.
            transaction.add(R.id.container, ClustersListFragment.newInstance(digest),
                    ClustersListFragment.class.getSimpleName());

            transaction.commit();
        }
    }

    private void switchToNewsList() {
        SyvitroSupportFragment newsListFragment = (SyvitroSupportFragment) fm.findFragmentByTag(ClustersListFragment.class.getSimpleName());

        final FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        transaction.detach(fm.findFragmentByTag(MenuFragment.class.getSimpleName()));
        transaction.attach(newsListFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        // Running the transaction now means isVisible, checked in the next onClick or
        // onBackPressed, already reflects this switch.
        fm.executePendingTransactions();
        mmd.animateIconState(MaterialMenuDrawable.IconState.BURGER, false);
    }


    private void switchToMenu() {
        SyvitroSupportFragment menuFragment = (SyvitroSupportFragment) getSupportFragmentManager().findFragmentByTag(MenuFragment.class.getSimpleName());
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        transaction.detach(getSupportFragmentManager().findFragmentByTag(ClustersListFragment.class.getSimpleName()));
        // The menu is created on the first switch and only reattached afterwards, so the same
        // instance is reused while it is detached.
        if (menuFragment == null) {
            transaction.add(R.id.container, new MenuFragment(), MenuFragment.class.getSimpleName());
        } else {
            transaction.attach(menuFragment);
        }
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
        mmd.animateIconState(MaterialMenuDrawable.IconState.X, false);

        // Calls the button's declared toggle(boolean, boolean, boolean) by reflection with all
        // three set to true; if the lookup or the call throws, the button is shown through its
        // public show(false) instead.
        try {
            method = fab.getClass().getDeclaredMethod("toggle", boolean.class, boolean.class, boolean.class);
            method.setAccessible(true);
            method.invoke(fab, true, true, true);
        } catch (Exception e) {
            if (fab != null) {
                fab.show(false);
            }
        }
    }

    private void initUi() {
        fab = findViewById(R.id.btn_menu);
        mmd = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        fab.setImageDrawable(mmd);
        fab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_menu:
                SyvitroSupportFragment newsFragment = (SyvitroSupportFragment) fm.findFragmentByTag(ClustersListFragment.class.getSimpleName());
                // Content showing means the menu is opened; otherwise, with the menu showing or no
                // content fragment found, the content is brought back.
                if(newsFragment != null && newsFragment.isVisible()){
                    switchToMenu();
                }else{
                    switchToNewsList();
                }
                AnalyticsHelper.logEventWithExtra(MainActivity.this, "MENU",
                        "CLICK",
                        null, null);
                break;
        }
    }

    /**
     * Starts this activity from another one and replaces the default transition with the same fade
     * used for fragment switches.
     */
    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        SyvitroSupportFragment clusterList = (SyvitroSupportFragment) fm.findFragmentByTag(ClustersListFragment.class.getSimpleName());
        // Back never pops the entries pushed by the switches: from content it opens the menu, and
        // from the menu it finishes the activity.
        if (clusterList != null && clusterList.isVisible()) {
            switchToMenu();
        }
        else {
                this.finish();
        }
    }

    @Override
    public void animate(MaterialMenuDrawable.IconState state) {
        mmd.animateIconState(state, false);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogHelper.with(MainActivity.class).e("onNewIntent", intent.getAction());
        if (intent != null && intent.getAction() != null) {

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            // An open menu is detached too, so the new content replaces it.
            Fragment menuFragment = fm.findFragmentByTag(MenuFragment.class.getSimpleName());
            if (menuFragment != null) {
                transaction.detach(menuFragment);
            }
            // Each action adds its fragment under the ClustersListFragment tag, so onClick and
            // onBackPressed treat the new screen as the content. With two or more selected
            // categories the news list is shown; with one or none,
            // CategoriesFragment.newInstance(true). An unknown action still commits, detaching
            // only the menu.
            if (intent.getAction().equals(PaloStatics.ACTION_NEWS_STREAM)) {
                transaction.detach(fm.findFragmentByTag(ClustersListFragment.class.getSimpleName()));

                if (Category.getSelectedCategoriesCount() > 1) {
                    transaction.add(R.id.container, NewsListFragment.newInstance(), ClustersListFragment.class.getSimpleName());
                } else {
                    transaction.add(R.id.container, CategoriesFragment.newInstance(true), ClustersListFragment.class.getSimpleName());
                }
            } else if (intent.getAction().equals(PaloStatics.ACTION_HOT_TOPICS)) {
                transaction.detach(fm.findFragmentByTag(ClustersListFragment.class.getSimpleName()));
                transaction.add(R.id.container, HotTopicsMainFragment.newInstance(), ClustersListFragment.class.getSimpleName());
            } else if (intent.getAction().equals(PaloStatics.ACTION_VIDEO_STREAM)) {
                transaction.detach(fm.findFragmentByTag(ClustersListFragment.class.getSimpleName()));
                transaction.add(R.id.container, VideoStreamFragment.newInstance(), ClustersListFragment.class.getSimpleName());
            }

            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
            fm.executePendingTransactions();

            // The button is shown and reset to the burger icon because the new screen is content,
            // not the menu.
            fab.show(false);
            mmd.animateIconState(MaterialMenuDrawable.IconState.BURGER, false);
        }
    }


}
