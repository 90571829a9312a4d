/*
 * Formats a duration in milliseconds as text; MinuteSecondFormatter renders it as minutes and
 * seconds.
 */
package net.fenrezo.android.ui.tools;

public interface TimeFormatter {

    String format(long timeMillis);

    class MinuteSecondFormatter implements TimeFormatter {

        private static final int MILLIS_PER_SECOND = 1000;

        @Override
        public String format(long timeMillis) {
            // 125000 gives "02:05"; minutes are not capped at 60, so 3723000 gives "62:03".
            long min = timeMillis / MILLIS_PER_SECOND / 60L;
            long second = timeMillis / MILLIS_PER_SECOND % 60L;
            return String.format("%02d:%02d", min, second);
        }
    }
}
