/*
 * Implemented by every generated provider; handleRoute fills the caller's map with path-to-class
 * entries.
 */
package android.fenrezo.xllibannotationprocessor.route;

import java.util.Map;

/**
 * 告诉调用方如何调用刚才生成的类
 */
public interface RouteRegistrar {
    void handleRoute(Map<String, Class<?>> map);
}
