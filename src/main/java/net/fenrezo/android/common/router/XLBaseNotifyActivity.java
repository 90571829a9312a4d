/*
 * Activity base that builds a RouteArgs from its launch Intent in initView and forwards the
 * getters to it.
 */
package net.fenrezo.android.common.router;

import android.support.annotation.CallSuper;

import net.fenrezo.android.common.base.XLBaseActivity;

/**
 * 读取路由参数的Activity
 */
public abstract class XLBaseNotifyActivity extends XLBaseActivity {

    protected boolean hasParams;
    RouteArgs routeArgs;

    /**
     * Overrides must call this first: routeArgs stays null until it runs, so the getters below
     * throw NullPointerException if used earlier.
     */
    @CallSuper
    @Override
    protected void initView() {
        routeArgs = new RouteArgs(this);
        hasParams = routeArgs.hasParams;
    }

    /**
     * 获取通知ID
     */
    protected String getNotifyId() {
        return routeArgs.getNotifyId();
    }

    /**
     * 获取路由参数
     */
    protected String getArg(String key) {
        return routeArgs.getParam(key);
    }

    /**
     * 获取路由参数
     */
    protected <T> T getArgAs(String key, Class<T> clazz) {
        return routeArgs.getParamAs(key, clazz);
    }
}
