package net.fenrezo.android.common.tools;

public class MathUtils {

    /**
     * Smallest count of divisor-sized parts that hold total: (25, 10) gives 3.
     */
    public static int divideCeil(long total, int divisor) {
        return (int) ((total + divisor - 1) / divisor);
    }

    public static float distanceSquared(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return dx * dx + dy * dy;
    }
}
