package net.fenrezo.android.common.widget.ui;

/**
 * The same contract as {@link net.fenrezo.android.common.widget.fling.Flingable}, under the name
 * that lists implement, so a parent that looks for the fling one finds them.
 */
public interface Flingable extends net.fenrezo.android.common.widget.fling.Flingable {
}
