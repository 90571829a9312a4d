/*
 * Builds RouteBuilder instances from route addresses or notification codes and handles the query
 * side of routing: toQueryString turns a map into an encoded query string, and getQueryParams
 * reads back the map that Router put into a launch Intent.
 */
package net.fenrezo.android.common.router;

import android.content.Intent;

import java.io.Serializable;
import java.util.Map;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.StringUtils;

/**
 * 路由工具类
 */
public class RouteUtils {

    public static final String NOTIFY_ID = "notifyId";
    public static final String NOTIFY_TYPE = "notifyType";
    public static final String SCHOOL_ID = "schoolId";

    /**
     * 根据完整的跳转地址创建路由Bundle
     * 注意，需要在路由分析之前，提前 {@link Router#registerModules(String...)} 注册模块名称。
     *
     * @param routeAddress 路由地址
     * @return 路由Bundle
     */
    public static RouteBuilder create(String routeAddress) {
        return new RouteBuilder(routeAddress);
    }

    /**
     * 通过传参的方式创建路由Bundle
     *
     * @param methodName 路由方法名
     * @param params     路由方法所需参数
     */
    @Deprecated
    public static RouteBuilder create(String methodName, Map<String, String> params) {
        return create(methodName).addParams(params);
    }

    /**
     * 通过传递notifyCode、notifyId直接跳转到相关页面
     *
     * @return {@link RouteBuilder}
     */
    public static RouteBuilder createNotify(String notifyCode, String notifyId) {
        // The code is resolved through RoutePaths.getPathForCode, so an unknown code gives a
        // builder for the empty path. Both the id and the code itself are attached, and the target
        // page reads them back as notifyId and notifyType.
        return create(RoutePaths.getPathForCode(notifyCode))
                .addParam(NOTIFY_ID, notifyId)
                .addParam(NOTIFY_TYPE, notifyCode);
    }

    public static String toQueryString(Map<String, String> params) {
        if (CollectionUtils2.isEmpty(params)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String key : params.keySet()) {
            String value = params.get(key);
            // Keys go in as they are and only values are Base64-encoded, matching Router, which
            // decodes values alone when an address is marked encoded. Pairs come out in the map's
            // iteration order.
            builder.append(String.format("&%s=%s", key, StringUtils.base64Encode(value)));
        }
        // 去掉开头的&
        return builder.toString().substring(1);
    }

    public static Map<String, String> getQueryParams(Intent intent) {
        if (intent == null) {
            return null;
        }
        Serializable serializable = intent.getSerializableExtra(Router.QUERY_PARAMS_KEY);
        // A missing extra, or one of another type, gives null; otherwise the map is returned
        // through an unchecked cast that relies on Router having stored String keys and values.
        if (serializable == null || !(serializable instanceof Map)) {
            return null;
        }
        return (Map<String, String>) serializable;
    }
}
