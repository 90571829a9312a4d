/*
 * Resolves route addresses to Activity launches. Modules first fill the routes table through
 * registerModules. Each open call then turns the address into an Intent with buildRouteIntent,
 * sending http and https addresses to the web view page and others to the registered class with
 * their query parameters attached. The Intent goes through the interceptors and is started only
 * when none of them handles it.
 */
package net.fenrezo.android.common.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArraySet;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.fenrezo.xllibannotationprocessor.route.RouteConstants;
import android.fenrezo.xllibannotationprocessor.route.RouteRegistrar;
import net.fenrezo.android.common.router.handler.HandWriteRouteHandler;
import net.fenrezo.android.common.router.handler.RouteHandler;
import net.fenrezo.android.common.router.handler.SpaceRouteHandler;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.StringUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.webview.CommonWebViewActivity;

/**
 * 路由跳转工具类
 */
public class Router {
    public static final int DEFAULT_REQUEST_CODE = 0x21;

    /**
     * Extra name under which the query map travels; RouteUtils.getQueryParams reads it back.
     */
    static final String QUERY_PARAMS_KEY = "QUERY_PARAMS";// 路由参数用key
    private static Router INSTANCE = new Router();

    /**
     * Filled by each module's RouteRegistrar. findRouteClass compares keys ignoring case, whereas
     * getRouteClass does an exact-case lookup.
     */
    private HashMap<String, Class<?>> routes = new HashMap<>();

    // 路由拦截器集合
    private Set<RouteHandler> interceptors = new ArraySet<>(2);

    // 以新任务并清除其上页面的方式启动的页面
    private Set<Class> singleTaskClasses = new ArraySet<>(1);

    public static Router getInstance() {
        return INSTANCE;
    }

    /**
     * The constructor is public, so other instances can exist; each starts with the same two
     * interceptors and an empty routes table, and only getInstance shares registrations.
     */
    public Router() {
        addInterceptor(new HandWriteRouteHandler());
        addInterceptor(new SpaceRouteHandler());
    }

    public void clearRoutes() {
        routes.clear();
    }

    public void addSingleTaskClass(Class routeClass) {
        singleTaskClasses.add(routeClass);
    }

    public Class getRouteClass(String routePath) {
        return routes.get(routePath);// null if absent.
    }

    public void addInterceptor(RouteHandler interceptor) {
        interceptors.add(interceptor);
    }

    public Set<RouteHandler> getInterceptors() {
        return interceptors;
    }

    void openForResult(Activity activity, String routeAddress, int requestCode, boolean showFailToast, boolean isEncoded) {
        Pair<Intent, Class> routeTarget = buildRouteIntent(activity, routeAddress, isEncoded);
        // A null Intent means either no route was found or an interceptor handled it; in both
        // cases nothing is started.
        Intent intent = createIntent(activity, routeAddress, routeTarget, showFailToast);
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    void openForResult(Fragment fragment, String routeAddress, int requestCode, boolean showFailToast, boolean isEncoded) {
        // The fragment must be attached, because getContext on a detached fragment is null and
        // that context is used both to build the Intent and to show the toast.
        Pair<Intent, Class> routeTarget = buildRouteIntent(fragment.getContext(), routeAddress, isEncoded);
        Intent intent = createIntent(fragment.getContext(), routeAddress, routeTarget, showFailToast);
        if (intent != null) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    void open(Context context, String routeAddress, boolean showFailToast, boolean isEncoded) {
        Pair<Intent, Class> routeTarget = buildRouteIntent(context, routeAddress, isEncoded);
        Intent intent = createIntent(context, routeAddress, routeTarget, showFailToast);
        if (intent != null) {
            // NEW_TASK is added because the Context may not be an Activity, and Android requires
            // that flag to start an Activity from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private Intent createIntent(Context context, String routeAddress, Pair<Intent, Class> routeTarget, boolean showFailToast) {
        // 根据 routeAddress 在拦截器中寻找处理方式
        Intent intent = null;
        // routeTarget is null for an empty address or an unregistered path; the optional toast
        // asks the user to upgrade.
        if (routeTarget == null) {
            if (showFailToast) {
                ToastUtils.showBottomToast(context, "当前版本不支持查看此消息，请至“我”栏目升级新版本");
            }
        } else {
            if (!intercept(context, routeAddress, routeTarget.first, routeTarget.second)) {
                intent = routeTarget.first;
            }
        }
        return intent;
    }

    /**
     * 交给路由拦截器链处理，遇到可以拦截的则停止传递，不再交给后面的链处理
     *
     * @return 是否已经处理该路由项。
     * true - 已经有拦截器对路由地址进行了处理；
     * false - 没有拦截器对路由地址进行处理，继续走正常的路由流程。
     */
    private boolean intercept(Context context, String routeAddress, Intent routeIntent, Class routeClass) {
        boolean intercepted = false;
        // Handlers are tried in the set's own iteration order, and the first one that returns true
        // ends the loop, so later handlers never see that route.
        for (RouteHandler routeHandler : interceptors) {
            if (routeHandler.route(context, routeAddress, routeIntent, routeClass)) {
                intercepted = true;
                break;
            }
        }
        return intercepted;
    }

    private boolean isHttpUri(Uri uri) {
        boolean result = false;
        String scheme = uri.getScheme();
        if (!TextUtils.isEmpty(scheme)) {
            String lowerCaseScheme = scheme.toLowerCase();
            if (TextUtils.equals(lowerCaseScheme, "http") || TextUtils.equals(lowerCaseScheme, "https")) {
                result = true;
            }
        }
        return result;
    }

    private Class findRouteClass(Uri uri) {
        String path = "";
        if (!TextUtils.isEmpty(uri.getAuthority())) {
            path = uri.getAuthority();
        }
        List<String> pathSegments = uri.getPathSegments();
        for (String pathSegment : pathSegments) {
            path += "/" + pathSegment;
        }
        if (path.length() > 0 && path.charAt(0) == '/') {
            path = path.substring(1);
        }
        // Linear scan with equalsIgnoreCase; if two keys differ only in case, the one the HashMap
        // yields first wins.
        for (String key : routes.keySet()) {
            if (path.equalsIgnoreCase(key)) {
                return routes.get(key);
            }
        }

        return null;
    }

    /**
     * 根据路由连接分析得到相对应的目标页面Intent
     *
     * @param context           路由用Context
     * @param routeUnifiedUrl   链接地址
     * @param queryParamBase64Encoded 参数是否已编码，为true时先解码
     * @return 返回路由得到的Intent
     */
    @Nullable
    private Pair<Intent, Class> buildRouteIntent(Context context, String routeUnifiedUrl, boolean queryParamBase64Encoded) {
        Pair<Intent, Class> routeTarget = null;
        if (!TextUtils.isEmpty(routeUnifiedUrl)) {
            Uri uri = Uri.parse(routeUnifiedUrl);
            if (isHttpUri(uri)) {
                // 打开H5页面
                Intent intent = new Intent(context, CommonWebViewActivity.class);
                // The full address, query included, goes to the web view; its query parameters are
                // neither split nor decoded.
                intent.putExtra("PARAM_URL", routeUnifiedUrl);
                routeTarget = Pair.create(intent, CommonWebViewActivity.class);
            } else {
                // 打开App内页面
                Class routeClass = findRouteClass(uri);
                if (routeClass != null) {
                    Intent intent = new Intent(context, routeClass);
                    if (singleTaskClasses.contains(routeClass)) {
                        // setFlags replaces any earlier flags; open later adds NEW_TASK on top,
                        // while openForResult keeps only these.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    Set<String> queryParamsName = uri.getQueryParameterNames();
                    Map<String, String> queryParams = new HashMap<>(CollectionUtils2.isEmpty(queryParamsName) ? 1 : queryParamsName.size());
                    for (String key : queryParamsName) {
                        String value = uri.getQueryParameter(key);
                        if (queryParamBase64Encoded) {
                            value = StringUtils.base64Decode(value);
                        }
                        queryParams.put(key, value);
                    }
                    // 参数为空时放入占位值
                    if (queryParams.isEmpty()) {
                        // The placeholder keeps the map non-empty, so RouteArgs reports hasParams
                        // as true for every page opened through a registered route, even one with
                        // no query.
                        queryParams.put("XL_NOTIFY_PARAM_PLACE_HOLDER", "1");
                    }
                    intent.putExtra(QUERY_PARAMS_KEY, (Serializable) queryParams);
                    routeTarget = Pair.create(intent, routeClass);
                }
            }
        }
        return routeTarget;
    }

    /**
     * For each name, instantiates the class that RouteConstants.providerClassName names and lets
     * it add its paths to routes. Any failure, such as a missing class, is logged at debug level
     * and that module is skipped, so its paths later resolve to no target.
     */
    public void registerModules(String... names) {
        for (String name : names) {
            try {
                Class<?> clazz = Class.forName(RouteConstants.providerClassName(name));
                RouteRegistrar routeRegistrar = (RouteRegistrar) clazz.newInstance();
                routeRegistrar.handleRoute(routes);
            } catch (Exception e) {
                Log.d("测试", "路由编译:" + name + " 被跳过，可能没被工程引用，或者该工程没有注解Activity");
                // 未找到，跳过
            }
        }
    }
}
