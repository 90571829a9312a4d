/*
 * postNewEvent posts a new, empty EventPoster on the default EventBus.
 */
package net.fenrezo.android.common.model2;

import net.fenrezo.android.common.bus.EventBusUtils;

// 零字段事件载体 模型
public class EventPoster {
    public static void postNewEvent() {
        EventBusUtils.post(new EventPoster());
    }
}
