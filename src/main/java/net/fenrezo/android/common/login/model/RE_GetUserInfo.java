/*
 * Response body with the shared RE_Result fields plus a single M_User profile.
 */
package net.fenrezo.android.common.login.model;

import net.fenrezo.android.core.http.RE_Result;

/**
 * member/getUserInfo: the current user's profile.
 */
public class RE_GetUserInfo extends RE_Result {
    private M_User user;

    public M_User getUser() {
        return user;
    }
}
