/*
 * Hosts a lesson-plan web page in a WebView and links it to native screens. Callers open it
 * through start with a URL, a lesson plan id and a type. initData builds the WebView only for an
 * http(s) URL; otherwise it shows the error view and leaves webView null, and back, pause and
 * destroy all check for that null. The page calls native code through JsInterface to pick images,
 * quit, or open comment and preview screens, and native code answers by loading javascript: URLs
 * such as doneupload, showKeyBoard and pageBack. Picked images pass through the resource picker
 * and then the upload screen, and their file keys return to the page in onActivityResult.
 */
package net.fenrezo.android.media.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.router.RouteUtils;
import net.fenrezo.android.common.tools.ActivityUtils;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.upload.activity.SimpleUploadActivity;
import net.fenrezo.android.media.R;
import net.fenrezo.android.media.image.XLImagePreviewActivity;
import net.fenrezo.android.media.resourceselect.activity.ResourceSelectBuilder;
import net.fenrezo.android.media.resourceselect.type.ResourceType;
import net.fenrezo.android.media.resourceselect.util.ResourceSelectHelper;

public class JiaoAnWebViewActivity extends XLBaseActivity {

    /**
     * Name under which the page reaches the JsInterface methods, for example xueleapp.pickFile(3).
     */
    protected static final String JS_INTERFACE_NAME = "xueleapp";

    private static final String EXTRA_URL = "PARAM_URL";
    private static final String EXTRA_LESSON_PLAN_ID = "PARAM_LESSON_PLAN_ID";
    private static final String EXTRA_TYPE = "PARAM_TYPE";

    /**
     * Request codes for the pick, upload and comment round trips handled in onActivityResult; they
     * must stay distinct from one another.
     */
    private static final int REQUEST_SELECT_RESOURCE = 10;
    private static final int REQUEST_UPLOAD = 11;
    private static final int REQUEST_COMMENT = 12;


    private String url;
    private String lessonPlanId;
    private String type;

    private FrameLayout webViewContainer;
    private WebView webView;
    private ViewGroup errorContainer;

    /**
     * The result comes back to the fragment's onActivityResult under requestCode, and initView
     * reads the extras back out.
     */
    public static void start(Fragment fragment, String url, String lessonPlanId, String type, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), JiaoAnWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_LESSON_PLAN_ID, lessonPlanId);
        intent.putExtra(EXTRA_TYPE, type);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the fragment variant, except the result goes to the calling activity.
     */
    public static void start(Activity activity, String url, String lessonPlanId, String type, int requestCode) {
        Intent intent = new Intent(activity.getBaseContext(), JiaoAnWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_LESSON_PLAN_ID, lessonPlanId);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jiaoan_webview_activity);
        StatusBarUtil.setTranslucentDefault(this);
    }

    @Override
    protected void initView() {
        // This method only reads the extras, and initData depends on url being set here first.
        url = getIntent().getStringExtra(EXTRA_URL);
        lessonPlanId = getIntent().getStringExtra(EXTRA_LESSON_PLAN_ID);
        type = getIntent().getStringExtra(EXTRA_TYPE);
    }

    @Override
    protected void initData() {
        // Looked up as clickable so that a tap on the error view reaches onClick and closes the
        // screen.
        errorContainer = findClickableView(R.id.ll_jiaoan_errorContainer);

        // An empty URL, or one not starting with "http", stops here and leaves webView null (https
        // passes the check). onBackPressed, onPause and onDestroy test for that null.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            errorContainer.setVisibility(View.VISIBLE);
            return;
        }

        FrameLayout rootView = findView(R.id.fl_jiaoan_rootView);
        webViewContainer = findView(R.id.fl_jiaoAn_webViewContainer);
        // The WebView is created in code and added to the container, so onDestroy can detach it
        // before destroying it.
        webView = new WebView(this);
        webViewContainer.addView(webView);
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new TitleChromeClient());

        WebSettings setting = webView.getSettings();
        // JavaScript and DOM storage are needed both by the page's own script and by the
        // javascript: calls this class sends into it.
        setting.setJavaScriptEnabled(true);
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        setting.setLoadWithOverviewMode(true);
        setting.setDomStorageEnabled(true);

        webView.addJavascriptInterface(new JsInterface(), JS_INTERFACE_NAME);
        webView.loadUrl(url);

        // Detects the soft keyboard from changes in the visible window height. It resizes the
        // container to match and records keyboardState for the layout listener below.
        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int visibleHeight = getVisibleFrameHeight();
                        //键盘的弹出与回收,会引起layout改变
                        if (visibleHeight == lastLayoutHeight) {
                            return;
                        }

                        int total = ScreenUtils.getScreenHeight();

                        // Worked example: a screen of 1920, a status bar of 60 and a visible
                        // height of 1100 give 760. That is above 1920/4 = 480, so the keyboard
                        // counts as shown and the container becomes 60 + 1100 = 1160 high. A
                        // visible height of 1860 gives 0 and counts as hidden.
                        int heightDiff = total - visibleHeight - StatusBarUtil.getStatusBarHeight();
                        boolean isSoftInputShown = heightDiff > total / 4;
                        // The first layout only records a baseline height; nothing is resized
                        // until a later height differs from it.
                        if (lastLayoutHeight != 0) {
                            if (isSoftInputShown) {
                                //键盘弹出
                                keyboardState = 1;
                                keyboardHeight = heightDiff;
                                webViewContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                        StatusBarUtil.getStatusBarHeight() + visibleHeight));
                            } else {
                                //键盘隐藏
                                keyboardState = 0;
                                webViewContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                            }

                        }
                        lastLayoutHeight = visibleHeight;
                    }
                });
        // Runs after the container has been laid out with the new params and tells the page once
        // per change. Setting -1 stops repeats on later layout passes. Because keyboardState
        // starts at 0, the first layout of the container also sends hideKeyBoard.
        webViewContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (keyboardState == 1) {
                    webView.loadUrl("javascript:showKeyBoard('" + keyboardHeight + "');");
                    keyboardState = -1;
                } else if (keyboardState == 0) {
                    webView.loadUrl("javascript:hideKeyBoard();");
                    keyboardState = -1;
                }
            }
        });
    }

    /**
     * Visible frame height from the previous global layout; it stays 0 until the first one.
     */
    private int lastLayoutHeight;
    /**
     * Height difference measured when the keyboard was last seen as shown; it is passed to
     * showKeyBoard.
     */
    private int keyboardHeight;
    /**
     * 0:隐藏
     * 1:显示
     * -1:不动
     */
    private int keyboardState;

    /**
     * Height of the window area not covered by system bars or the keyboard, taken from the
     * container's window.
     */
    private int getVisibleFrameHeight() {
        Rect r = new Rect();
        webViewContainer.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    @Override
    public void onBackPressed() {
        // With no WebView (the URL was rejected) the default back behaviour applies.
        if (webView == null) {
            super.onBackPressed();
            return;
        }
        // Back is handed to the page's pageBack() instead of finishing; the page can close the
        // screen through quitPage.
        webView.loadUrl("javascript:pageBack();");
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Detaches the WebView from the view tree before destroy, so the container no longer
            // holds a destroyed view.
            webViewContainer.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_RESOURCE && resultCode == RESULT_OK) {
            // Images picked after the page's pickFile call go straight to the upload screen; an
            // empty or cancelled pick does nothing.
            ArrayList<M_Resource> resources = ResourceSelectHelper.getSelectedResources(data);
            if (CollectionUtils2.isEmpty(resources)) {
                return;
            }
            //选择图片完成
            SimpleUploadActivity.builder(this)
                    .setFirstList(resources)
                    .setRequestCode(REQUEST_UPLOAD)
                    .start();
            return;
        }
        if (requestCode == REQUEST_UPLOAD && resultCode == RESULT_OK) {
            //附件上传完成
            if (!ActivityUtils.isActivityAlive(this)) {
                return;
            }
            List<M_Resource> firstAttachList = SimpleUploadActivity.getFirstAttachList(data);
            if (CollectionUtils2.isEmpty(firstAttachList)) {
                return;
            }
            // Joins the file keys with commas: keys a and b build ",a,b", and substring(1) drops
            // the leading comma to give "a,b". The empty check above keeps substring(1) from
            // running on an empty string.
            StringBuilder builder = new StringBuilder();
            for (M_Resource resource : firstAttachList) {
                builder.append(',').append(resource.getFileKey());
            }
            String s = builder.toString().substring(1);
            webView.loadUrl("javascript:doneupload('" + s + "')");
        }
        // Returned from the comment screen opened by showJiaoAnCommentDialog, so the page
        // refreshes its comment count.
        if (requestCode == REQUEST_COMMENT && resultCode == RESULT_OK) {
            webView.loadUrl("javascript:updateCommentTotal();");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping the error view closes the screen through quit.
        if (v.getId() == R.id.ll_jiaoan_errorContainer) {
            quit();
        }
    }

    /**
     * Set only by quit, so onPause skips the page's autosave when the screen closes from the error
     * view or from quitPage. Back presses leave it false.
     */
    private boolean quitting;

    private void quit() {
        quitting = true;
        finish();
    }

    @Override
    protected void onPause() {
        // Asks the page to autosave each time the screen goes to the background, unless it is
        // quitting or no page was loaded.
        if (!quitting && webView != null) {
            webView.loadUrl("javascript:autoSaveDocument();");
        }
        super.onPause();
    }

    /**
     * Methods the page calls as xueleapp.<name>. WebView invokes them on a background thread,
     * which is why pickFile and quitPage post their work to the UI thread.
     */
    public class JsInterface {

        @JavascriptInterface
        public void pickFile(int maxCount) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int maxSize = maxCount;
                    // Clamps the count: 0 or a negative value becomes 1, and 5 stays 5.
                    if (maxSize < 1) {
                        maxSize = 1;
                    }
                    // The picker's result arrives in onActivityResult under
                    // REQUEST_SELECT_RESOURCE.
                    ResourceSelectBuilder.fromActivity(JiaoAnWebViewActivity.this)
                            .setRequestCode(REQUEST_SELECT_RESOURCE)
                            .setMaxCount(maxSize)
                            .setResourceType(ResourceType.IMAGE)
                            .launch(webViewContainer);
                }
            });
        }

        @JavascriptInterface
        public void quitPage() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    quit();
                }
            });
        }

        @JavascriptInterface
        public void showJiaoAnCommentDialog() {
            // Opens the comment screen with the plan id and type. A RESULT_OK return makes
            // onActivityResult call updateCommentTotal on the page.
            RouteUtils.create("schoolmanage/comment")
                    .addParam("lessonPlanId", lessonPlanId)
                    .addParam("type", type)
                    .setRequestCode(REQUEST_COMMENT)
                    .navigate(JiaoAnWebViewActivity.this);
        }

        @JavascriptInterface
        public void jumpToCommentList() {
            // Opens the comment list without a request code, so nothing is reported back to the
            // page.
            RouteUtils.create("schoolmanage/commentList")
                    .addParam("PARAM_ID", lessonPlanId)
                    .navigate(JiaoAnWebViewActivity.this);
        }

        @JavascriptInterface
        public int getStatusBarHeight() {
            // Returned synchronously to the page's script as a number.
            return StatusBarUtil.getStatusBarHeight();
        }

        @JavascriptInterface
        public void openPictureWithUrl(String url) {
            // A null or empty URL shows a snackbar instead of opening the preview.
            if (TextUtils.isEmpty(url)) {
                ToastUtils.createSnackbar("无效图片");
                return;
            }
            XLImagePreviewActivity.showImageFromView(JiaoAnWebViewActivity.this, url, null);
        }
    }

    /**
     * Keeps every navigation in this WebView and turns load failures into the error view.
     */
    private class PageWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            //使用webView统一加载
            webView.loadUrl(s);
            // Returning true tells WebView the navigation is handled here.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Both error overloads show the same error view over the page for main-frame errors.
            super.onReceivedError(view, request, error);
            // Sub-resource failures, such as a missing image, are ignored; only a failure of the
            // page itself shows the error view.
            if (request.isForMainFrame()) {
                errorContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older callback carries no request, so every error it reports shows the error
            // view.
            super.onReceivedError(view, errorCode, description, failingUrl);
            errorContainer.setVisibility(View.VISIBLE);
        }


        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The default handling of the SSL error is kept, and the error view is placed over the
            // page.
            super.onReceivedSslError(view, handler, error);
            errorContainer.setVisibility(View.VISIBLE);
        }
    }

    private class TitleChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Treats a page whose title holds "404 NOT FOUND" as a failed load, since such a page
            // can arrive without any network error callback.
            if (CollectionUtils2.contains(title, "404 NOT FOUND")) {
                errorContainer.setVisibility(View.VISIBLE);
            }
        }
    }
}
