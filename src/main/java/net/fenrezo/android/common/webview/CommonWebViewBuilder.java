/*
 * Collects options for CommonWebViewActivity through chained setters, which only store values and
 * return this. putLandscapeExtra, an ActivityStarter hook, writes all ten options into the intent
 * under fixed PARAM_ keys. defaultTargetClass names CommonWebViewActivity as the target.
 */
package net.fenrezo.android.common.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.ColorInt;
import android.support.v4.app.Fragment;

import java.util.HashMap;

import net.fenrezo.android.common.component.ActivityStarter;

public class CommonWebViewBuilder extends ActivityStarter {

    private String url;
    private boolean hideTitle;
    private HashMap<String, String> args;

    /**
     * -0x1 is the int -1, whose bits 0xFFFFFFFF read as an ARGB color are opaque white. The value
     * stays until setTitleBackground is called.
     */
    @ColorInt
    private int titleBackground = -0x1;
    /**
     * Uses the same default as titleBackground and changes only through setBackground.
     */
    @ColorInt
    private int background = -0x1;
    //点击左侧按钮关闭
    private boolean closeOnLeftBtn;
    //是否开启缓存
    private boolean enableCache;

    public CommonWebViewBuilder(Activity activity) {
        super(activity);
    }

    public CommonWebViewBuilder(Context context) {
        super(context);
    }

    public CommonWebViewBuilder(Fragment fragment) {
        super(fragment);
    }

    /**
     * Although these are declared among the constructors and setters, they default to false and
     * are written out by putLandscapeExtra like the other options.
     */
    private boolean showCloseBtn;
    private boolean enablePullRefresh;

    public CommonWebViewBuilder setLimitShare(boolean limitShare) {
        this.limitShare = limitShare;
        return this;
    }

    private boolean limitShare;

    @Override
    protected Class<? extends Activity> defaultTargetClass() {
        return CommonWebViewActivity.class;
    }

    public CommonWebViewBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public CommonWebViewBuilder setHideTitle(boolean hideTitle) {
        this.hideTitle = hideTitle;
        return this;
    }

    public CommonWebViewBuilder setBackground(@ColorInt int background) {
        this.background = background;
        return this;
    }

    public CommonWebViewBuilder setTitleBackground(@ColorInt int titleBackground) {
        this.titleBackground = titleBackground;
        return this;
    }

    /**
     * The map is kept by reference, so changes made to it before the intent is filled still
     * appear. A HashMap goes into the intent as a Serializable extra, and null is put as-is.
     */
    public CommonWebViewBuilder setArgs(HashMap<String, String> args) {
        this.args = args;
        return this;
    }

    public CommonWebViewBuilder setEnableCache(boolean enableCache) {
        this.enableCache = enableCache;
        return this;
    }

    public CommonWebViewBuilder setCloseOnLeftBtn(boolean closeOnLeftBtn) {
        this.closeOnLeftBtn = closeOnLeftBtn;
        return this;
    }

    public CommonWebViewBuilder setShowCloseBtn(boolean showCloseBtn) {
        this.showCloseBtn = showCloseBtn;
        return this;
    }

    public CommonWebViewBuilder setEnablePullRefresh(boolean enablePullRefresh) {
        this.enablePullRefresh = enablePullRefresh;
        return this;
    }

    @Override
    protected void putLandscapeExtra(Intent intent) {
        super.putLandscapeExtra(intent);
        intent.putExtra("PARAM_URL", url);
        intent.putExtra("PARAM_HIDE", hideTitle);
        intent.putExtra("PARAM_ARGS", args);
        intent.putExtra("PARAM_BACKGROUND", background);
        intent.putExtra("PARAM_IS_LEFT_BTN_CLOSE", closeOnLeftBtn);
        intent.putExtra("PARAM_IS_OPEN_CACHE", enableCache);
        intent.putExtra("PARAM_TITLE_BACKGROUND", titleBackground);
        intent.putExtra("PARAM_IS_SHOW_CLOSE_BTN", showCloseBtn);
        intent.putExtra("PARAM_ENABLE_PULL_REFRESH", enablePullRefresh);
        intent.putExtra("PARAM_IS_LIMIT_SHARE", limitShare);
    }
}
