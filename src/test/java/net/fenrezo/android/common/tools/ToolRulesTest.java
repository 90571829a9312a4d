/*
 * Checks the helpers that turn server values into display text and flags, each with fixed inputs
 * and exact expected outputs. They cover time and date formatting, yes/no and right/wrong codes,
 * and number parsing that falls back on bad input. The tests share no state.
 */
package net.fenrezo.android.common.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.fenrezo.android.common.constants.ApplyTypeHelper;
import net.fenrezo.android.common.constants.PracticeLevelHelper;
import net.fenrezo.android.ui.widget.chart.LabelFormatter;
import net.fenrezo.android.ui.widget.custom.CircleClockTimerViewV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;

/**
 * The formats and flags that the screens read server values through.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolRulesTest {

    @Test
    public void timerAndDateTexts() {
        CircleClockTimerViewV2 clock = new CircleClockTimerViewV2(RuntimeEnvironment.getApplication());
        // 65,999 ms is shown as 01:05: the extra 999 ms are cut, not rounded up to 01:06.
        clock.setPassedTime(65_999);
        assertEquals("01:05", clock.getPassedTime());
        // 3,725,000 ms is 3725 s, which is 1 h 2 min 5 s; from one hour up the hour field appears,
        // without padding.
        clock.setPassedTime(3_725_000);
        assertEquals("1:02:05", clock.getPassedTime());
        // formatTime does not split off hours: the same 3725 s is 62 minutes and 5 seconds.
        assertEquals("62:05", DateUtil.formatTime(3_725_000L));
        // formatCountdown takes seconds: 1 gives 00:01, where milliseconds would have given 00:00.
        assertEquals("00:01", DateUtil.formatCountdown(1));
        assertEquals("2分5秒", DateUtil.formatSeconds(125));
        // formatUseTime takes milliseconds and drops the fraction: 45,900 ms is 45 seconds.
        assertEquals("45秒", DateUtil.formatUseTime(45_900));

        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.set(2024, Calendar.MARCH, 5, 14, 7, 0);
        assertEquals("2024-03-05", DateUtil.formatDate(c.getTimeInMillis()));
        assertEquals("2024-03-05 14:07", DateUtil.formatDateTime(c.getTimeInMillis()));
        assertEquals("2024年03月05日 14:07", DateUtil.formatDate(c.getTimeInMillis(), "yyyy年MM月dd日 HH:mm"));
    }

    @Test
    public void oneIsYesZeroIsNoOtherValuesAreNeither() {
        // The String and int overloads agree: 1 is true and 0 is false.
        assertTrue(CollectionUtils2.isTrue("1"));
        assertTrue(CollectionUtils2.isTrue(1));
        assertTrue(CollectionUtils2.isFalse("0"));
        assertTrue(CollectionUtils2.isFalse(0));
        // rw 2 (or -1) is an unanswered question: neither right nor wrong.
        assertFalse(CollectionUtils2.isCorrectResult(2) || CollectionUtils2.isWrongResult(2));
        // null is neither true nor false, and does not throw.
        assertFalse(CollectionUtils2.isTrue((String) null) || CollectionUtils2.isFalse((String) null));
        // A word such as yes is not read as true.
        assertFalse(CollectionUtils2.toBoolean("yes"));
        // 0L + "" is the string 0, which counts as an empty value; a nonzero number such as 120000
        // does not.
        assertTrue(CollectionUtils2.isEmptyValue(0L + ""));
        assertFalse(CollectionUtils2.isEmptyValue("120000"));
    }

    @Test
    public void badNumbersFallBack() {
        // Surrounding spaces are allowed and a fraction is not; null is rejected rather than
        // throwing.
        assertTrue(ApplyTypeHelper.isValidApplyType(" 3 "));
        assertFalse(ApplyTypeHelper.isValidApplyType("3.5"));
        assertFalse(ApplyTypeHelper.isValidApplyType(null));
        // Level text that is no number gets level 5's colour.
        assertEquals(0xffededed, PracticeLevelHelper.getColor("abc"));
        assertEquals(0xff72d10f, PracticeLevelHelper.getColor("10"));
        // Text with a unit suffix is no number, so the price falls back to zero, still with the
        // two requested decimals and the currency sign.
        assertEquals("¥0.00", StringUtils.formatPrice("12元", 2));
        // 12345 is shown in units of ten thousand with one decimal: 1.2345 becomes 1.2.
        assertEquals("1.2万", new LabelFormatter.DefaultLabelFormatter().format(12345f));
        // One more than Long.MAX_VALUE overflows a long, so the safe parse gives 0 instead of
        // throwing.
        assertEquals(0L, NumberUtils.parseLongSafe("9223372036854775808"));
        // 2.5 rounds half up to 3.
        assertEquals(3, NumberUtils.parseRoundedInt("2.5"));
    }
}
