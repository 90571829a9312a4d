package me.dkzwm.widget.srl.extra;

import android.view.View;

/**
 * Stand-in for SmoothRefreshLayout's IRefreshView (no registry serves it): a header or footer the
 * layout shows while refreshing.
 */
public interface IRefreshView {
    int TYPE_HEADER = 0;
    int TYPE_FOOTER = 1;

    int getType();

    View getView();

    void onRefreshBegin();

    void onRefreshComplete();
}
