package net.fenrezo.android.common.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and duration texts. Durations are in milliseconds unless the name says seconds.
 */
public class DateUtil {
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";
    private static final String FILE_NAME_PATTERN = "yyyyMMdd_HHmmss";

    /**
     * "mm:ss", or "H:mm:ss" from one hour up: 65000 gives "01:05", 3725000 gives "1:02:05".
     * Negative values count as 0.
     */
    public static String formatDuration(long millis) {
        long seconds = Math.max(millis, 0) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatDuration(int millis) {
        return formatDuration((long) millis);
    }

    /**
     * Minutes and seconds only, minutes unbounded: 3725000 gives "62:05".
     */
    public static String formatTime(long millis) {
        long seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatTime(int millis) {
        return formatTime((long) millis);
    }

    public static String formatMediaTime(int millis) {
        return formatTime((long) millis);
    }

    public static String formatElapsedTime(long millis) {
        return formatDuration(millis);
    }

    /**
     * A countdown rounds up to whole seconds, so 1 ms left still shows "00:01".
     */
    public static String formatCountdown(int millis) {
        return formatTime((Math.max(millis, 0) + 999L) / 1000 * 1000);
    }

    /**
     * "m分s秒", or "s秒" under a minute: 125 gives "2分5秒".
     */
    public static String formatSeconds(int seconds) {
        seconds = Math.max(seconds, 0);
        return seconds >= 60 ? (seconds / 60) + "分" + (seconds % 60) + "秒" : seconds + "秒";
    }

    public static String formatUseTime(int millis) {
        return formatSeconds(millis / 1000);
    }

    public static String formatDate(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMillis));
    }

    public static String formatDate(long timeMillis) {
        return formatDate(timeMillis, DATE_PATTERN);
    }

    public static String formatDateTime(long timeMillis) {
        return formatDate(timeMillis, DATE_TIME_PATTERN);
    }

    /**
     * The current time as a file-name part, e.g. "20240305_142501".
     */
    public static String formatNow() {
        return formatDate(System.currentTimeMillis(), FILE_NAME_PATTERN);
    }

    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }
}
