/*
 * Limits an action to once per time window per tag. The time of the last pass is stored as a
 * string in private cache; tryAcquire passes and records the current time on the first call or
 * once at least limit ms have passed, and otherwise returns false without updating. With a one-day
 * limit, a pass at 09:00 blocks calls until 09:00 the next day.
 */
package net.fenrezo.android.extension.helper;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.common.tools.NumberUtils;
import net.fenrezo.android.core.cache2.CacheUtils;
import net.fenrezo.android.core.file.StorageLocation;

// 做时间限制。一段时间内仅做一次。
public class TimeGate {

    private static final TimeGate INSTANCE;

    static {
        // Created eagerly when the class loads; getInstance returns this one object.
        INSTANCE = new TimeGate();
    }

    public static TimeGate getInstance() {
        return INSTANCE;
    }

    private TimeGate() {
    }

    //return true 放行，false为等待
    public boolean tryAcquire(String tag, long limit) {
        boolean pass = true;
        String value = CacheUtils.getString(StorageLocation.Private, tag);
        long curTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(value)) {
            //首次，记录一下，放行
            CacheUtils.saveString(StorageLocation.Private, tag, String.valueOf(curTime));
        } else if (curTime - NumberUtils.parseLongSafe(value) >= limit) {
            //时间放行的，更新缓存
            CacheUtils.saveString(StorageLocation.Private, tag, String.valueOf(curTime));
        } else {
            // A refused call leaves the stored time alone, so the window always counts from the
            // last pass.
            pass = false;
        }
        return pass;
    }

    public boolean shouldShowAutoCoachAd() {
        // The key includes the user id, so each account gets its own daily allowance.
        String activityKey = AccountManager.getInstance().getUserId() + "_" + "AD_PARENT_AUTO_COACH";
        return tryAcquire(activityKey, TimeUnit.DAYS.toMillis(1));
    }

}
