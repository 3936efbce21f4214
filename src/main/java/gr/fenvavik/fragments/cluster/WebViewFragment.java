/*
 * Shows a web page inside the app. If RelatedArticlesActivity has picked an article, its page is
 * loaded; otherwise a fixed page is loaded under this fragment's own toolbar, titled with the
 * terms string. onCreate copies the article from the host activity, onCreateView finds the views,
 * and onActivityCreated configures the WebView and starts the load. CustomWebViewClient keeps
 * followed links in the same view and drives the loading indicators, and canGoBack and goBack
 * expose the page history for back navigation.
 */
package gr.fenvavik.fragments.cluster;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.syvitro.fragments.SyvitroSupportFragment;
import co.syvitro.utils.helper.LogHelper;
import co.syvitro.views.ProgressWheel;
import co.syvitro.views.SyvitroObservableWebView;
import co.syvitro.views.SyvitroTextView;

import com.balysv.materialmenu.MaterialMenuDrawable;

import gr.fenvavik.R;
import gr.fenvavik.activities.RelatedArticlesActivity;
import gr.fenvavik.helper.UtilitiesHelper;
import gr.fenvavik.models.db.RelatedArticle;

public class WebViewFragment extends SyvitroSupportFragment {

    private RelatedArticle relatedArticle;
    private SyvitroObservableWebView webView;
    private RelativeLayout loadingLayout;
    ProgressWheel progressWheel;
    private RelatedArticlesActivity activity;
    public static final String ARG_RELATED_ARTICLE_INDEX = "RELATED_ARTICLE_INDEX";
    private View toolbarSpacer;
    private Toolbar toolbar;
    private SyvitroTextView titleTextView;

    public static WebViewFragment newInstance(String title) {
        WebViewFragment fragment = new WebViewFragment();

        // The bundle is left empty; the page to show comes from the activity in onCreate.
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

        // With any other host, relatedArticle stays null, which makes onActivityCreated load the
        // fixed page.
        if (getLifecycleActivity() instanceof RelatedArticlesActivity) {
            relatedArticle = ((RelatedArticlesActivity) getLifecycleActivity()).relatedArticle;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Turns on JavaScript and pinch zoom with the on-screen zoom buttons hidden. The wide
        // viewport makes the WebView honour a page's viewport meta tag.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        webView.setWebViewClient(new CustomWebViewClient());

        // activity is set only on this path, so setTitle does nothing in the fixed-page case.
        // History and cache are cleared first, so back navigation cannot reach pages from earlier
        // use and the article is not served from the cache.
        if (relatedArticle != null && relatedArticle.getUrl() != null) {
            activity = (RelatedArticlesActivity) getLifecycleActivity();
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl(relatedArticle.getUrl());
            setTitle(relatedArticle.getTitle());
        } else {
            // Without an article, this fragment's toolbar becomes the action bar and the spacer
            // view is hidden.
            initToolbar();
            webView.loadUrl("http://www.newsportal.example/digest-privacy-policy.html");
            toolbarSpacer.setVisibility(View.GONE);
        }
    }

    /**
     * Installs this fragment's toolbar as the support action bar with an up arrow; the host must
     * be an AppCompatActivity for the cast to succeed.
     */
    private void initToolbar() {
        titleTextView.setText(getString(R.string.settings_terms));
        ((AppCompatActivity) getLifecycleActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(getLifecycleActivity(), Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenu);
        materialMenu.setNeverDrawTouch(true);
        toolbar.setVisibility(View.VISIBLE);
    }

    public void clearWebViewBeforeLeave() {
        webView.loadUrl("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_webview, null);

        toolbarSpacer = layout.findViewById(R.id.view);
        webView = layout.findViewById(R.id.webview);
        loadingLayout = layout.findViewById(R.id.rl_details_loading_bar);
        progressWheel = layout.findViewById(R.id.progress_wheel);
        toolbar = layout.findViewById(R.id.toolbar);
        titleTextView = layout.findViewById(R.id.txtv_title);
        // This sets the background of the whole window, not only this fragment's view, to the
        // primary colour.
        getLifecycleActivity().getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        return layout;
    }

    private void setTitle(String title) {
        if (activity != null && !UtilitiesHelper.isEmpty(title))
            activity.setTitle(title);
    }

    /**
     * Returns false before onCreateView has found the WebView, as well as when there is no
     * history.
     */
    public boolean canGoBack() {
        return (webView != null && webView.canGoBack());
    }

    public void goBack() {
        LogHelper.with(WebViewFragment.class).e("goBack", null);
        if (webView != null)
            webView.goBack();
    }

    public class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links keep loading inside this WebView instead of being handed to another app. The
            // load is made here, so true keeps the WebView from loading the same link again.
            view.loadUrl(url);
            return true;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressWheel.setVisibility(View.VISIBLE);
        }

        /**
         * loadingLayout is hidden here and never shown again in this class, so after the first
         * page only the progress wheel signals loading.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            loadingLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
        }

        /**
         * On API 18 and above, the failed page is replaced with about:blank; on older versions,
         * whatever the WebView displays for the error remains.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loadingLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                view.loadUrl("about:blank");
            }
        }
    }
}
