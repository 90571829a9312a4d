/*
 * Base for a dispatch page that receives a route URI as its Intent data. onCreate and onNewIntent
 * pass the data to the subclass's onRouteUri. That method can call routeToUri, which opens the
 * target directly when the index page is already running. Otherwise it stores the URI in
 * RouteCache and falls back to routeDefault, which ends all pages and hands over to the logged-in
 * or login-required hook.
 */
package net.fenrezo.android.common.router;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import net.fenrezo.android.common.tools.ActivityStack;
import net.fenrezo.android.common.tools.LogoutUtils;

/**
 * 路由分发页面Activity基类
 */
public abstract class XLBaseRouteDeliverActivity extends XLBaseNotifyActivity {

    public static final String ROUTE_URI_KEY = "ARG_ROUTE_URI";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 页面栈中没有其他页面时
        if (ActivityStack.getStack().size() == 0) {
            LogoutUtils.logout(XLBaseRouteDeliverActivity.this, true);
        }
        super.onCreate(savedInstanceState);
        // initView is called here so that routeArgs exists before handleIntent. When state is
        // being restored the Intent is not handled again, so recreating the page does not repeat
        // the dispatch.
        initView();
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A reused instance routes the new Intent at once.
        handleIntent(intent);
    }

    private void handleIntent(@Nullable Intent intent) {
        if (intent == null) {
            finish();
        } else {
            onRouteUri(intent.getData());
        }
    }

    protected void routeToUri(@Nullable Uri uri) {
        if (uri == null) {
            finish();
        } else {
            // getRouteClass looks up INDEX_PAGE with exact case, so the index module must be
            // registered under that exact spelling for this check to find it.
            if (ActivityStack.hasActivity(Router.getInstance().getRouteClass(RoutePaths.INDEX_PAGE))) {
                // 如果主页面存在，则直接跳转到目标地址
                RouteUtils.create(uri.toString())
                        .setActivity(this)
                        .disableAnimation()
                        .start();
                finish();
            } else {
                // 主页面还没创建，先存储需要跳转的地址
                RouteCache.getInstance().putAndSave(ROUTE_URI_KEY, uri.toString());
                // The saved URI outlives the pages closed by routeDefault, and even a restart,
                // until something removes ROUTE_URI_KEY.
                routeDefault();
            }
        }
    }

    /**
     * 默认跳转：结束所有页面后按登录状态分发
     */
    protected void routeDefault() {
        ActivityStack.finishAll();//结束所有页面

        if (LogoutUtils.isLoggedIn()) {
            onLoggedInRoute();
        } else {
            onLoginRequiredRoute();
        }
    }

    /**
     * 已经登录时的路由
     */
    protected abstract void onLoggedInRoute();

    /**
     * 需要登录时的路由
     */
    protected abstract void onLoginRequiredRoute();

    /**
     * 具体的路由处理规则
     */
    protected abstract void onRouteUri(@Nullable Uri uri);
}
