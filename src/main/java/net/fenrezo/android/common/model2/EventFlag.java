package net.fenrezo.android.common.model2;

import net.fenrezo.android.common.bus.EventBusUtils;
import net.fenrezo.android.common.bus.RxBus;

/**
 * Both buses receive the same instance, so receivers see its current enabled value.
 */
public class EventFlag {
    private boolean enabled;

    public EventFlag(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Leaves enabled at false, the boolean default.
     */
    public EventFlag() {
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // 把自身同时发给 RxBus 的订阅者和 EventBus
    public void publish() {
        // Sends the flag to RxBus subscribers keyed by this class name.
        RxBus.getInstance().post(this);
        EventBusUtils.post(this);
    }
}
