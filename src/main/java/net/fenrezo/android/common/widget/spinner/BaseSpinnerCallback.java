/*
 * Shared base for spinner callbacks that drives an XLSpinnerTextView's popup menu. The view calls
 * onShowMenu with its prepared items, and this class builds and shows a PopupMenu wired to the
 * view's menuListener. A pick comes back through onValueChanged, which refreshes the view's text
 * before passing the key and value to notifyValueChanged.
 */
package net.fenrezo.android.common.widget.spinner;

import java.util.List;

import net.fenrezo.android.common.component.TitledValue;
import net.fenrezo.android.common.tools.PopupMenu;

abstract class BaseSpinnerCallback implements SpinnerCallback {

    /**
     * Most recent popup, kept only to ignore a second request while it is still on screen.
     */
    private PopupMenu menu;

    @Override
    public final void onValueChanged(SpinnerView spinner, String key, String value) {
        if (spinner instanceof XLSpinnerTextView) {
            ((XLSpinnerTextView) spinner).updateText();
        }
        notifyValueChanged(spinner, key, value);
    }

    @Override
    public void onShowMenu(SpinnerView spinner, List<TitledValue> items) {
        if (spinner instanceof XLSpinnerTextView && !isMenuShowing()) {
            XLSpinnerTextView getter = (XLSpinnerTextView) spinner;
            PopupMenu.PopupMenuBuilder builder = new PopupMenu
                    .PopupMenuBuilder(getter.getContext(), getter)
                    .setHeight(getter.getMenuHeight())
                    .setItems(items)
                    .setItemListener(getter.menuListener)
                    .setYOffset(getter.getMenuShiftY())
                    .setXOffset(getter.getMenuShiftX());
            int width = getter.getWidth();
            // Width is left to the builder until the view has been laid out and reports a positive
            // width.
            if (width > 0) {
                builder.setWidth(width);
            }
            menu = builder.build();
            menu.show();
        }
    }

    private boolean isMenuShowing() {
        return menu != null && menu.isShowing();
    }

    /**
     * Hook for subclasses; it runs after the view's text already shows the new choice.
     */
    public void notifyValueChanged(SpinnerView spinner, String key, String value) {
    }

    @Override
    public boolean canShowMenu(SpinnerView spinner) {
        return true;
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onNoData() {

    }
}
