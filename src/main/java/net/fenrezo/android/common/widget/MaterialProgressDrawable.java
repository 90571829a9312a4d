package net.fenrezo.android.common.widget;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.View;

/**
 * The spinning ring of a pull-to-refresh header, with an optional arrow, on the support library's
 * {@link CircularProgressDrawable}.
 */
public class MaterialProgressDrawable extends CircularProgressDrawable {
    public static final int LARGE = CircularProgressDrawable.LARGE;
    public static final int DEFAULT = CircularProgressDrawable.DEFAULT;

    private final View parent;

    public MaterialProgressDrawable(Context context, View parent) {
        super(context);
        this.parent = parent;
    }

    /**
     * @param size {@link #LARGE} or {@link #DEFAULT} (any other value gives the default size)
     */
    public void updateSizes(int size) {
        setStyle(size);
    }

    public void showArrow(boolean show) {
        setArrowEnabled(show);
    }

    @Override
    public void invalidateSelf() {
        super.invalidateSelf();
        if (getCallback() == null && parent != null) {
            parent.invalidate();
        }
    }
}
