/*
 * Matches a route URL against a fixed list of prefixes and, on a match, runs the onMatched hook
 * and reports the route as handled. Subclasses pass their prefixes to the constructor. They may
 * override shouldHandle to skip matching entirely, and override onMatched for the side effect.
 */
package net.fenrezo.android.common.router.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.StringUtils;

public class PrefixRouteHandler implements RouteHandler {

    /**
     * When null or empty, route returns false without parsing the url.
     */
    protected String[] prefixes;

    public PrefixRouteHandler(String... prefixes) {
        this.prefixes = prefixes;
    }

    /**
     * 是否判断匹配前缀
     */
    protected boolean shouldHandle(Context context, @NonNull String url, @NonNull Intent intent,
                                   @NonNull Class routeClass) {
        return true;
    }

    /**
     * 匹配成功
     *
     * @param context
     */
    protected void onMatched(Context context) {

    }

    @Override
    public boolean route(Context context, @NonNull String url, @NonNull Intent intent, @NonNull Class routeClass) {
        if (!shouldHandle(context, url, intent, routeClass)) {
            return false;
        }
        boolean handled = false;
        if (!CollectionUtils2.isEmpty(prefixes)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String scheme = uri.getSchemeSpecificPart();
                if (TextUtils.isEmpty(scheme)) {
                    // scheme specific part 为空时，在整个 url 中查找前缀
                    for (String prefix : prefixes) {
                        if (url.contains(prefix)) {
                            handled = true;
                            break;
                        }
                    }
                } else {
                    scheme = StringUtils.trimLeading(scheme, '/', 2);
                    for (String prefix : prefixes) {
                        if (scheme.startsWith(prefix)) {
                            handled = true;
                            break;
                        }
                    }
                }

                // onMatched runs once, after the first matching prefix stops the loop, and before
                // route returns true.
                if (handled) {
                    onMatched(context);
                }
            }
        }


        return handled;
    }
}
