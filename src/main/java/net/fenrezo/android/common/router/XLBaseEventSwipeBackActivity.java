/*
 * Swipe-back page base that registers itself with the event bus after super.onCreate and
 * unregisters before super.onDestroy.
 */
package net.fenrezo.android.common.router;

import android.os.Bundle;

import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;
import net.fenrezo.android.common.bus.EventBusUtils;

/**
 * 事件总线的SwipeBackActivity
 */
public class XLBaseEventSwipeBackActivity extends XLBaseSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtils.ensureRegistered(this);
    }

    @Override
    protected void onDestroy() {
        EventBusUtils.unregisterIfPresent(this);
        super.onDestroy();
    }
}
