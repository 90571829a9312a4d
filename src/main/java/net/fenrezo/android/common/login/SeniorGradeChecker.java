/*
 * Tells whether the active grade number, the current child's for parents and the user's own
 * otherwise, parses to at least SENIOR_GRADE_MIN.
 */
package net.fenrezo.android.common.login;

import net.fenrezo.android.common.login.model.M_Child;
import net.fenrezo.android.common.tools.NumberUtils;

public class SeniorGradeChecker {
    private static final int SENIOR_GRADE_MIN = 10;

    public static boolean isSeniorGrade() {
        String currentGrade = null;
        if (AccountManager.getInstance().isCurrentParent()) {
            M_Child currentChild = AccountManager.getInstance().getCurrentChild();
            if (currentChild != null) {
                currentGrade = currentChild.getGradeNum();
            }
        } else {
            currentGrade = AccountManager.getInstance().getCurrentUser().getGradeNum();
        }

        // A parent with no current child passes null here; with a minimum of 10, grade "10" is
        // senior and "9" is not.
        return NumberUtils.parseIntOrZero(currentGrade) >= SENIOR_GRADE_MIN;
    }
}
