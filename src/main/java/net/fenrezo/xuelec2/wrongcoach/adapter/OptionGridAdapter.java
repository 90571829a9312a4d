/*
 * Base adapter for a grid of numbered cells, one per item. Each cell shows its 1-based position,
 * and its background drawable's level switches between a selected and a default value depending on
 * the subclass's isRework answer. Subclasses supply the items and rework flags and may override
 * the levels, span count and spacing.
 */
package net.fenrezo.xuelec2.wrongcoach.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.xuelec2.R;

public abstract class OptionGridAdapter extends BaseAdapter {
    private static final int LEVEL_ZERO = 0;
    private static final int LEVEL_ONE = 1;
    protected static final int LEVEL_TWO = 2;
    protected static final int LEVEL_THREE = 3;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewUtils.prepareViews runs only when a view is freshly inflated; recycled views skip
        // it.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.co, parent, false);
            ViewUtils.prepareViews(convertView);
        }

        TextView wrapperView = (TextView) convertView.findViewById(R.id.a2o);
        Drawable backgroundDrawable = wrapperView.getBackground();

        // Position 0 shows "1".
        wrapperView.setText(String.valueOf(position + 1));

        // The level is set on every bind, recycled views included, so a cell never keeps the
        // previous item's level.
        if (isRework(position)) {
            backgroundDrawable.setLevel(getSelectedLevel());
        } else {
            backgroundDrawable.setLevel(getDefaultLevel());
        }

        return convertView;
    }

    protected int getSelectedLevel() {
        return LEVEL_ONE;
    }

    protected int getDefaultLevel() {
        return LEVEL_ZERO;
    }

    protected int getSpanCount() {
        return 5;
    }

    protected int getSpacing() {
        return 0;
    }

    protected abstract boolean isRework(int position);
}
