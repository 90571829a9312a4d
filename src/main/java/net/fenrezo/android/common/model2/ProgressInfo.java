/*
 * Holds a count, a depth and a level that the constructor sets once; there are no setters, and
 * this class never reads the MODE constants.
 */
package net.fenrezo.android.common.model2;

public class ProgressInfo {
    private int count;

    private int depth;

    private int level;

    public static final int MODE_LOW = 1;
    public static final int MODE_MID = 2;
    public static final int MODE_HIGH = 3;

    public ProgressInfo(int count, int depth, int level) {
        this.count = count;
        this.depth = depth;
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    /**
     * True only for a positive depth; zero and negative values give false.
     */
    public boolean hasDepth() {
        return depth > 0;
    }

    public int getCount() {
        return this.count;
    }

    public int getDepth() {
        return depth;
    }
}
