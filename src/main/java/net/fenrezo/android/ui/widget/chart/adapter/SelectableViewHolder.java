package net.fenrezo.android.ui.widget.chart.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import net.fenrezo.android.common.tools.ScreenUtils;

/**
 * Base holder that tracks whether its item is selected and restyles the label on each change: 14sp
 * white with no top padding when selected, and 12sp translucent white with 2dp top padding
 * otherwise. After the label, it calls applyHighlight so the subclass can update its own chart
 * view.
 */
abstract class SelectableViewHolder extends RecyclerView.ViewHolder {
    private static final int SMALL_TEXT_SP = 12;
    private static final int LARGE_TEXT_SP = 14;
    private static final int COLOR_SELECTED = Color.WHITE;
    private static final int COLOR_UNSELECTED = Color.parseColor("#4CFFFFFF");

    TextView label;
    private boolean selected;

    SelectableViewHolder(View x) {
        super(x);
    }

    void setSelectedState(boolean selected) {
        // Repeating the current state does nothing; because selected starts false, deselecting a
        // fresh holder leaves its label and highlight untouched.
        if (this.selected && selected || !this.selected && !selected) {
            return;
        }
        this.selected = selected;

        applyTextStyle(selected);
        applyHighlight(selected);
    }

    private void applyTextStyle(boolean selected) {
        if (label != null) {
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? LARGE_TEXT_SP : SMALL_TEXT_SP);
            label.setTextColor(selected ? COLOR_SELECTED : COLOR_UNSELECTED);

            int paddingTop = selected ? 0 : ScreenUtils.dpToPx(2);
            label.setPadding(0, paddingTop, 0, 0);
        }
    }

    abstract void applyHighlight(boolean selected);
}
