/*
 * Shows a titled web page in a WebView created in code and lets the page's script start native
 * video playback through a JavaScript bridge. start and startFromFragment put the title and URL
 * into extras. initView reads them, and initData builds the WebView, configures it, registers the
 * bridge and loads the URL, so initData depends on initView having run first. Back presses, from
 * the system or from the title's left image, step through the WebView history before finishing.
 * onDestroy detaches and destroys the WebView.
 */
package net.fenrezo.android.ui.question;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.fenrezo.android.common.base.XLBaseActivity;

import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.media.video.XLVideoActivity;
import net.fenrezo.android.ui.R;

/**
 * 描述： 一个简单的 webview 界面，网页可通过 js 接口播放视频
 */
public class WhiteCloseWebViewActivity extends XLBaseActivity {
    /**
     * Name under which VideoJsInterface is exposed to page scripts.
     */
    protected static final String JS_INTERFACE_NAME = "xueleapp";

    private static final String EXTRA_TITLE = "PARAM_TITLE";
    private static final String EXTRA_URL = "PARAM_URL";

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WhiteCloseWebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    /**
     * Uses the fragment's activity as the Intent context, so the fragment must be attached when
     * this is called.
     */
    public static void startFromFragment(Fragment fragment, String title, String url) {
        Intent intent = new Intent(fragment.getActivity(), WhiteCloseWebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        fragment.startActivity(intent);
    }

    private FrameLayout contentLayout;
    private String title;
    private String url;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.white_close_webview_activity);
        StatusBarUtil.setTranslucent(this);
    }

    @Override
    protected void initView() {
        title = getIntent().getStringExtra(EXTRA_TITLE);
        url = getIntent().getStringExtra(EXTRA_URL);
    }

    @Override
    protected void initData() {
        contentLayout = (FrameLayout) findView(R.id.fl_webView_content);

        ((TextView) findView(R.id.title_text)).setText(title);
        // Created in code and added to the container, which lets onDestroy detach it before
        // destroying it.
        webView = new WebView(this);
        contentLayout.addView(webView);
        webView.setWebViewClient(new CertWebViewClient());
        WebSettings settings = webView.getSettings();
        // Needed for page script to reach the bridge registered below.
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        // Registered before loadUrl so the interface is available to the first page loaded.
        webView.addJavascriptInterface(new VideoJsInterface(), JS_INTERFACE_NAME);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history first, and only closes the screen when there is
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_image) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from the hierarchy before destroy is called on it.
        contentLayout.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // The outgoing screen fades out, and 0 means no entry animation for the screen that
        // returns.
        overridePendingTransition(0, R.anim.view_alpha_out);
    }

    public class VideoJsInterface {

        @JavascriptInterface
        public void playVideo(final String address) {
            // An empty or null address shows a message instead of opening the player.
            if (TextUtils.isEmpty(address)) {
                ToastUtils.createSnackbar("无效播放地址");
                return;
            }

            // Starting the player touches UI, so it is moved onto the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    XLVideoActivity.from(WhiteCloseWebViewActivity.this).play(address);
                }
            });

        }
    }

    /**
     * Keeps link navigation inside this WebView: each requested URL is loaded here, and true tells
     * the WebView not to handle it itself.
     */
    private class CertWebViewClient extends WebViewClient {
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
        public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError error) {
            // Uses the default handling, which cancels a load that hits an SSL error.
            super.onReceivedSslError(webView, handler, error);
        }
    }

}
