/*
 * Callback for spinners fed from outside: isEmpty returns true, so a click on the view goes to
 * onStateChanged instead of getItems.
 */
package net.fenrezo.android.common.widget.spinner;

import java.util.List;

import net.fenrezo.android.common.component.TitledValue;

public abstract class ExternalSpinnerCallback extends BaseSpinnerCallback {

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public final List<TitledValue> getItems(SpinnerView spinner) {
        return null;
    }
}
