package net.fenrezo.android.common.widget.fling;

/**
 * A scrolling view that a parent can hand a fling on to.
 */
public interface Flingable {
    void fling(float velocity);
}
