/*
 * Registers the activity with the event bus after the base onCreate and unregisters it before the
 * base onDestroy, so it receives events only while the base setup is in place.
 */
package net.fenrezo.android.common.base;

import android.os.Bundle;

import net.fenrezo.android.common.bus.EventBusUtils;

public abstract class XLBaseEventBusActivity extends XLBaseActivity {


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
