/*
 * Shows one URL in a WebView with a progress bar. newInstance stores the URL in the argument
 * bundle and onHandleArguments reads it back into url. initViews finds the views, installs the
 * chrome and page clients, applies settings and ends with loadUrl, so url must already be read by
 * then. Subclasses can override onPageLoadFinished, which runs for every finished page, and
 * loadUrl. onDestroy destroys the WebView.
 */
package net.fenrezo.android.common.webview;

import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.base.XLBaseFragment;

public class CommonWebFragment extends XLBaseFragment {

    /**
     * CommonWebViewBuilder uses the same key string for its URL intent extra.
     */
    public static final String URL_KEY = "PARAM_URL";

    protected WebView webView;
    protected ProgressBar progressBar;
    protected String url;

    public static CommonWebFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL_KEY, url);
        CommonWebFragment fragment = new CommonWebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean onEvent(String eventTag, Object object) {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_web_view;
    }

    @Override
    protected void onHandleArguments(@Nullable Bundle bundle) {
        super.onHandleArguments(bundle);
        if (bundle != null) {
            url = bundle.getString(URL_KEY);
        }
    }

    @Override
    protected void initViews() {
        webView = (WebView) findView(R.id.webView);
        progressBar = (ProgressBar) findView(R.id.frameLayout_webView_progressBar);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides. Below that it is shown again if hidden and set to the new
                // value, so every new load brings it back after the previous load hid it.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for pages reached through links too, because every navigation stays in this
                // WebView.
                onPageLoadFinished();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });

        // JavaScript and DOM storage are enabled for page scripts, and overview mode zooms wide
        // pages out to fit the screen width.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        // Loading comes last, after the clients and settings are in place, so the first page
        // already reports progress and calls onPageLoadFinished.
        loadUrl();
    }

    /**
     * 可以重写，页面加载完成时回调
     */
    protected void onPageLoadFinished() {

    }

    /**
     * Does nothing until the WebView is found and url is non-empty. Subclasses can call this again
     * to reload url or override it.
     */
    protected void loadUrl() {
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment whose views were never created. destroy releases the
        // WebView's resources before the base class finishes teardown.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
