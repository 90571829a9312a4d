/*
 * A share sheet that takes its share data as intent extras and lets the user pick a platform. It
 * passes the data to ShareConstants.share or, for the in-app space entry, to ShareCircleBuilder.
 * Callers start it for a result through launch or the ShareBuilder from builder. readExtras copies
 * the extras into fields in initView, and initData reads shareType and showLoading from them. A
 * ShareUpdateEvent from EventBus can replace the content or close the sheet.
 */
package net.fenrezo.android.common.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.base.XLBaseEventBusActivity;
import net.fenrezo.android.common.config.AppConfig;
import net.fenrezo.android.common.model2.ShareUpdateEvent;
import net.fenrezo.android.common.tools.StatusBarUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * 通过分享页面来跳转各个分享页面
 */
public class XLShareActivity extends XLBaseEventBusActivity implements ShareEnterListLayout.ShareCallback {

    public static final String EXTRA_TITLE = "PARAM_TITLE";

    public static final String EXTRA_CONTENT = "PARAM_CONTENT";

    public static final String EXTRA_TARGET_URL = "PARAM_TARGET_URL";

    public static final String EXTRA_IMAGE_URL = "PARAM_IMAGE_URL";

    public static final String EXTRA_SHARE_TYPE = "PARAM_SHARE_TYPE";

    public static final String EXTRA_SPACE_SOURCE_LOAD = "PARAM_SPACE_SOURCE_LOAD";

    public static final String EXTRA_SPACE_POST_SHARE_TYPE = "PARAM_SPACE_POST_SHARE_TYPE";

    public static final String EXTRA_SPACE_PID = "PARAM_SPACE_PID";

    public static final String EXTRA_SPACE_CLASS_IDS = "PARAM_SPACE_CLASS_IDS";

    public static final String EXTRA_SHOW_LOADING = "PARAM_SHOW_LOADING";

    /**
     * Unlike the other keys this one is private, so only launch and ShareBuilder can set it.
     */
    private static final String EXTRA_USER_TEXT = "PARAM_USER_TEXT";


    private View containerView;

    /**
     * Passed unchanged as the style argument to every ShareConstants.share call.
     */
    private int shareStyle = AppConfig.iconResId;
    private ProgressBar progressBar;

    public static ShareBuilder builder(Activity activity) {
        return new ShareBuilder()
                .setActivity(activity);
    }

    /**
     * Packs every argument into extras under the keys above and starts the sheet for a result.
     * activity must not be null, since overridePendingTransition(0, 0) is then called on it to
     * drop the opening animation.
     */
    public static void launch(Activity activity, int requestCode, int shareType, String title, String content, String targetUrl, String imageUrl, String spaceSourceLoad, String spacePostShareType, String spacePid, ArrayList<String> spaceClassIds, boolean showLoading, String userText) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_TARGET_URL, targetUrl);
        intent.putExtra(EXTRA_IMAGE_URL, imageUrl);
        intent.putExtra(EXTRA_SHARE_TYPE, shareType);
        intent.putExtra(EXTRA_SPACE_SOURCE_LOAD, spaceSourceLoad);
        intent.putExtra(EXTRA_SPACE_POST_SHARE_TYPE, spacePostShareType);
        intent.putExtra(EXTRA_SPACE_PID, spacePid);
        intent.putExtra(EXTRA_SPACE_CLASS_IDS, spaceClassIds);
        intent.putExtra(EXTRA_SHOW_LOADING, showLoading);
        intent.putExtra(EXTRA_USER_TEXT, userText);
        launchActivityForResult(activity, requestCode, intent, XLShareActivity.class);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        StatusBarUtil.setTranslucentDefault(this);
    }

    @Override
    protected void initView() {
        readExtras(getIntent());
    }

    /**
     * Filled by readExtras. Extras missing from the intent leave strings and the list null,
     * shareType 0 and showLoading false.
     */
    private String title, content, targetUrl, imageUrl, spaceSourceLoad, spacePid, spacePostShareType, userText;
    private ArrayList<String> spaceClassIds;
    private int shareType;
    private boolean showLoading;

    private void readExtras(@Nullable Intent intent) {
        if (intent != null) {
            title = intent.getStringExtra(EXTRA_TITLE);
            content = intent.getStringExtra(EXTRA_CONTENT);
            targetUrl = intent.getStringExtra(EXTRA_TARGET_URL);
            imageUrl = intent.getStringExtra(EXTRA_IMAGE_URL);
            shareType = intent.getIntExtra(EXTRA_SHARE_TYPE, 0);
            spaceSourceLoad = intent.getStringExtra(EXTRA_SPACE_SOURCE_LOAD);
            spacePostShareType = intent.getStringExtra(EXTRA_SPACE_POST_SHARE_TYPE);
            spacePid = intent.getStringExtra(EXTRA_SPACE_PID);
            spaceClassIds = (ArrayList<String>) intent.getSerializableExtra(EXTRA_SPACE_CLASS_IDS);
            showLoading = intent.getBooleanExtra(EXTRA_SHOW_LOADING, false);
            userText = intent.getStringExtra(EXTRA_USER_TEXT);
        }

        // Runs even for a null intent: an empty spacePid takes targetUrl, so a space share without
        // its own pid uses the target URL. onStopShareLoadingEvent calls readExtras with null to
        // rerun just this step.
        if (TextUtils.isEmpty(spacePid)) {
            spacePid = targetUrl;
        }
    }

    @Override
    protected void initData() {
        containerView = findClickableView(R.id.ll_container_share);
        progressBar = (ProgressBar) findClickableView(R.id.pb_share);
        // The progress bar is only made visible here when showLoading was set;
        // onStopShareLoadingEvent hides it on success.
        if (showLoading) {
            progressBar.setVisibility(View.VISIBLE);
        }
        findClickableView(R.id.tv_share_cancel);
        ShareEnterListLayout shareList = (ShareEnterListLayout) findView(R.id.ll_share_enterLayout);
        shareList.setShareCallback(this);
        // shareType -2 hides the share-in section and -1 hides the share-out section. 0 and any
        // other value leave both as laid out.
        switch (shareType) {
            case 0:
                break;
            case -2:
                shareList.getViewShareIn().setVisibility(View.GONE);
                break;
            case -1:
                shareList.getViewShareOut().setVisibility(View.GONE);
                break;
            default:
                break;
        }


    }


    /**
     * Only shareType 3 changes the URL, by appending &os=1, so p?x=1 becomes p?x=1&os=1. Every
     * other type returns targetUrl as is.
     */
    private String getShareUrl() {
        String url = targetUrl;
        if (shareType == 3) {
            url = url + "&os=1";
        }
        return url;
    }

    /**
     * Sends the current fields to the space share with ShareCircleBuilder share type 101. Unlike
     * the platform entries, it uses spacePid, the class ids and the other space fields, and not
     * getShareUrl.
     */
    private void shareToSpace() {
        ShareCircleBuilder
                .from(this)
                .setShareType(101)
                .setTitle(title)
                .setContent(content)
                .setImageUrl(imageUrl)
                .setSourceLoad(spaceSourceLoad)
                .setPostShareType(spacePostShareType)
                .setPid(spacePid)
                .setClassIds(spaceClassIds)
                .setUserText(userText)
                .send();
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The cancel view and the outer container both close the sheet, so tapping the container
        // itself dismisses it.
        if (i == R.id.tv_share_cancel || i == R.id.ll_container_share) {
            close();

        }
    }

    private static final int REQUEST_CODE = 101;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for REQUEST_CODE are copied to this activity's result before it closes. Any
        // other request code goes to ShareConstants.handleActivityResult and the sheet stays open.
        if (requestCode != REQUEST_CODE) {
            ShareConstants.handleActivityResult(requestCode, resultCode, data);
        } else {
            setResult(resultCode);
            close();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Both exits pass 0, 0 to overridePendingTransition so the sheet leaves without a transition
     * animation.
     */
    public void close() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onXLSpaceShare() {
        shareToSpace();

    }

    @Override
    public void onQQShare() {
        ShareConstants.share(this, ShareConstants.Platform.QQ, title, content, getShareUrl(), shareStyle, imageUrl);
    }

    @Override
    public void onQZoneShare() {
        ShareConstants.share(this, ShareConstants.Platform.Qzone, title, content, getShareUrl(), shareStyle, imageUrl);
    }

    @Override
    public void onWXShare() {
        ShareConstants.share(this, ShareConstants.Platform.WeiXin, title, content, getShareUrl(), shareStyle, imageUrl);
    }

    @Override
    public void onWXCircleShare() {
        ShareConstants.share(this, ShareConstants.Platform.WeiXin_Circle, title, content, getShareUrl(), shareStyle, imageUrl);
    }


    @Override
    public void onWeiboShare() {
        ShareConstants.share(this, ShareConstants.Platform.Weibo, title, content, getShareUrl(), shareStyle, imageUrl);
    }

    @Subscribe
    public void onStopShareLoadingEvent(ShareUpdateEvent event) {
        // On success the progress bar is hidden and the four share fields are replaced. readExtras
        // with null then only reruns the spacePid fallback, and spaceClassIds stays as it was. On
        // failure the sheet closes without setting a result here.
        if (event.success) {
            progressBar.setVisibility(View.GONE);
            title = event.title;
            content = event.content;
            targetUrl = event.targetUrl;
            imageUrl = event.imageUrl;
            readExtras((Intent) null);
        } else {
            close();
        }
    }

    public static class ShareBuilder {

        /**
         * Request code handed to launch when setRequestCode is not called.
         */
        private static final int DEFAULT_REQUEST_CODE = -1;
        private Activity activity;
        private int requestCode = DEFAULT_REQUEST_CODE;
        private int shareType = 0;
        private String title;
        private String content;
        private String targetUrl;
        private String imageUrl;
        private String spaceSourceLoad;
        private String spacePostShareType;
        private String spacePid;
        private ArrayList<String> spaceClassIdsList;
        private boolean showLoading;
        private String userText;

        public ShareBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }


        public ShareBuilder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public ShareBuilder setShareType(int shareType) {
            this.shareType = shareType;
            return this;
        }

        public ShareBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public ShareBuilder setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
            return this;
        }

        public ShareBuilder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ShareBuilder setSpaceSourceLoad(String sourceLoad) {
            this.spaceSourceLoad = sourceLoad;
            return this;
        }

        public ShareBuilder setSpacePostShareType(String postShareType) {
            this.spacePostShareType = postShareType;
            return this;
        }

        public ShareBuilder setSpacePid(String pid) {
            this.spacePid = pid;
            return this;
        }


        public ShareBuilder setSpaceClassIds(ArrayList<String> list) {
            this.spaceClassIdsList = list;
            return this;
        }

        public ShareBuilder setShowLoading(boolean showLoading) {
            this.showLoading = showLoading;
            return this;
        }

        public ShareBuilder setUserText(String userText) {
            this.userText = userText;
            return this;
        }

        /**
         * Starts the sheet with the collected values. activity must be set first, which builder
         * does.
         */
        public void show() {
            launch(activity, requestCode, shareType, title, content, targetUrl, imageUrl, spaceSourceLoad, spacePostShareType, spacePid, spaceClassIdsList, showLoading, userText);
        }

    }
}
