/*
 * Wraps one mutable int, so several pieces of code can read and change a shared value through the
 * same object.
 */
package net.fenrezo.android.common.webview;

/**
 * Not thread safe
 */
public class IntHolder {
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
