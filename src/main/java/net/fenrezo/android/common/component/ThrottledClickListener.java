/*
 * Click listener that rejects a click when ClickUtils reports single-click disabled for the view,
 * or when the click comes within getThrottleInterval() of the last accepted click. On rejection it
 * shows getHint() as a toast. An accepted click disables single-click on the view before
 * onValidClick runs.
 */
package net.fenrezo.android.common.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import net.fenrezo.android.common.tools.ClickUtils;
import net.fenrezo.android.common.tools.ToastUtils;

/**
 * 带通用防止重复点击处理的点击事件监听器
 */

public abstract class ThrottledClickListener implements View.OnClickListener {
    private long lastClickTime = 0;
    /**
     * Reset on every click, so a subclass can check after super.onClick whether that click reached
     * onValidClick.
     */
    protected boolean accepted;

    public int getThrottleInterval() {
        return 1000;
    }

    public String getHint() {
        return null;
    }

    @Override
    public void onClick(View v) {
        accepted = false;
        if (!ClickUtils.isSingleClickEnabled(v)) {
            showHint(v.getContext());
            return;
        }
        long now = System.currentTimeMillis();
        // Only accepted clicks update lastClickTime. With the 1000 ms default and single-click
        // re-enabled, clicks at 0, 600 and 1100 run, skip, run.
        if (now - lastClickTime < getThrottleInterval()) {
            showHint(v.getContext());
            return;
        } else {
            accepted = true;
            lastClickTime = now;
        }
        ClickUtils.setSingleClickEnabled(v, false);
        onValidClick(v);
    }

    private void showHint(Context context) {
        if (TextUtils.isEmpty(getHint()) || context == null) {
            return;
        }
        ToastUtils.showBottomToast(context, getHint());
    }

    public abstract void onValidClick(View v);
}
