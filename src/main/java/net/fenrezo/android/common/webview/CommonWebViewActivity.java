/*
 * Shows one web page under a native title bar, and loads a URL only when the shared
 * UrlWhiteListManager accepts it; a refused URL swaps in a tappable blocked view. Static starters
 * and builder factories put settings into Intent extras. initView reads those extras into fields,
 * and initData then builds the views, configures the WebView and loads the first URL, so initView
 * has to run first. A stack of page titles is filled by the chrome client and unwound by back
 * presses, and it drives the title text and the close button. Page scripts call native code
 * through a bridge object that can close the page, set one-shot flags, open share screens and
 * route to native screens based on the account's role.
 */
package net.fenrezo.android.common.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Stack;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.bus.RxBus;
import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.common.model.JS_UserInfo;
import net.fenrezo.android.common.permission.UrlWhiteListManager;
import net.fenrezo.android.common.redenvelope.RedEnvelopeHelper;
import net.fenrezo.android.common.router.RouteUtils;
import net.fenrezo.android.common.share.XLShareActivity;
import net.fenrezo.android.common.share.text.XLTextCopyShareActivity;
import net.fenrezo.android.common.tools.ActivityStack;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.StringUtils;
import net.fenrezo.android.common.tools.SystemUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.vip.VipDialogHelper;
import net.fenrezo.android.common.widget.XLActionbarLayout;
import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.core.ui.JsonUtils;
import net.fenrezo.android.core.ui.Logger2;
import net.fenrezo.android.core.concurrent.XLExecutor;

public class CommonWebViewActivity extends XLBaseActivity {
    /**
     * Intent extra keys. Each key's value type and default are fixed by the matching read in
     * initView, so a caller must put a value of that type under the key.
     */
    public static final String EXTRA_URL = "PARAM_URL";
    protected static final String EXTRA_IS_OPEN_CACHE = "PARAM_IS_OPEN_CACHE";
    protected static final String EXTRA_IS_LEFT_BTN_CLOSE = "PARAM_IS_LEFT_BTN_CLOSE";

    protected static final String EXTRA_TITLE = "PARAM_TITLE";
    protected static final String EXTRA_HIDE = "PARAM_HIDE";
    protected static final String EXTRA_ARGS = "PARAM_ARGS";
    protected static final String EXTRA_BACKGROUND = "PARAM_BACKGROUND";
    protected static final String EXTRA_TITLE_BACKGROUND = "PARAM_TITLE_BACKGROUND";
    protected static final String EXTRA_IS_SHOW_CLOSE_BTN = "PARAM_IS_SHOW_CLOSE_BTN";
    protected static final String EXTRA_ENABLE_PULL_REFRESH = "PARAM_ENABLE_PULL_REFRESH";
    protected static final String EXTRA_IS_LIMIT_SHARE = "PARAM_IS_LIMIT_SHARE";

    /**
     * Global name under which the bridge is exposed to page scripts, for example
     * xueleapp.closePage().
     */
    protected static final String JS_INTERFACE_NAME = "xueleapp";

    /**
     * Request code that share() passes to the share screen. onActivityResult matches it and opens
     * a red envelope when the result is RESULT_OK.
     */
    private static final int REQUEST_CODE_SHARE = 101;

    protected WebView webView;
    protected SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private View closeButton;

    private View blockedView;
    protected View shadowView;
    protected View otherView;

    protected XLActionbarLayout titleLayout;
    private TextView titleText;

    private String title;
    /**
     * Last URL that finished loading, or the URL from the Intent before any load finishes.
     * Pull-to-refresh, pending refresh and the whitelist check in onBackPressed all reload or test
     * this value.
     */
    private String currentUrl;
    /**
     * When true, back and the left title button finish the activity instead of stepping back
     * through WebView history. The bridge method isLeftBtnClose can change it at runtime.
     */
    private boolean isLeftBtnClose;
    private boolean isOpenCache;
    private boolean isShowCloseBtn;
    private boolean enablePullRefresh;
    /**
     * Checked by the bridge's link share methods, by jumpCircle and by the MainPageSpaceRecent key
     * of openNative; shareOutWithText ignores it.
     */
    private boolean isLimitShare = false;  //禁用分享指定外链
    private boolean hideTitle = false;

    /**
     * Optional map from EXTRA_ARGS, null when the extra is absent. share() reads its "source" and
     * "pid" entries and does nothing at all while it is null.
     */
    private HashMap<String, String> args;

    /**
     * One entry is pushed for each title the WebView reports. Example: page A loads, giving [A]; a
     * link opens B, giving [A, B], and the close button appears; back pops to [A], and the button
     * is hidden again.
     */
    private Stack<String> titleStack = new Stack<>();

    /**
     * -1 means unset and keeps the default background. Because -1 is also the int value of opaque
     * white (0xFFFFFFFF), asking for white has the same effect as not asking.
     */
    @ColorInt
    private int backgroundColor;
    @ColorInt
    private int titleBackgroundColor;

    /**
     * One-shot flags that page scripts set through the bridge. handlePendingActions consumes them
     * on the next onActivityResult.
     */
    private boolean closeWhenBack;
    private boolean refreshWhenBack;

    /**
     * Builder factories bound to a fragment, an activity or a plain context.
     * openNewPageWithColorAndClose uses fromActivity to open a child page.
     */
    public static CommonWebViewBuilder fromFragment(Fragment fragment) {
        return new CommonWebViewBuilder(fragment);
    }

    public static CommonWebViewBuilder fromActivity(Activity activity) {
        return new CommonWebViewBuilder(activity);
    }

    public static CommonWebViewBuilder fromContext(Context context) {
        return new CommonWebViewBuilder(context);
    }

    /**
     * 在指定url时启动CommonWebViewActivity
     */
    public static void startWithUrl(Context context, String url, boolean hide) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_HIDE, hide);
        context.startActivity(intent);
    }

    /**
     * 在指定url和参数时启动 CommonWebViewActivity
     */
    public static void startWithUrlAndArgs(Context context, String url, boolean hide, HashMap<String, String> args) {
        // args must be a HashMap so that it travels as a Serializable extra and can be cast back
        // in initView.
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_HIDE, hide);
        intent.putExtra(EXTRA_ARGS, args);
        context.startActivity(intent);
    }

    /**
     * 在指定title和url时启动CommonWebViewActivity
     */
    public static void startWithTitle(Context context, String title, String url) {
        // EXTRA_HIDE is not set here, so initView defaults it to false and the title bar stays
        // visible.
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    /**
     * 在指定title、url和参数时启动 CommonWebViewActivity
     */
    public static void startWithTitleAndArgs(Context context, String title, String url, HashMap<String, String> args) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_ARGS, args);
        context.startActivity(intent);
    }

    /**
     * The started page's result is delivered to the given activity under reqCode.
     */
    public static void startForResult(Activity activity, int reqCode, String title, String url) {
        Intent intent = new Intent(activity, CommonWebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivityForResult(intent, reqCode);
    }

    public static void startForResultFromFragment(Fragment fragment, int reqCode, String title, String url) {
        // The fragment's activity serves only as the Intent context. Because the fragment starts
        // the activity, the result goes to the fragment's onActivityResult.
        Intent intent = new Intent(fragment.getActivity(), CommonWebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        fragment.startActivityForResult(intent, reqCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Asks the whitelist singleton to refresh before the base class setup runs.
        // loadUrlWithPermission and onBackPressed later query the same instance.
        UrlWhiteListManager.getInstance().refresh();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web_view);
        StatusBarUtil.setTranslucentDefault(this);
    }

    /**
     * showWeb false shows the title bar even when hideTitle is set, and puts a fixed prompt in it,
     * so the blocked view is never shown without a header. Tapping the blocked view runs
     * onBackPressed.
     */
    private void switchContentView(boolean showWeb) {
        if (showWeb) {
            // Restores the title bar according to hideTitle, which the bridge may have changed
            // since load. It also re-applies the last stored title.
            titleLayout.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
            titleText.setText(title);
            refreshLayout.setVisibility(View.VISIBLE);
            blockedView.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            titleText.setText("提示");
            refreshLayout.setVisibility(View.GONE);
            blockedView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView() {
        // Defaults when an extra is missing: no URL, both colors -1 (unset), pull-to-refresh
        // enabled, and every other flag false.
        currentUrl = getIntent().getStringExtra(EXTRA_URL);
        hideTitle = getIntent().getBooleanExtra(EXTRA_HIDE, false);
        // Unchecked cast. args stays null when the extra is absent.
        args = (HashMap<String, String>) getIntent().getSerializableExtra(EXTRA_ARGS);
        backgroundColor = getIntent().getIntExtra(EXTRA_BACKGROUND, -1);
        titleBackgroundColor = getIntent().getIntExtra(EXTRA_TITLE_BACKGROUND, -1);
        isOpenCache = getIntent().getBooleanExtra(EXTRA_IS_OPEN_CACHE, false);
        isLeftBtnClose = getIntent().getBooleanExtra(EXTRA_IS_LEFT_BTN_CLOSE, false);
        isShowCloseBtn = getIntent().getBooleanExtra(EXTRA_IS_SHOW_CLOSE_BTN, false);
        enablePullRefresh = getIntent().getBooleanExtra(EXTRA_ENABLE_PULL_REFRESH, true);
        isLimitShare = getIntent().getBooleanExtra(EXTRA_IS_LIMIT_SHARE, false);
    }

    /**
     * When the URL is refused, nothing is loaded and the blocked view covers the WebView, which
     * keeps its previous page and history. The return value reports whether the load was issued.
     */
    private boolean loadUrlWithPermission(WebView webView, String url) {
        boolean url_allowed = UrlWhiteListManager.getInstance().isUrlAllowed(url);
        if (url_allowed) {
            webView.loadUrl(url);
        } else {
            switchContentView(false);
        }
        return url_allowed;
    }

    /**
     * Acts only when EXTRA_IS_SHOW_CLOSE_BTN was set. The visibility check skips redundant
     * updateTitleLayout calls, because onReceivedTitle calls this method on every title once the
     * stack holds two.
     */
    private void showCloseButton() {
        if (isShowCloseBtn) {
            if (closeButton.getVisibility() != View.VISIBLE) {
                closeButton.setVisibility(View.VISIBLE);
                titleLayout.updateTitleLayout();
            }
        }
    }

    /**
     * Mirror of showCloseButton, used when back unwinds the title stack to a single entry.
     */
    private void hideCloseButton() {
        if (isShowCloseBtn) {
            if (closeButton.getVisibility() != View.GONE) {
                closeButton.setVisibility(View.GONE);
                titleLayout.updateTitleLayout();
            }
        }
    }

    @Override
    protected void initData() {
        titleText = (TextView) findView(R.id.title_text);
        titleText.setVisibility(View.VISIBLE);
        // The title bar is registered as clickable, so tapping it reaches onClick, which scrolls
        // the page to the top.
        titleLayout = (XLActionbarLayout) findClickableView(R.id.frameLayout_webView_title);
        otherView = findView(R.id.fl_webView_other);
        closeButton = findClickableView(R.id.iv_webView_closeWindow);
        // Moves the close button into the title bar's left area, next to the back image.
        titleLayout.addLeftView(closeButton);
        ViewUtils.setTransparentGrayBackground(closeButton);
        shadowView = findView(R.id.view_bar_shadow);
        blockedView = findClickableView(R.id.iv_webView_blockedUrl);
        if (titleBackgroundColor != -1) {
            titleLayout.setBackgroundColor(titleBackgroundColor);
        }

        // Hides both the title bar and otherView. switchContentView(true) later shows or hides
        // only the title bar.
        if (hideTitle) {
            otherView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
        }
        progressBar = (ProgressBar) findView(R.id.frameLayout_webView_progressBar);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.frameLayout_webView_content);
        // The bridge's setPullRefreshEnable can switch this later.
        refreshLayout.setEnabled(enablePullRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads currentUrl through the whitelist. The spinner is cleared in
                // WebClient.onPageFinished.
                if (webView != null && !TextUtils.isEmpty(currentUrl)) {
                    loadUrlWithPermission(webView, currentUrl);
                }
            }
        });

        // The WebView is created in code and added as the refresh layout's child, so the swipe
        // gesture applies to it. onDestroy detaches it and destroys it.
        webView = new WebView(this);
        refreshLayout.addView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (backgroundColor != -1) {
            webView.setBackgroundColor(backgroundColor);
        }

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A value of 100 or more hides the bar; any lower value shows it and sets the
                // progress. For example, 40 makes the bar visible at 40.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitleText(title);
                titleStack.push(title);
                CommonWebViewActivity.this.title = title;
                if (titleStack.size() >= 2) {
                    showCloseButton();
                }
            }
        };
        webView.setWebChromeClient(webChromeClient);

        // Accessibility is switched off only on API 17.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            SystemUtils.forceDisableAccessibility(this);
        }
        // WebClient routes link navigations through the whitelist; see shouldOverrideUrlLoading.
        webView.setWebViewClient(new WebClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // LOAD_DEFAULT uses cached responses when they are valid, while LOAD_NO_CACHE always goes
        // to the network. Child pages opened from the bridge always enable the cache.
        webSettings.setCacheMode(isOpenCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);

        // The bridge is registered before the first loadUrl, because WebView exposes an added
        // interface only to pages loaded after the call.
        addJsBridge();
        loadUrlWithPermission(webView, currentUrl);
    }

    /**
     * Protected so that a subclass can register a different bridge under the same name.
     */
    protected void addJsBridge() {
        webView.addJavascriptInterface(new WebJsBridge(), JS_INTERFACE_NAME);
    }

    @Override
    public void finish() {
        // Lets the page's xueleweb.onPageClosing() run before the activity closes; a failure is
        // only logged. Every close path goes through this override: back, the close button,
        // closePage, pending close and jumpTab.
        if (isActivityAlive() && webView != null) {
            try {
                webView.loadUrl("javascript:xueleweb.onPageClosing()");
            } catch (Exception e) {
                Logger2.verboseThrowable(e);
            }
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Checks run in this order: the left-button-close mode, then WebView history, then a
        // blocked view with no history, and finally closing.
        if (isLeftBtnClose) {
            finish();
        } else if (webView.canGoBack()) {
            // When history exists and a refused link is showing, the first back only uncovers the
            // page still loaded underneath.
            if (blockedView.getVisibility() == View.VISIBLE) {
                switchContentView(true);
            } else {
                webView.goBack();
                currentUrl = webView.getUrl();
                // Pops the current page's title and shows the previous one. If only one title
                // remains, the close button is hidden. A stack with fewer than two entries just
                // clears the title text.
                if (titleStack.size() >= 2) {
                    titleStack.pop();
                    setTitleText(titleStack.peek());
                    if (titleStack.size() == 1) {
                        hideCloseButton();
                    }
                } else {
                    setTitleText("");
                }
            }
        } else if (blockedView.getVisibility() == View.VISIBLE && UrlWhiteListManager.getInstance().isUrlAllowed(currentUrl)) {
            switchContentView(true);
        } else {
            finish();
        }

    }


    /**
     * The left title image and the blocked view both act as back. The close button closes the page
     * directly, and a tap on the title bar scrolls the page to the top.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_image) {
            onBackPressed();
        } else if (id == R.id.iv_webView_closeWindow) {
            finish();
        } else if (id == R.id.frameLayout_webView_title) {
            if (webView != null) {
                webView.scrollTo(0, 0);
            }
        } else if (id == R.id.iv_webView_blockedUrl) {
            onBackPressed();
        }
    }

    //标题为空或只是域名时不显示
    private void setTitleText(String titleText) {
        // Anything StringUtils.isDomain accepts, like an empty title, is shown as an empty title
        // bar.
        if (TextUtils.isEmpty(titleText) || StringUtils.isDomain(titleText)) {
            titleText = "";
        }
        this.titleText.setText(titleText);
    }

    /**
     * WebView client that keeps navigation inside the whitelist and tracks the finished URL.
     */
    public class WebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Asks the page for a custom title after each load. The page answers through the
            // bridge's getWebTittle, which replaces the top of the title stack.
            view.loadUrl("javascript:xueleweb.getPageTitle()");
            // currentUrl changes only when a load finishes, so a refused or failed navigation
            // leaves it on the last shown page. The refresh spinner started by a pull stops here.
            currentUrl = url;
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops WebView from navigating by itself. Allowed URLs are reloaded
            // through loadUrl, and refused ones show the blocked view.
            loadUrlWithPermission(view, url);
            return true;
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Default handling; the error leaves currentUrl and the title stack unchanged.
            super.onReceivedError(view, errorCode, description, failingUrl);
        }


        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The default WebViewClient handling cancels the load when the certificate fails.
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Close takes priority over refresh. If both flags are set, the activity finishes and
     * refreshWhenBack stays set. A refresh is skipped when currentUrl is empty, but its flag is
     * still cleared.
     */
    private void handlePendingActions() {
        if (closeWhenBack) {
            closeWhenBack = false;
            finish();
        } else if (refreshWhenBack) {
            refreshWhenBack = false;
            if (webView != null && !TextUtils.isEmpty(currentUrl)) {
                loadUrlWithPermission(webView, currentUrl);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pending actions run for every returning request code, before the share result is
        // checked.
        handlePendingActions();
        switch (requestCode) {
            case REQUEST_CODE_SHARE:
                if (resultCode == Activity.RESULT_OK) {
                    RedEnvelopeHelper.requestOpenRedEnvelope(this, 19);
                }

                break;
        }
    }

    //region WebView and JS interaction

    public class WebJsBridge {
        /**
         * Toast text shown by the share methods while isLimitShare is set.
         */
        public static final String SHARE_UNAVAILABLE_MSG = "分享功能暂不可用";

        public WebJsBridge() {
        }

        @JavascriptInterface
        public void closePage() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void closeWhenBack() {
            // Only records the request. The page closes the next time any started activity returns
            // a result here.
            closeWhenBack = true;
        }

        @JavascriptInterface
        public void refreshWhenBack() {
            refreshWhenBack = true;
        }

        @JavascriptInterface
        public void hideTitle() {
            // The flag is stored at once so that switchContentView(true) keeps the bar hidden. The
            // visibility test runs on the bridge thread, and the view change is posted to the UI
            // thread.
            hideTitle = true;
            if (titleLayout.getVisibility() == View.VISIBLE) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        otherView.setVisibility(View.GONE);
                        titleLayout.setVisibility(View.GONE);
                    }
                });
            }

        }

        @JavascriptInterface
        public void shareOut(String title, String desc, String url, String imgUrl, String warningTips) {
            if (isLimitShare) {
                showToast(SHARE_UNAVAILABLE_MSG);
            } else {
                XLShareActivity.builder(CommonWebViewActivity.this).setShareType(-2).setTitle(title).setContent(desc).setTargetUrl(url).setImageUrl(imgUrl).show();
            }
        }

        @JavascriptInterface
        public void shareOutWithText(String copyText, String renderText, String fontColor, String fontType, String font, String decoration, String cursive, String appType) {
            XLTextCopyShareActivity.start(CommonWebViewActivity.this, renderText, copyText, fontColor, fontType, font, decoration, cursive, appType, 1);
        }

        @JavascriptInterface
        public void shareOutWithCircle(String title, String desc, String url, String imgUrl, String spaceId, String circleShare, String shareType) {
            if (isLimitShare) {
                showToast(SHARE_UNAVAILABLE_MSG);
            } else {
                XLShareActivity.builder(CommonWebViewActivity.this).setTitle(title).setContent(desc).setTargetUrl(url).setImageUrl(imgUrl).setSpaceSourceLoad(circleShare).setSpacePostShareType(shareType).show();
            }

        }

        @JavascriptInterface
        public void share(String title, String desc, String url, String imgUrl, String[] classIds) {
            if (isLimitShare) {
                showToast(SHARE_UNAVAILABLE_MSG);
            } else if (args != null) {
                String source = args.get("source");
                String pid = args.get("pid");
                ArrayList<String> arrayList = null;
                if (!CollectionUtils2.isEmpty(classIds)) {
                    arrayList = new ArrayList<>(Arrays.asList(classIds));
                }
                XLShareActivity.builder(CommonWebViewActivity.this)
                        .setRequestCode(REQUEST_CODE_SHARE)
                        .setShareType(3)
                        .setContent(desc)
                        .setTargetUrl(url)
                        .setTitle(title).setImageUrl(imgUrl).setSpaceSourceLoad(source)
                        .setSpacePostShareType("2")
                        .setSpacePid(pid)
                        .setSpaceClassIds(arrayList)
                        .show();
            }
        }

        @JavascriptInterface
        public void headLinesShare(String title, String desc, String url, String imgUrl, String appType) {
            if (isLimitShare) {
                showToast(SHARE_UNAVAILABLE_MSG);
            } else {
                XLShareActivity.builder(CommonWebViewActivity.this)
                        .setContent(desc)
                        .setTargetUrl(url)
                        .setTitle(title).setImageUrl(imgUrl).setSpaceSourceLoad(appType)
                        .setSpacePostShareType("2")
                        .show();
            }
        }

        @JavascriptInterface
        public void shareInWithCircle(String title, String desc, String url, String imgUrl, String circleId, String appType) {
            if (isLimitShare) {
                showToast(SHARE_UNAVAILABLE_MSG);
            } else {
                XLShareActivity.builder(CommonWebViewActivity.this)
                        .setContent(desc)
                        .setTargetUrl(url)
                        .setTitle(title).setImageUrl(imgUrl).setSpaceClassIds(new ArrayList<>(Collections.singletonList(circleId)))
                        .setSpaceSourceLoad(appType).setShareType(-1)
                        .show();
            }

        }

        private void showToast(String toast) {
            ToastUtils.showToast(CommonWebViewActivity.this, toast);
        }

        @JavascriptInterface
        public void isLeftBtnClose(boolean isClose) {
            isLeftBtnClose = isClose;
        }

        @JavascriptInterface
        public String getLoginToken() {
            return AccountManager.getInstance().getToken();
        }

        @JavascriptInterface
        public void activityDetail(String detailId, String schoolId) {
            HashMap<String, String> args = new HashMap<>(2);
            args.put("notifyId", detailId);
            args.put("schoolId", schoolId);
            RouteUtils.create("circle/activityDetail", args).with(CommonWebViewActivity.this).go();
        }

        @JavascriptInterface
        public void circleInfoDetail(String detailId, String schoolId) {
            HashMap<String, String> args = new HashMap<>(2);
            args.put("notifyId", detailId);
            args.put("schoolId", schoolId);
            RouteUtils.create("circle/circleDetail", args).with(CommonWebViewActivity.this).go();
        }

        @JavascriptInterface
        public void jumpHomeworkPublish() {
            if (!AccountManager.getInstance().isCurrentTeacher()) {
                return;
            }
            RouteUtils.create("homeWork/teacherHomeWorkPublish").with(CommonWebViewActivity.this).go();
        }

        @JavascriptInterface
        public void jumpEducationBlackBroad() {
            if (!AccountManager.getInstance().isCurrentTeacher()) {
                return;
            }
            HashMap<String, String> args = new HashMap<>(1);
            // Same route as jumpEducationUpload, which sends upload type "2" instead of "1".
            args.put("PARAM_UPLOAD_TYPE", "1");
            RouteUtils.create("main/blackBoardPhoto", args).with(CommonWebViewActivity.this).go();
        }

        @JavascriptInterface
        public void jumpEducationUpload() {
            if (!AccountManager.getInstance().isCurrentTeacher()) {
                return;
            }
            HashMap<String, String> args = new HashMap<>(1);
            args.put("PARAM_UPLOAD_TYPE", "2");
            RouteUtils.create("main/blackBoardPhoto", args).with(CommonWebViewActivity.this).go();
        }

        @JavascriptInterface
        public void jumpEducationTeacherPlan() {
            if (!AccountManager.getInstance().isCurrentTeacher()) {
                return;
            }
            RouteUtils.create("main/handWritePlan").with(CommonWebViewActivity.this).go();
        }

        @JavascriptInterface
        public void jumpSpacePublish() {
            RouteUtils.create("space/publishCircle").with(CommonWebViewActivity.this).go();
        }

        @JavascriptInterface
        public void jumpSpaceUserDetail(String userId) {
            if (AccountManager.getInstance().isCurrentEducationManager() || AccountManager.getInstance().isSchoolManager()) {
                return;
            }
            HashMap<String, String> args = new HashMap<>(1);
            args.put("PARAM_SPACE_USER_ID", userId);
            RouteUtils.create("space/userDetail", args).with(CommonWebViewActivity.this).go();
        }

        @JavascriptInterface
        public void jumpNotifyStudentAndParent() {
            // Returns only when the user is not a teacher and is education staff; every other
            // combination navigates with notify type "1".
            if (!AccountManager.getInstance().isCurrentTeacher() && AccountManager.getInstance().isCurrentEducationStaff()) {
                return;
            }
            HashMap<String, String> args = new HashMap<>(1);
            args.put("PARAM_TYPE", "1");
            RouteUtils.create("im/sendNotify", args).with(CommonWebViewActivity.this).go();
        }

        @JavascriptInterface
        public void jumpNotifySendToColleague() {
            if (!AccountManager.getInstance().isCurrentTeacher() && AccountManager.getInstance().isCurrentEducationStaff()) {
                return;
            }
            HashMap<String, String> args = new HashMap<>(1);
            args.put("PARAM_TYPE", "4");
            RouteUtils.create("im/sendNotify", args).with(CommonWebViewActivity.this).go();
        }

        @JavascriptInterface
        public void jumpNotifySendToSchool() {
            // Only education managers can open notify type "5".
            if (!AccountManager.getInstance().isCurrentEducationManager()) {
                return;
            }
            HashMap<String, String> args = new HashMap<>(1);
            args.put("PARAM_TYPE", "5");
            RouteUtils.create("im/sendNotify", args).with(CommonWebViewActivity.this).go();
        }

        @JavascriptInterface
        public void jumpNotifyGroupChat() {
            // Skipped for education managers and school managers. The contact type string is
            // passed through unchanged, and jumpNotifyAllChat does the same with another value.
            if (AccountManager.getInstance().isCurrentEducationManager() || AccountManager.getInstance().isSchoolManager()) {
                return;
            }
            HashMap<String, String> args = new HashMap<>(1);
            args.put("CONTACT_TYPE", "325");
            RouteUtils.create("im/contactList", args).with(CommonWebViewActivity.this).go();
        }

        @JavascriptInterface
        public void jumpNotifyAllChat() {
            if (AccountManager.getInstance().isCurrentEducationManager() || AccountManager.getInstance().isSchoolManager()) {
                return;
            }
            HashMap<String, String> args = new HashMap<>(1);
            args.put("CONTACT_TYPE", "322");
            RouteUtils.create("im/contactList", args).with(CommonWebViewActivity.this).go();
        }

        @JavascriptInterface
        public void jumpParentPublishHomework() {
            if (!AccountManager.getInstance().isCurrentParent()) {
                return;
            }
            RouteUtils.create("smartCoach/parentPractice").with(CommonWebViewActivity.this).go();
        }

        @JavascriptInterface
        public void jumpParentPublishHealth() {
            if (!AccountManager.getInstance().isCurrentParent()) {
                return;
            }
            RouteUtils.create("growUp/healthRecord").with(CommonWebViewActivity.this).go();
        }

        @JavascriptInterface
        public void jumpParentPublishDynamic() {
            if (!AccountManager.getInstance().isCurrentParent()) {
                return;
            }
            RouteUtils.create("growUp/dynamicPublish").with(CommonWebViewActivity.this).go();
        }

        @JavascriptInterface
        public void openNewPage(String url, boolean isLeftBtnClose) {
            openNewPageWithColor(url, isLeftBtnClose, "");
        }

        @JavascriptInterface
        public void openNewPageWithColor(String url, boolean isLeftBtnClose, String titleBackColor) {
            openNewPageWithColorAndClose(url, isLeftBtnClose, titleBackColor, false);
        }

        @JavascriptInterface
        public void openNewPageWithColorAndClose(String url, boolean isLeftBtnClose, String titleBackColor, boolean showCloseIcon) {
            // Color.parseColor throws IllegalArgumentException for text it cannot parse, so a bad
            // color string aborts the call before the page is opened.
            int titleColor = TextUtils.isEmpty(titleBackColor) ? -1 : Color.parseColor(titleBackColor);
            CommonWebViewBuilder builder = fromActivity(CommonWebViewActivity.this).setUrl(url).setEnableCache(true).setTitleBackground(titleColor);
            builder.setShowCloseBtn(showCloseIcon).setCloseOnLeftBtn(isLeftBtnClose).start();
        }

        @JavascriptInterface
        public void getWebTittle(String nativeTitle) {
            if (!TextUtils.isEmpty(nativeTitle)) {
                title = nativeTitle;
                titleStack.pop();
                titleStack.push(title);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTitleText(title);
                }
            });
        }

        @JavascriptInterface
        public void jumpHomeWorkTab() {
            jumpTab(0);
        }

        @Deprecated
        private void jumpTab(final int tabType) {
            CommonWebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityStack.remove(CommonWebViewActivity.this);
                    finish();
                    Activity activity = ActivityStack.getTopActivity();
                    if (activity != null && activity instanceof CommonWebViewActivity) {
                        activity.finish();
                    }
                    RxBus.getInstance().post(new IntHolder(tabType));
                }
            });
        }

        @JavascriptInterface
        public void jumpFamilyTiles() {
            if (!AccountManager.getInstance().isCurrentStudent()) {
                return;
            }
            RouteUtils.create("family/ties").with(CommonWebViewActivity.this).go();
        }

        @JavascriptInterface
        public void jumpChallenge() {
            if (AccountManager.getInstance().isCurrentStudent()) {
                RouteUtils.create("challenge/studentRank").with(CommonWebViewActivity.this).go();
            } else {
                RouteUtils.create("challenge/teacherRank").with(CommonWebViewActivity.this).go();
            }
        }

        @JavascriptInterface
        public void jumpCircle() {
            if (isLimitShare) {
                return;
            }
            jumpTab(3);
        }

        @JavascriptInterface
        public boolean openNative(String pageKey, String params) {
            if (TextUtils.isEmpty(pageKey)) {
                return false;
            }
            //已知的页面标识都返回true
            switch (pageKey) {
                case "UserVipCenter":
                    if (AccountManager.getInstance().isCurrentStudent() || AccountManager.getInstance().isCurrentParent()) {
                        VipDialogHelper.openVipCenter(CommonWebViewActivity.this);
                    }
                    break;
                case "SmartCoachPractice":
                    if (AccountManager.getInstance().isCurrentParent()) {
                        RouteUtils.create("smartCoach/parentPractice").with(CommonWebViewActivity.this).go();
                    } else if (AccountManager.getInstance().isCurrentStudent()) {
                        RouteUtils.create("smartCoach/endLessLand/firstPage").with(CommonWebViewActivity.this).go();
                    }
                    break;
                case "growUpList":
                    // Parses params as JSON into JS_UserInfo. Empty or unparsable params show a
                    // failure toast, and the key still counts as known.
                    JS_UserInfo userInfo = null;
                    if (!TextUtils.isEmpty(params)) {
                        userInfo = JsonUtils.parseObject(params, JS_UserInfo.class);
                    }
                    if (userInfo == null) {
                        ToastUtils.showBottomToast(AppContext.getApplication(), "打开页面失败，无效信息");
                        return true;
                    }
                    HashMap<String, String> args = new HashMap<>(3);
                    args.put("PARAM_STUDENT_ID", userInfo.userId);
                    args.put("PARAM_STUDENT_NAME", userInfo.userName);
                    args.put("PARAM_STUDENT_ICON", userInfo.userIconUrl);
                    RouteUtils.create("growUp/growUpList", args).with(CommonWebViewActivity.this).go();
                    break;
                case "MainPageSpaceRecent":
                    if (!isLimitShare) {
                        // Blocked while isLimitShare is set.
                        RouteUtils.create("main/indexPage?tab=mySpaceNewPost").with(CommonWebViewActivity.this).go();
                    }
                    break;
                case "SmartCoachActivity":
                    if (AccountManager.getInstance().isCurrentTeacher()) {
                        RouteUtils.create("learnRecord/smartCompet").with(CommonWebViewActivity.this).go();
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }

        @JavascriptInterface
        public void getPageHeight(final int h) {
        }

        @JavascriptInterface
        public void startActivityChallenge(String subjectId, String subjectName) {
            // subjectName is sent under PARAM_CHALLENGE_AQ_TYPE, and the activity flag is "1".
            RouteUtils.create("challenge/startChallenge")
                    .param("subjectId", subjectId)
                    .param("PARAM_CHALLENGE_AQ_TYPE", subjectName)
                    .param("PARAM_CHALLENGE_IS_ACTIVITY", "1")
                    .goWith(CommonWebViewActivity.this);
        }


        @JavascriptInterface
        public void setPullRefreshEnable(final boolean enable) {
            XLExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (refreshLayout != null) {
                        refreshLayout.setEnabled(enable);
                    }
                }
            });
        }
    }

    //endregion

    @Override
    protected void onDestroy() {
        // Detaches the WebView from its parent before destroying it, then lets the base class
        // finish teardown.
        if (refreshLayout != null) {
            refreshLayout.removeAllViews();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
