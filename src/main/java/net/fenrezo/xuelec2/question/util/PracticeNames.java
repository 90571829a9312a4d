package net.fenrezo.xuelec2.question.util;

import android.text.TextUtils;

/**
 * Titles of practice missions.
 */
public final class PracticeNames {

    private PracticeNames() {
    }

    /**
     * The mission's name after its period, e.g. "第2周 有理数"; without a period, the name alone.
     */
    public static String getMissionTitle(String period, String missionName) {
        return TextUtils.isEmpty(period) ? missionName : period + " " + missionName;
    }
}
