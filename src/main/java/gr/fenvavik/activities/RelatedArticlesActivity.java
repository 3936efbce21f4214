/*
 * Shows either a cluster's related-articles list or one related article in a web view. The data is
 * looked up through the static instances of NewsDetailsActivity or DigestDetailsActivity, using
 * positions passed in the intent. onCreate sets cluster or relatedArticle and then adds the
 * matching fragment as the first back stack entry. A back stack listener switches the toolbar icon
 * between a close X at one entry and an arrow above that. goBack steps through web history first,
 * then the fragment back stack, and then finishes; setTitle, showToolbar and hideToolbar drive the
 * toolbar's title and slide it in or out.
 */
package gr.fenvavik.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import co.syvitro.activities.SyvitroActivity;
import co.syvitro.views.SyvitroTextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.nineoldandroids.view.ViewPropertyAnimator;

import gr.fenvavik.R;
import gr.fenvavik.fragments.cluster.RelatedArticlesFragment;
import gr.fenvavik.fragments.cluster.WebViewFragment;
import gr.fenvavik.fragments.digest.DigestDetailsFragment;
import gr.fenvavik.fragments.news.NewsDetailsFragment;
import gr.fenvavik.helper.UtilitiesHelper;
import gr.fenvavik.interfaces.ClusterInterface;
import gr.fenvavik.models.db.RelatedArticle;

public class RelatedArticlesActivity extends SyvitroActivity {

    private Toolbar toolbar;
    private SyvitroTextView titleTextView;
    /**
     * Starts true because the toolbar is shown on creation; toggle compares against it, so a
     * repeated show or hide call does nothing.
     */
    private boolean mVisible = true;
    private MaterialMenuDrawable mmd;
    /**
     * Written only by the back stack listener from the fragment manager's count and read nowhere
     * else here.
     */
    private int backStackEntryCount;

    /**
     * Set when the intent carries INTENT_ARG_NEWS_POS; it is checked before relatedArticle when
     * the first fragment is chosen, and goBack reads its stats for the title.
     */
    public ClusterInterface cluster;

    /**
     * Set from the RELATED_ARTICLE_INDEX and cluster_pos_for_related extras; here it only decides
     * that the web view fragment is added when cluster is null.
     */
    public RelatedArticle relatedArticle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        // Pairs with the slide_bottom_out exit set in onPause, so the screen slides up on opening
        // and down on leaving.
        this.overridePendingTransition(R.anim.slide_up_in, R.anim.no_animation);
        setContentView(R.layout.activity_related_articles);

        Intent intent = getIntent();
        if (intent != null) {
            // List mode: related_from picks whose cluster list the position indexes into, and any
            // value other than "news" is treated as the digest source.
            if (intent.hasExtra("INTENT_ARG_NEWS_POS")) {
                String related_from = intent.getStringExtra("related_from");
                int pos = intent.getIntExtra("INTENT_ARG_NEWS_POS", 0);
                if(related_from.equals("news")){
                    NewsDetailsActivity instance = NewsDetailsActivity.getInstance();
                    // With the source activity gone there is nothing to index into, so the
                    // activity finishes; onCreate still runs on to the end with cluster left null.
                    if (instance != null) {
                        cluster = instance.news_Clusters.get(pos);
                    } else {
                        finish();
                    }
                }else{
                    DigestDetailsActivity instance = DigestDetailsActivity.getInstance();
                    if (instance != null) {
                        cluster = instance.clusters.get(pos);
                    }
                    else {
                        finish();
                    }
                }
            }
            else if (intent.hasExtra("RELATED_ARTICLE_INDEX") && intent.hasExtra("cluster_pos_for_related")) {
                String related_from = intent.getStringExtra("related_from");
                if(related_from.equals("digest")) {
                    DigestDetailsActivity instance = DigestDetailsActivity.getInstance();
                    if (instance != null) {
                        int rel_pos = intent.getIntExtra("cluster_pos_for_related", 0);
                        Fragment digestDetailsFragment = instance.digestDetailsFragmentArraylist.get(rel_pos);
                        int pos = intent.getIntExtra("RELATED_ARTICLE_INDEX", 0);
                        // For example, positions 2 and 0 take the first related article held by
                        // the third digest details fragment, after casting it to
                        // DigestDetailsFragment.
                        relatedArticle = ((DigestDetailsFragment) digestDetailsFragment).relArticlesListArray.get(pos);
                    } else {
                        finish();
                    }
                }else if (related_from.equals("news")) {
                    NewsDetailsActivity instance = NewsDetailsActivity.getInstance();
                    if (instance != null) {
                        int rel_pos = intent.getIntExtra("cluster_pos_for_related", 0);
                        NewsDetailsFragment fragment = instance.mDetailsAdapter.instances.get(rel_pos);
                        // A null entry in the adapter's instances list finishes the activity
                        // instead of reading an article.
                        if(fragment!=null) {
                            int pos = intent.getIntExtra("RELATED_ARTICLE_INDEX", 0);
                            relatedArticle = fragment.relatedArticles.get(pos);
                        }else{
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            }

        } else {
            finish();
        }

        initActionbar();

        // On recreation the fragment manager restores the fragments and back stack, so adding
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            if (cluster != null) {

                // Reads the same position that was used to find the cluster, defaulting to 0.
                int pos = intent.getIntExtra("INTENT_ARG_NEWS_POS", 0);
                RelatedArticlesFragment fragment = RelatedArticlesFragment.newInstance(pos);
                // This first fragment is itself a back stack entry, so the count is 1 while it
                // alone is shown; that is why goBack and the listener treat 1 as the bottom.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, fragment)
                        .addToBackStack(RelatedArticlesFragment.class.getSimpleName())
                        .commit();
            }
            else if(relatedArticle!=null) {
                String url = " ";
                WebViewFragment fragment = WebViewFragment.newInstance(url);
                // The tag is what lets goBack find this fragment with findFragmentByTag.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, fragment, WebViewFragment.class.getSimpleName())
                        .addToBackStack(WebViewFragment.class.getSimpleName())
                        .commit();
            }
            else {
                Toast.makeText(this, "no input given", Toast.LENGTH_LONG).show();
            }
        }
        // already has instance
        else {
            Log.d("RelatedArticlesActivity", "instance was not null ");
        }
        // Registered after the commit, but a commit is applied asynchronously, so the listener
        // still sees the first entry; mmd, which the listener uses, is assigned below before that
        // happens.
        getSupportFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);
        // register toolbar menu
        mmd = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        // Starts as X to match a single back stack entry, where back closes the activity.
        mmd.setIconState(MaterialMenuDrawable.IconState.X);
        toolbar.setNavigationIcon(mmd);
        mmd.setNeverDrawTouch(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.no_animation, R.anim.slide_bottom_out);
    }

    /**
     * Fills the toolbar and title view fields, so it must run before onCreate sets the navigation
     * icon and before any setTitle call.
     */
    private void initActionbar() {
        // fix statusbar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Without this flag setStatusBarColor has no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        toolbar = findViewById(R.id.toolbar);
        titleTextView = findViewById(R.id.txtv_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    FragmentManager.OnBackStackChangedListener onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {

            // Above 1 a fragment sits on top of the first one and back pops it, shown by the
            // arrow; at 1 or 0 back closes the activity, shown by X.
            backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
            if (backStackEntryCount > 1) {
                mmd.animateIconState(MaterialMenuDrawable.IconState.ARROW, false);
            }
            else {
                mmd.animateIconState(MaterialMenuDrawable.IconState.X, false);
            }
        }
    };

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // check if latest fragment is webviewfragment and has backstack
        WebViewFragment webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag(WebViewFragment.class.getSimpleName());
        // In-page web history is used up first, so back steps through visited pages before the
        // fragment itself is left.
        if (webViewFragment != null && webViewFragment.canGoBack()) {
            webViewFragment.goBack();
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                // popBackStack is asynchronous; the title is reset immediately from the cluster's
                // article count.
                getSupportFragmentManager().popBackStack();
                try {
                    // Falls back to 0 at each missing level: no cluster, no stats, or an empty
                    // articles string; otherwise it parses the string, so "12" gives the
                    // R.string.articles title with "12". A non-numeric string throws, the catch
                    // swallows it and the title stays as it was.
                    int num_articles = cluster==null?0:(cluster.getStats()==null ?0: ((UtilitiesHelper.isEmpty(cluster.getStats().getArticles())) ? 0 : Integer.parseInt(cluster.getStats().getArticles())));
                    setTitle(getString(R.string.articles, Integer.toString(num_articles)));
                } catch (Exception e) {
                }
            } else {
                // Only the bottom entry remains, so a found web view is cleared before the
                // activity finishes.
                if(webViewFragment!=null){
                    webViewFragment.clearWebViewBeforeLeave();
                }
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // HELPERS
    private void toggle(final boolean visible) {
        // Slides the toolbar up by its own height to hide it, or back to 0 to show it, over 200
        // ms; a 168 px toolbar hides at translationY -168.
        if (mVisible == visible)
            return;
        int height = toolbar.getHeight();
        // toolbar has not been laid out yet, retry before the next draw
        if (height == 0) {
            ViewTreeObserver vto = toolbar.getViewTreeObserver();
            // If the observer is no longer alive no retry is queued, and the code falls through
            // with height 0, so the animation target is 0.
            if (vto.isAlive()) {
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        ViewTreeObserver currentVto = toolbar.getViewTreeObserver();
                        if (currentVto.isAlive()) {
                            // Removed before retrying so the listener fires only once; the
                            // observer is fetched again because the one captured earlier may have
                            // been replaced.
                            currentVto.removeOnPreDrawListener(this);
                        }
                        toggle(visible);
                        // Returning true lets the pending draw go ahead.
                        return true;
                    }
                });
                return;
            }
        }
        // Recorded only now, so the pre-draw retry above still sees the change pending.
        mVisible = visible;
        int translationY = visible ? 0 : -height;
        ViewPropertyAnimator.animate(toolbar)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(200)
                .translationY(translationY);
    }

    /**
     * An overload beside Activity's setTitle(CharSequence) that writes only to the custom title
     * view, which initActionbar must have looked up first.
     */
    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void showToolbar() {
        toggle(true);
    }

    public void hideToolbar() {
        toggle(false);
    }
}
