/*
 * Reuses the SmoothRefreshLayout horizontal material footer as a header-style view. Every
 * constructor forces the progress bar to a single color, and getType reports the type passed to
 * the constructor.
 */
package net.fenrezo.android.ui.widget.chart.widget;

import android.content.Context;
import android.util.AttributeSet;

import me.dkzwm.widget.srl.extra.footer.HorizontalMaterialFooter;

public class ChartHorizontalMaterialHeader extends HorizontalMaterialFooter {
    /**
     * Stays 0 for the two XML-inflation constructors, because only the two-argument context/type
     * constructor sets it.
     */
    private int type = 0;

    public ChartHorizontalMaterialHeader(Context context, int type) {
        super(context);
        this.type = type;
        this.initProgressColors();
    }

    public ChartHorizontalMaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initProgressColors();
    }

    public ChartHorizontalMaterialHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initProgressColors();
    }

    private void initProgressColors() {
        // As an ARGB color int, -1 is 0xFFFFFFFF, which is opaque white, and it is the only
        // progress color.
        this.setProgressBarColors(new int[]{-1});
    }

    @Override
    public int getType() {
        return this.type;
    }
}
