package net.fenrezo.android.common.tools;

import java.math.BigDecimal;

/**
 * Number parsing that never throws: null, blank and malformed text give the fallback (0 unless
 * the caller names one).
 */
public class NumberUtils {
    private static final int WAN = 10000;

    public static int parseIntOr(String text, int fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static int parseIntOr(String text) {
        return parseIntOr(text, 0);
    }

    public static int parseIntOrZero(String text) {
        return parseIntOr(text, 0);
    }

    public static int parseInt(String text) {
        return parseIntOr(text, 0);
    }

    public static int toInt(String text) {
        return parseIntOr(text, 0);
    }

    public static long parseLongSafe(String text) {
        if (text == null) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static long parseLong(String text) {
        return parseLongSafe(text);
    }

    public static float parseFloatSafe(String text) {
        if (text == null) {
            return 0f;
        }
        try {
            float value = Float.parseFloat(text.trim());
            return Float.isNaN(value) || Float.isInfinite(value) ? 0f : value;
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * Accepts decimals and rounds half up: "2.5" gives 3, "7" gives 7, "x" gives 0.
     */
    public static int parseRoundedInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return new BigDecimal(text.trim()).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Rounds half up to the given number of decimals: (3.25f, 1) gives 3.3f.
     */
    public static float roundFloat(float value, int decimals) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Float.toString(value)).setScale(decimals, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Counts from 10000 up are shown in 万 with one decimal ("12345" gives "1.2万", "20000" gives
     * "2万"); smaller counts and text that is not a number come back unchanged.
     */
    public static String formatWanCount(String count) {
        long value;
        try {
            value = Long.parseLong(count.trim());
        } catch (RuntimeException e) {
            return count;
        }
        if (Math.abs(value) < WAN) {
            return count;
        }
        float wan = roundFloat(value / (float) WAN, 1);
        return (wan == (long) wan ? String.valueOf((long) wan) : String.valueOf(wan)) + "万";
    }
}
