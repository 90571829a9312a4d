package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * Stand-in for SmartRefreshLayout 1.x RefreshHeader (no registry serves it). The pull callbacks keep the
 * obfuscated names the project overrides them under.
 */
public interface RefreshHeader {
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    void onInitialized(RefreshKernel kernel, int height, int maxDragHeight);

    /**
     * The finger drags it out by offset (percent = offset / height).
     */
    void onPulling(float percent, int offset, int height, int maxDragHeight);

    /**
     * It springs back or to its height after the finger lifted.
     */
    void onReleasing(float percent, int offset, int height, int maxDragHeight);

    /**
     * Released past its height, it is about to start.
     */
    void onReleased(RefreshLayout layout, int height, int maxDragHeight);

    /**
     * The refresh or load has started.
     */
    void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight);

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    boolean isSupportHorizontalDrag();

    void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState);

    /**
     * Returns how long, in ms, its finish animation takes.
     */
    int onFinish(RefreshLayout layout, boolean success);
}
