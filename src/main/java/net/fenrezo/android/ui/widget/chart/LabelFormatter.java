/*
 * Turns a chart value into label text by truncating it to an int and passing that number's decimal
 * string to NumberUtils.formatWanCount.
 */
package net.fenrezo.android.ui.widget.chart;

import net.fenrezo.android.common.tools.NumberUtils;

public interface LabelFormatter {
    String format(float value);

    class DefaultLabelFormatter implements LabelFormatter {
        @Override
        public String format(float value) {
            return NumberUtils.formatWanCount(String.valueOf((int) value));
        }
    }
}
