/*
 * Shows a share sheet for a piece of text: picking an outside app target asks the user to confirm,
 * then opens that app and puts the formatted copy text on the clipboard, while the space target
 * routes the space fields through ShareCircleBuilder. All inputs arrive as intent extras written
 * by start and read back in initView. The formatter chosen there from the factory type then
 * formats both the shown text and the copied text with each target's number. A successful space
 * share comes back through onActivityResult, which toasts and closes the screen, and opening and
 * closing both run with no transition animation.
 */
package net.fenrezo.android.common.share.text;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.share.ShareCircleBuilder;
import net.fenrezo.android.common.share.ShareConstants;
import net.fenrezo.android.common.share.ShareEnterListLayout;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.NotificationUtil;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.StringUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.ui.AppContext;

public class XLTextCopyShareActivity extends XLBaseActivity implements ShareEnterListLayout.ShareCallback {

    /**
     * Used as the request code for the space share and matched again in onActivityResult.
     */
    public static final int REQUEST_SHARE = 3301;

    private static final String KEY_COPY_TEXT = "PARAM_COPY_TEXT";
    private static final String KEY_RENDER_TEXT = "PARAM_RENDER_TEXT";

    private static final String KEY_SPACE_ID = "PARAM_SPACE_ID";
    private static final String KEY_USER_TEXT = "PARAM_USER_TEXT";
    private static final String KEY_SPACE_TITLE = "PARAM_SPACE_TITLE";
    private static final String KEY_SPACE_DESCRIBE = "PARAM_SPACE_DESCRIBE";
    private static final String KEY_SPACE_ICON = "PARAM_SPACE_ICON";
    private static final String KEY_FACTORY_TYPE = "PARAM_FACTORY_TYPE";
    private static final String KEY_SOURCE_LOAD = "PARAM_SOURCE_LOAD";


    /**
     * Chosen in initView from the factory type extra; it must be set before any share callback or
     * click, since those call it without a null check.
     */
    private TextShareFactory.TextFormatter formatter;

    private String copyText;//实际写入到粘贴板的内容
    private String renderText;//描述性文本

    private String spaceId;
    private String userText;
    private String spaceTitle;
    private String spaceDescribe;//动态描述流

    //动态封面
    private String spaceIcon;

    private String sourceLoad;

    private ShareEnterListLayout shareLayout;


    /**
     * Uses TYPE_PLAIN, so placeholders in the text are left as they are.
     */
    public static void start(Activity activity, String renderText, String copyText, String spaceId, String userText, String spaceTitle, String spaceDescribe, String spaceIcon, String sourceLoad) {
        start(activity, renderText, copyText, spaceId, userText, spaceTitle, spaceDescribe, spaceIcon, sourceLoad, TextShareFactory.TYPE_PLAIN);
    }

    /**
     * The last argument is stored as the factory type, so it picks the formatter rather than being
     * a target number; values other than TYPE_FROM_SOURCE give the plain formatter.
     */
    public static void start(Activity activity, String renderText, String copyText, String spaceId, String userText, String spaceTitle, String spaceDescribe, String spaceIcon, String sourceLoad, int fromSource) {
        Intent intent = new Intent(activity, XLTextCopyShareActivity.class);
        intent.putExtra(KEY_COPY_TEXT, copyText);
        intent.putExtra(KEY_RENDER_TEXT, renderText);

        intent.putExtra(KEY_SPACE_ID, spaceId);
        intent.putExtra(KEY_USER_TEXT, userText);
        intent.putExtra(KEY_SPACE_TITLE, spaceTitle);
        intent.putExtra(KEY_SPACE_DESCRIBE, spaceDescribe);
        intent.putExtra(KEY_SPACE_ICON, spaceIcon);
        intent.putExtra(KEY_FACTORY_TYPE, fromSource);
        intent.putExtra(KEY_SOURCE_LOAD, sourceLoad);

        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xltext_copy_share);
        StatusBarUtil.setTranslucentDefault(this);
    }

    @Override
    protected void initView() {
        copyText = getIntent().getStringExtra(KEY_COPY_TEXT);
        renderText = getIntent().getStringExtra(KEY_RENDER_TEXT);
        // A missing extra falls back to TYPE_PLAIN.
        formatter = TextShareFactory.createFormatter(getIntent().getIntExtra(KEY_FACTORY_TYPE, TextShareFactory.TYPE_PLAIN));

        spaceId = getIntent().getStringExtra(KEY_SPACE_ID);
        userText = getIntent().getStringExtra(KEY_USER_TEXT);
        spaceTitle = getIntent().getStringExtra(KEY_SPACE_TITLE);
        spaceDescribe = getIntent().getStringExtra(KEY_SPACE_DESCRIBE);
        spaceIcon = getIntent().getStringExtra(KEY_SPACE_ICON);
        sourceLoad = getIntent().getStringExtra(KEY_SOURCE_LOAD);
    }

    @Override
    protected void initData() {
        shareLayout = (ShareEnterListLayout) findView(R.id.ll_copyShare_enterLayout);
        findClickableView(R.id.ll_container_share);
        findClickableView(R.id.tv_title_cancel);
        findClickableView(R.id.tv_title_share);

        // The circle entry is hidden, and the callback is then registered so the remaining entries
        // reach the share methods below.
        shareLayout.getViewWXCircleShare().setVisibility(View.GONE);
        shareLayout.setShareCallback(this);
    }

    /**
     * Looks up an activity among the given packages; if none is found it only shows a failure
     * toast naming appName. Otherwise the render text, formatted with fromSource, is shown as HTML
     * in a confirm popup anchored on the share layout.
     */
    private void shareByApp(String appName, int fromSource, String... packages) {
        //指定包名分享
        ActivityInfo info = NotificationUtil.queryActivityInfo(this, packages);
        if (info == null) {
            //应用不存在
            ToastUtils.showBottomToast(AppContext.getApplication(), String.format("分享失败，请确认%s已经安装", appName));
        } else {
            new AlertPopup.AlertBuilder(this, shareLayout)
                    .setContent(Html.fromHtml(formatter.format(renderText, fromSource)))
                    .setNegativeText("取消")
                    .setPositiveText("去粘贴")
                    .setButtonListener(new AlertPopup.ButtonClickListener() {
                        @Override
                        public void onButtonClick(View v, boolean confirm) {
                            // Only the positive button acts: it launches the found activity and
                            // copies copyText formatted with the same fromSource, so the pasted
                            // text carries that target's number.
                            if (confirm) {
                                NotificationUtil.launchActivity(XLTextCopyShareActivity.this, info);
                                StringUtils.copyToClipboard(XLTextCopyShareActivity.this, formatter.format(copyText, fromSource));
                            }
                        }
                    })
                    .build()
                    .show();
        }
    }

    @Override
    public void onXLSpaceShare() {
        shareToSpace(spaceId, userText, spaceTitle, spaceDescribe, spaceIcon, sourceLoad);
    }

    /**
     * Sends the space fields with post share type "1" and the space id as pid; the class ids,
     * resources and redirect type are left unset on the builder.
     */
    private void shareToSpace(String spaceId, String userText, String spaceTitle,
                              String spaceDescribe, String spaceIcon, String sourceLoad) {
        ShareCircleBuilder.from(this)
                .setShareType(REQUEST_SHARE)
                .setTitle(spaceTitle)
                .setContent(spaceDescribe)
                .setUserText(userText)
                .setImageUrl(spaceIcon)
                .setSourceLoad(sourceLoad)
                .setPostShareType("1")
                .setPid(spaceId)
                .send();
    }

    @Override
    public void onQQShare() {
        // Each target passes its own number, which the source formatter writes into the
        // placeholder; the circle entry reuses the same package and number as onWXShare.
        shareByApp("QQ", 3, "com.tencent.mobileqq");
    }

    @Override
    public void onQZoneShare() {
        shareByApp("QQ或QQ空间", 4, ShareConstants.QQ_PACKAGE);
    }

    @Override
    public void onWeiboShare() {
        shareByApp("微博", 5, ShareConstants.WEIBO_PACKAGE);
    }

    @Override
    public void onWXShare() {
        shareByApp("微信", 2, "com.tencent.mm");
    }

    @Override
    public void onWXCircleShare() {
        shareByApp("微信", 2, "com.tencent.mm");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_title_share) {
            // Copies directly without a popup, using 1 as the number for the placeholder.
            StringUtils.copyToClipboard(this, formatter.format(copyText, 1));
            ToastUtils.showBottomToast(this, "复制成功");
        } else if (id == R.id.tv_title_cancel ||
                id == R.id.ll_container_share) {
            // Cancel and a tap on the outer container both close the screen.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and canceled results are ignored, which leaves the sheet open.
        if (requestCode == REQUEST_SHARE && resultCode == RESULT_OK) {
            ToastUtils.showBottomToast(this, "分享成功");
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Removes the exit animation, matching the zero transition set in start.
        overridePendingTransition(0, 0);
    }
}
