/*
 * Static wrappers around the default greenrobot EventBus for registering, posting and reading
 * sticky events without holding a bus instance.
 */
package net.fenrezo.android.common.bus;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {

    /**
     * Checking first makes repeat calls harmless, because EventBus throws when an already
     * registered subscriber registers again.
     */
    public static void ensureRegistered(Object obj) {
        if (!EventBus.getDefault().isRegistered(obj)) {
            EventBus.getDefault().register(obj);
        }
    }

    public static void unregisterIfPresent(Object obj) {
        if (EventBus.getDefault().isRegistered(obj)) {
            EventBus.getDefault().unregister(obj);
        }
    }

    public static void post(Object evt) {
        EventBus.getDefault().post(evt);
    }

    /**
     * The bus keeps the latest sticky event per class for subscribers that register later.
     */
    public static void postSticky(Object evt) {
        EventBus.getDefault().postSticky(evt);
    }

    private static boolean hasStickyEvent(Object evt) {
        return EventBus.getDefault().getStickyEvent(evt.getClass()) != null;
    }

    public static <T> T getStickyEvent(Class<T> evt) {
        return EventBus.getDefault().getStickyEvent(evt);
    }

    private static void removeStickyEvent(Object evt) {
        EventBus.getDefault().removeStickyEvent(evt);
    }

}
