/*
 * Matches routes whose scheme-specific part starts with handWrite/handWrite and shows a fixed
 * bottom toast for them.
 */
package net.fenrezo.android.common.router.handler;

import android.content.Context;

import net.fenrezo.android.common.tools.ToastUtils;

public class HandWriteRouteHandler extends PrefixRouteHandler {

    public HandWriteRouteHandler() {
        super("handWrite/handWrite");
    }

    @Override
    protected void onMatched(Context context) {
        ToastUtils.showBottomToast(context, "服务升级中，请到电脑上完成该题目");
    }
}
