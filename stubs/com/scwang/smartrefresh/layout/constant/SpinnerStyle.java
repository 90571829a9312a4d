package com.scwang.smartrefresh.layout.constant;

/**
 * Stand-in for SmartRefreshLayout 1.x SpinnerStyle (no registry serves it): how a header or
 * footer moves with the pull. This stand-in moves every style with the content.
 */
public enum SpinnerStyle {
    Translate, FixedFront, FixedBehind, Scale
}
