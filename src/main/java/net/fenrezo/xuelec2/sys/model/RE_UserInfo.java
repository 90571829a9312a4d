/*
 * User profile response with coin balance, today's sign-in status, avatar, signature, name and
 * goal ranks. Its fields sit at top level rather than under a wrapper.
 */
package net.fenrezo.xuelec2.sys.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_UserInfo extends RE_Result {
    public static final int STATUS_UNSIGNED = 0;// 未签到
    public static final int STATUS_SIGNED = 1;// 已签到

    public int balanceAmount;
    public int signedToday;// 0->未签到 1->已签到
    public String userHead;
    public String signature = "";//用户签名
    public String userName = "";
    public GoalBean goal;// 用户目标等级与当前等级


    public static class GoalBean {

        public int dimension;
        public String currentRank = "";
        public String targetRank = "";
    }
}
