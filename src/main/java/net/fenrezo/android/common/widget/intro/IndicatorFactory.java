/*
 * Builds a page indicator and adds it to a container: nine pages or fewer get a row of dots, more
 * pages get a "page/count" text. Both kinds are views that implement PageIndicator, so the factory
 * can add either one directly and show page 0. After that, the caller passes the zero-based page
 * to setCurrentPage as the pager moves.
 */
package net.fenrezo.android.common.widget.intro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Page indicators for pagers: a row of dots for a few pages, a "3/12" text for many.
 */
public final class IndicatorFactory {
    private static final int MAX_DOTS = 9;

    private IndicatorFactory() {
    }

    /**
     * Adds an indicator for pageCount pages to the container, showing the first page.
     */
    public static PageIndicator createIndicator(ViewGroup container, int pageCount) {
        // For example, 9 pages give nine dots and 10 pages give the text "1/10".
        PageIndicator indicator = pageCount <= MAX_DOTS
                ? new DotIndicator(container.getContext(), pageCount)
                : new TextIndicator(container.getContext(), pageCount);
        // This cast holds because both implementations extend a View class.
        container.addView((View) indicator);
        indicator.setCurrentPage(0);
        return indicator;
    }

    private static class DotIndicator extends LinearLayout implements PageIndicator {
        DotIndicator(Context context, int count) {
            super(context);
            setGravity(Gravity.CENTER);
            // Each dot is 6 dp square with half its size as margin on each side, so neighbouring
            // dots are 6 dp apart.
            int size = (int) (6 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < count; i++) {
                View dot = new View(context);
                LayoutParams params = new LayoutParams(size, size);
                params.leftMargin = size / 2;
                params.rightMargin = size / 2;
                addView(dot, params);
            }
        }

        @Override
        public void setCurrentPage(int page) {
            for (int i = 0; i < getChildCount(); i++) {
                // Each call builds a fresh oval for every dot, white for the current page and
                // translucent white for the rest. A page outside 0..count-1 leaves every dot
                // translucent.
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.OVAL);
                shape.setColor(i == page ? Color.WHITE : 0x66FFFFFF);
                getChildAt(i).setBackground(shape);
            }
        }
    }

    private static class TextIndicator extends TextView implements PageIndicator {
        private final int count;

        TextIndicator(Context context, int count) {
            super(context);
            this.count = count;
            setTextColor(Color.WHITE);
            setGravity(Gravity.CENTER);
        }

        @Override
        public void setCurrentPage(int page) {
            // Pages are zero-based, so page 2 of 12 shows "3/12".
            setText((page + 1) + "/" + count);
        }
    }
}
