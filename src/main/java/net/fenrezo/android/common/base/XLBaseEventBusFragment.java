/*
 * Fragment counterpart of the event-bus activity: registers after the base onCreate and
 * unregisters before the base onDestroy teardown, so event delivery spans the fragment's created
 * state.
 */
package net.fenrezo.android.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import net.fenrezo.android.common.bus.EventBusUtils;

public abstract class XLBaseEventBusFragment extends XLBaseFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtils.ensureRegistered(this);
    }

    @Override
    public void onDestroy() {
        EventBusUtils.unregisterIfPresent(this);
        super.onDestroy();
    }


}
