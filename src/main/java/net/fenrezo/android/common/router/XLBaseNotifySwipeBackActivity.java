/*
 * Swipe-back counterpart of XLBaseNotifyActivity: initView builds RouteArgs from the launch Intent
 * and the getters read from it.
 */
package net.fenrezo.android.common.router;

import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;

/**
 * 读取路由参数的SwipeBackActivity
 */
public class XLBaseNotifySwipeBackActivity extends XLBaseSwipeBackActivity{

    protected boolean hasParams;
    RouteArgs routeArgs;

    /**
     * routeArgs is set only here, so an override of initView must call super before any getter is
     * used.
     */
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
