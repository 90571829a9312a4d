package net.fenrezo.android.common.model;

import net.fenrezo.android.core.http.RE_Result;

/**
 * stuCoach/tagMooc: the student's VIP state for solutions.
 */
public class RE_SolutionVipStatus extends RE_Result {
    public WrapperBean wrapper;

    public static class WrapperBean {
        // 1: 不是VIP
        public int isOut;
        public int limitNum;
    }
}
