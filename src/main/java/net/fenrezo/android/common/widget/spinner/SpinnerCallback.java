/*
 * Contract a spinner view uses to fetch items, open the menu, report picks and hand off clicks
 * while it has no data.
 */
package net.fenrezo.android.common.widget.spinner;

import java.util.List;

import net.fenrezo.android.common.component.TitledValue;

public interface SpinnerCallback {

    List<TitledValue> getItems(SpinnerView spinner);

    void onValueChanged(SpinnerView spinner, String key, String value);

    void onShowMenu(SpinnerView spinner, List<TitledValue> items);

    void onStateChanged(SpinnerView spinner, XLSpinnerTextView.State state);

    boolean isEmpty();

    void onNoData();

    boolean canShowMenu(SpinnerView spinner);

    void onClose();
}
