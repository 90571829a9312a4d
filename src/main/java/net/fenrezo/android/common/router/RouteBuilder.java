/*
 * Collects a route URL, query parameters, a request code, an animation flag and a launch source,
 * then hands the final URL to the Router singleton. Every setter returns the builder for chaining.
 * The navigateFrom, go, goWith, navigate(Activity) and deprecated start methods all end in the
 * private navigate. The context, activity and fragment fields persist between calls. navigate
 * checks the context first, then the activity, then the fragment, so a context set earlier wins
 * over an activity passed later.
 */
package net.fenrezo.android.common.router;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.fenrezo.android.common.tools.CollectionUtils2;

public class RouteBuilder {

    /**
     * Request code passed to openForResult unless setRequestCode or requestCode replaces it. The
     * context path never uses it.
     */
    private int requestCode = 33;
    private boolean animated = true;
    /**
     * Parameters keyed by name; adding an existing key replaces its earlier value, and addParams
     * with null adds nothing.
     */
    private HashMap<String, String> params = new HashMap<>();
    private Context context;
    private Activity activity;
    private Fragment fragment;

    private String url;

    public RouteBuilder(String url) {
        this.url = url;
    }

    /**
     * use {@link RouteBuilder#navigateFrom(Context)} instead
     * 打开一个网页或原生页面
     */
    @Deprecated
    public RouteBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * use {@link RouteBuilder#navigateFrom(Activity)} instead
     * 打开一个网页或原生页面，须在 onActivityResult 中接收回调
     */
    @Deprecated
    public RouteBuilder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    @Deprecated
    public RouteBuilder setFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    @Deprecated
    public void start() {
        navigate();
    }

    /**
     * 添加多个参数
     */
    public RouteBuilder addParams(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    /**
     * 添加一个参数
     */
    public RouteBuilder addParam(String key, String value) {
        this.params.put(key, value);
        return this;
    }

    /**
     * 设置请求码
     */
    public RouteBuilder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * 关闭动画
     * 默认开启动画
     */
    public RouteBuilder with(Activity activity) {
        // Stores the activity that navigate uses for openForResult. Animation is turned off only
        // by disableAnimation.
        this.activity = activity;
        return this;
    }

    public RouteBuilder by(Activity activity) {
        return with(activity);
    }

    public RouteBuilder from(Activity activity) {
        return with(activity);
    }

    public RouteBuilder from(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public RouteBuilder withContext(Context context) {
        this.context = context;
        return this;
    }

    public RouteBuilder requestCode(int requestCode) {
        return setRequestCode(requestCode);
    }

    public RouteBuilder param(String key, String value) {
        return addParam(key, value);
    }

    public void go() {
        navigate();
    }

    public void goWith(Activity activity) {
        navigateFrom(activity);
    }

    public void navigate(Activity activity) {
        navigateFrom(activity);
    }

    public RouteBuilder disableAnimation() {
        this.animated = false;
        return this;
    }

    public void navigateFrom(Activity activity) {
        this.activity = activity;
        navigate();
    }

    public void navigateFrom(Fragment fragment) {
        this.fragment = fragment;
        navigate();
    }

    public void navigateFrom(Context context) {
        this.context = context;
        navigate();
    }

    /**
     * Returns without routing when url is null or empty.
     */
    private void navigate() {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // isAddParam is true whenever at least one parameter was added.
        boolean isAddParam = false;
        if (!CollectionUtils2.isEmpty(params)) {
            isAddParam = true;
        }
        String realUrl = url;
        String queryString = RouteUtils.toQueryString(params);
        if (!TextUtils.isEmpty(queryString)) {
            // 是否存在 ? 号
            String container = url.contains("?") ? "&" : "?";
            realUrl = url + container + queryString;
        }

        // Only one source is used. A context opens without a request code; otherwise the activity
        // or the fragment opens for result with requestCode. With none set, nothing is opened.
        if (this.context != null) {
            Router.getInstance().open(context, realUrl, animated, isAddParam);
        } else if (activity != null) {
            Router.getInstance().openForResult(activity, realUrl, requestCode, animated, isAddParam);
        } else if (fragment != null) {
            Router.getInstance().openForResult(fragment, realUrl, requestCode, animated, isAddParam);
        }
    }


}
