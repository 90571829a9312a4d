/*
 * Throttled click listener that turns single-click back on for the view right after an accepted
 * click's onValidClick returns, so only the time interval blocks repeats.
 */
package net.fenrezo.android.common.component;

import android.view.View;

import net.fenrezo.android.common.tools.ClickUtils;

/**
 * 防止重复点击的点击事件监听，有效点击处理后恢复控件的可点击状态
 */

public abstract class ProgressClickListener extends ThrottledClickListener {

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (accepted) {
            ClickUtils.setSingleClickEnabled(v, true);
        }
    }


}
