/*
 * What callbacks drive on a spinner: feed it items and switch its loading, error, empty or success
 * display.
 */
package net.fenrezo.android.common.widget.spinner;

import java.util.List;

import net.fenrezo.android.common.component.TitledValue;

public interface SpinnerView {

    String DEFAULT_KEY = "-1";

    void showError();

    void setItems(List<TitledValue> items);

    void showEmpty();

    void showSuccess();

    void showLoading();

    boolean isLoading();
}
