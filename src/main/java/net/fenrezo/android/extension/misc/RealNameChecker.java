/*
 * Decides whether an action has to wait for real-name verification and, when it does, routes the
 * user to the verification page.
 */
package net.fenrezo.android.extension.misc;

import android.content.Context;

import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.common.login.LoginSyncCache;
import net.fenrezo.android.common.router.RouteUtils;

public class RealNameChecker {
    /**
     * Education and school managers are exempt. For everyone else, a missing or false
     * verified-mobile flag opens "user/realName" and returns true.
     */
    public static boolean isRealNameRequired(Context context) {
        if (AccountManager.getInstance().isCurrentEducationManager() || AccountManager.getInstance().isSchoolManager()) {
            return false;
        }
        Boolean verifiedMobile = LoginSyncCache.getInstance().getVerifiedMobile();
        if (verifiedMobile == null || !verifiedMobile) {
            RouteUtils.create("user/realName")
                    .withContext(context)
                    .go();
            return true;
        }
        return false;
    }
}
