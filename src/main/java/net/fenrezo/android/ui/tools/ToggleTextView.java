/*
 * Turns a TextView into a two-state button. setSelected paints the text color and a rounded
 * background for the given state and makes the view visible. A click while selected shows a
 * snackbar with the route text; otherwise it runs the action set through setUnselectedAction.
 * Clicking does not change the state, so the caller must call setSelected.
 */
package net.fenrezo.android.ui.tools;

import android.support.annotation.ColorInt;
import android.view.View;
import android.widget.TextView;

import net.fenrezo.android.common.tools.RoundRectDrawable;
import net.fenrezo.android.common.tools.ToastUtils;

public class ToggleTextView implements View.OnClickListener {

    private TextView textView;
    private ActionListener2 unselectedAction;
    private String route;
    @ColorInt
    private int normalTextColor;
    @ColorInt
    private int selectedTextColor;
    @ColorInt
    private int normalBackgroundColor;
    @ColorInt
    private int selectedBackgroundColor;
    private int cornerRadius = 4;
    /**
     * Starts false, but no colors are applied until setSelected is called for the first time.
     */
    private boolean selected;

    public ToggleTextView(int normalTextColor, int selectedTextColor, int normalBackgroundColor, int selectedBackgroundColor, TextView view) {
        this.normalTextColor = normalTextColor;
        this.selectedTextColor = selectedTextColor;
        this.normalBackgroundColor = normalBackgroundColor;
        this.selectedBackgroundColor = selectedBackgroundColor;
        textView = view;
        textView.setOnClickListener(this);
    }

    public ToggleTextView(@ColorInt int textColor, @ColorInt int backgroundColor, int alpha, TextView view) {
        // The selected colors are the normal ones with the alpha replaced: textColor 0xFF333333
        // with alpha 128 gives 0x80333333.
        this(textColor,
                android.support.v4.graphics.ColorUtils.setAlphaComponent(textColor, alpha),
                backgroundColor, android.support.v4.graphics.ColorUtils.setAlphaComponent(backgroundColor, alpha), view);
    }

    public void setUnselectedAction(ActionListener2 action) {
        unselectedAction = action;
    }

    public void setRoute(String r) {
        route = r;
    }

    public void setSelected(boolean s) {
        selected = s;
        textView.setTextColor(s ? selectedTextColor : normalTextColor);
        textView.setBackgroundDrawable(RoundRectDrawable
                .withColor(s ? selectedBackgroundColor : normalBackgroundColor)
                .setCornerRadius(cornerRadius)
                .build());
        textView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (textView != null && view == textView) {
            if (selected) {
                selectedAction.onAction();
            } else {
                unselectedAction.onAction();
            }
        }
    }

    /**
     * Reads route at click time, so setRoute may be called after construction.
     */
    private ActionListener2 selectedAction = new ActionListener2() {

        @Override
        public void onAction() {
            ToastUtils.createSnackbar(route);
        }
    };

    public interface ActionListener2 {

        void onAction();
    }
}
