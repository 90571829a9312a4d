/*
 * Receives the messages that WheelView's timer tasks post, and performs the matching WheelView
 * call on the handler's looper thread rather than the timer thread. Invalidate messages redraw the
 * wheel, the fling message starts the snap-to-item smooth scroll, and the finish message reports
 * the selected item.
 */
package net.fenrezo.android.ui.widget.pickerview.lib;

import android.os.Handler;
import android.os.Message;

final class WheelHandler extends Handler {
    final WheelView wheelView;

    WheelHandler(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    public static final int MSG_INVALIDATE = 1000;
    public static final int MSG_FLING = 2000;
    public static final int MSG_FINISH_SCROLL = 3000;

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
        case MSG_INVALIDATE:
            wheelView.invalidate();
            break;
        case MSG_FLING:
            // The fling has decayed, so the wheel now starts a smooth scroll to settle on an item.
            wheelView.smoothScroll(net.fenrezo.android.ui.widget.pickerview.lib.WheelView.ScrollState.FLING);
            break;
        case MSG_FINISH_SCROLL:
            // Sent when a smooth scroll finishes, whether it reached its target or hit an end of a
            // non-looping wheel.
            wheelView.onItemSelected();
            break;
        default:
            break;
        }
    }
}
