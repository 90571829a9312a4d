/*
 * Holds the default sticky-strip height, converted from density-independent pixels to pixels once
 * when the class initializes.
 */
package net.fenrezo.android.ui.widget.stickylayout;

import net.fenrezo.android.common.tools.ScreenUtils;

public class StickyDefaults {
    //30dp换算的像素值
    public static final int DEFAULT_STICKY_HEIGHT = ScreenUtils.dpToPx(30.0F);
}
