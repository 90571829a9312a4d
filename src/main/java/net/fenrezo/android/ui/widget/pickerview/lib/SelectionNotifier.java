/*
 * Runnable that reports WheelView's current position to its onItemSelectedListener, which must be
 * set before the runnable executes.
 */
package net.fenrezo.android.ui.widget.pickerview.lib;

final class SelectionNotifier implements Runnable {

    final WheelView wheelView;

    SelectionNotifier(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final void run() {
        wheelView.onItemSelectedListener.onItemSelected(wheelView.getCurrentPos());
    }
}
