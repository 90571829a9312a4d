/*
 * Callback backed by an in-memory list. getItems hands the list to the view, which copies it
 * before adding its default entry. isEmpty decides whether a click opens the menu or only reaches
 * the empty onStateChanged.
 */
package net.fenrezo.android.common.widget.spinner;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.fenrezo.android.common.component.TitledValue;
import net.fenrezo.android.common.tools.CollectionUtils2;

public class ListSpinnerCallback extends BaseSpinnerCallback {

    private List<TitledValue> items;

    public ListSpinnerCallback() {
        items = new ArrayList<>();
    }

    public ListSpinnerCallback(@NonNull List<TitledValue> items) {
        // Keeps the caller's list itself, so later changes through either reference are shared.
        this.items = items;
    }

    @Override
    public List<TitledValue> getItems(SpinnerView spinner) {
        return items;
    }

    @Override
    public void onStateChanged(SpinnerView spinner, XLSpinnerTextView.State state) {

    }

    @Override
    public boolean isEmpty() {
        return CollectionUtils2.isEmpty(items);
    }

    public void addItem(TitledValue item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    public void addItems(Collection<? extends TitledValue> items) {
        // The cast selects the Iterable overload; collections it reports empty are skipped.
        if (!CollectionUtils2.isEmpty((Iterable<? extends TitledValue>) items)) {
            this.items.addAll(items);
        }
    }
}
