/*
 * Floating action button that keeps the caller's requested visibility separate from a
 * menu-controlled gate. The real visibility is recomputed whenever either one changes.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

/**
 * 记录外部设置的可见性:
 * 1 visible = visibility == View.VISIBLE;
 * 2 非可见时用 hiddenVisibility = visibility 记录隐藏类型
 * 实际显示还受 fromFabMenuVisible 控制
 */
public class CustomVisibilityFab extends FloatingActionButton {
    /**
     * Defaults to GONE, so a button that was hidden through hide() without a prior setVisibility
     * is removed from layout when it is reapplied.
     */
    private int hiddenVisibility = GONE;
    private boolean visible;

    private boolean fromFabMenuVisible = true;


    public CustomVisibilityFab(Context context) {
        super(context);
    }

    public CustomVisibilityFab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public CustomVisibilityFab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Captures the visibility set in layout XML so the first gate change reapplies it.
        int visibility = getVisibility();
        visible = visibility == View.VISIBLE;
        if (!visible) {
            hiddenVisibility = visibility;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        visible = visibility == View.VISIBLE;
        if (!visible) {
            hiddenVisibility = visibility;
        }
        applyVisibility();
    }

    //只有菜单可见且记录为可见时才显示, 否则使用记录的隐藏类型
    private void applyVisibility() {
        if (fromFabMenuVisible && visible) {
            super.setVisibility(VISIBLE);
        } else {
            super.setVisibility(hiddenVisibility);
        }
    }

    /**
     * Records visible; while the menu gate is off, super is skipped and the listener's onShown is called
     * directly with this.
     */
    @Override
    public void show(@Nullable OnVisibilityChangedListener listener) {
        visible = true;
        if (fromFabMenuVisible && visible) {
            // With the gate open, the framework's animated show runs as normal.
            super.show(listener);
        } else {
            if(listener!= null){
                listener.onShown(this);
            }
        }
    }

    @Override
    public void hide(@Nullable OnVisibilityChangedListener listener) {
        // super.hide runs even while the gate is closed, and hiddenVisibility is left unchanged.
        visible = false;
        super.hide(listener);
    }

    public void setFromFabMenuVisible(boolean fromFabMenuVisible) {
        // Reapplies the state immediately through super.setVisibility without animation. For
        // example, after show() while the gate is closed, opening the gate makes the button
        // VISIBLE.
        this.fromFabMenuVisible = fromFabMenuVisible;
        applyVisibility();
    }
}
