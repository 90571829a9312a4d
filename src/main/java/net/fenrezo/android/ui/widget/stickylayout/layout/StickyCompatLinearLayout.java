/*
 * A LinearLayout subclass that adds no behaviour of its own and offers only the single-Context
 * constructor.
 */
package net.fenrezo.android.ui.widget.stickylayout.layout;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * StickyNavLayout 中包裹加载指示 View 的容器
 */
public class StickyCompatLinearLayout extends LinearLayout {

    public StickyCompatLinearLayout(Context context) {
        super(context);
    }
}
