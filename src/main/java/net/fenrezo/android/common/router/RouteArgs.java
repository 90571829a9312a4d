/*
 * Wraps an Activity's launch Intent and exposes the route query map that Router stored there, read
 * once in the constructor; callers get raw strings or JSON-decoded objects by key.
 */
package net.fenrezo.android.common.router;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.core.ui.JsonUtils;

/**
 * 路由过来的请求参数辅助类
 */
public class RouteArgs {

    public Activity activity;
    protected boolean hasParams;
    private Map<String, String> params = new HashMap<String, String>(4);

    public RouteArgs(Activity activity) {
        this.activity = activity;
        this.params = RouteUtils.getQueryParams(activity.getIntent());
        this.hasParams = !CollectionUtils2.isEmpty(params);
    }

    public boolean hasParams() {
        return hasParams;
    }

    public String getNotifyId() {
        return getParam(RouteUtils.NOTIFY_ID);
    }

    public String getParam(String key) {
        // Returns "" only when the whole map is null or empty; otherwise a missing key gives null
        // from the map lookup.
        return CollectionUtils2.isEmpty(params) ? "" : params.get(key);
    }

    public <T> T getParamAs(String key, Class<T> clazz) {
        String json = getParam(key);
        // Both null and "" skip parsing and give null.
        return TextUtils.isEmpty(json) ? null : JsonUtils.parseObject(json, clazz);
    }
}
