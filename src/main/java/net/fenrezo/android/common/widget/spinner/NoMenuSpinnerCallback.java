/*
 * Callback whose isEmpty returns false unless overridden, so each click asks getItems;
 * onStateChanged is sealed as a no-op.
 */
package net.fenrezo.android.common.widget.spinner;

public abstract class NoMenuSpinnerCallback extends BaseSpinnerCallback {

    @Override
    public final void onStateChanged(SpinnerView spinner, XLSpinnerTextView.State state) {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
