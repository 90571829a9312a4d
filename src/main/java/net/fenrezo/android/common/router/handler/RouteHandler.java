/*
 * Contract for one step of route dispatch: route returns true to keep later handlers from seeing
 * the url.
 */
package net.fenrezo.android.common.router.handler;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

public interface RouteHandler {

    /**
     * @return true - 表示该 RouterHandler 处理了，不需要继续分发
     */
    boolean route(Context context, @NonNull String url, @NonNull Intent intent,
                  @NonNull Class routeClass);
}
