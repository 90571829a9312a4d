/*
 * An immutable value holding one red-point count.
 */
package net.fenrezo.android.common.redpoint;

/**
 * 红点数量
 */

public class RedPointCount {

    public final int count;

    public RedPointCount(int count) {
        this.count = count;
    }

}
