/*
 * Keeps the list of limited modules up to date for the signed-in user. sync() is throttled to once
 * per ten minutes by an uptime stamp kept in private cache; a due sync asks LoginSyncCache for
 * fresh data and, on success, records the time, schedules a forced resync at the next open-time
 * boundary, posts LimitSyncEvent and signals if the module list changed. The timer runnable clears
 * the stamp before syncing so the throttle does not block it, and a failed sync clears it too so
 * the next call retries.
 */
package net.fenrezo.android.common.login;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.model2.LimitSyncEvent;
import net.fenrezo.android.common.model2.EventPoster;
import net.fenrezo.android.common.bus.EventBusUtils;
import net.fenrezo.android.common.login.model.RE_SyncInfo;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.core.cache2.CacheUtils;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.interceptor.ResultInterceptor;

public class LimitModuleSync {
    private static final String LAST_LIMIT_TIME_KEY = "PARAM_LAST_LIMIT_TIME";
    /**
     * 10 × 60 × 1000 = 600,000 ms between regular syncs.
     */
    private static final long SYNC_INTERVAL_MS = 10 * 60 * 1000;
    /**
     * Added past each open-time boundary so the forced sync lands just after the boundary, not on
     * it.
     */
    private static final int SYNC_SLACK_MS = 1000;
    private static final LimitModuleSync instance = new LimitModuleSync();

    public static LimitModuleSync getInstance() {
        return instance;
    }

    /**
     * Order-insensitive compare in which null and empty count as equal; sizes must match and each
     * list must contain every element of the other, so duplicate counts are not checked: [a, a, b]
     * and [a, b, b] compare equal.
     */
    private static boolean isSameContent(List<String> origin, List<String> newData) {
        if (CollectionUtils2.isEmpty(origin) && CollectionUtils2.isEmpty(newData)) {
            return true;
        }

        if (CollectionUtils2.isEmpty(origin) || CollectionUtils2.isEmpty(newData)) {
            return false;
        }

        if (origin == newData) {
            return true;
        }

        if (origin.size() != newData.size()) {
            return false;
        }

        for (String str1 : origin) {
            if (!newData.contains(str1)) {
                return false;
            }
        }

        for (String str1 : newData) {
            if (!origin.contains(str1)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Posted by scheduleNextSync and removed by onSyncSuccess and stop.
     */
    private Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            // 定时器启动 需要强制同步
            clearLastSyncTime();
            sync();
        }
    };

    public void sync() {
        if (!isSyncDue()) {
            return;
        }
        String userId = AccountManager.getInstance().getUserId();
        List<String> modules = getLimitModules();

        if (modules != null) {
            // Copies the list before the request so the later comparison uses the contents from
            // before this sync.
            modules = new ArrayList<>(modules);
        }

        final List<String> oldModules = modules;

        LoginSyncCache.getInstance().sync(null, new LoginSyncCache.SyncCallback() {
            @Override
            public void onSyncSuccess(RE_SyncInfo reSignIn) {
                // Any pending timer is cancelled first, even when the result is then dropped.
                XLExecutor.removeCallbacks(syncRunnable);
                // The user id captured before the request is compared so that a reply for an
                // account that has since changed is ignored.
                if (!CollectionUtils2.isEqual(userId, AccountManager.getInstance().getUserId())) {
                    return;
                }

                // The stamp is saved only here, after the user check, so a dropped reply leaves
                // the throttle as it was.
                saveLastSyncTime();

                scheduleNextSync(reSignIn);

                EventBusUtils.post(new LimitSyncEvent());

                // The server's limitCode list is compared with the snapshot taken before the
                // request.
                notifyIfChanged(reSignIn.limitCode, oldModules);
            }

            @Override
            public void onSyncFailed(String errMsg, String failCode) {
                // Clearing the stamp makes the next sync() call due immediately.
                clearLastSyncTime();
            }
        });
    }

    public boolean isModuleLimited(String module) {
        List<String> modules = getLimitModules();
        return !CollectionUtils2.isEmpty(modules) && modules.contains(module);
    }

    public String getCurfewStart() {
        return "22:00";
    }

    public String getCurfewEnd() {
        return "";
    }

    public String getSchoolEndTime() {
        return "16:00";
    }

    public void stop() {
        // Cancelling the timer and clearing the stamp means the next sync() call runs at once.
        XLExecutor.removeCallbacks(syncRunnable);
        clearLastSyncTime();

        LoginSyncCache.getInstance().clearSocialLimitInfo();
    }

    private void clearLastSyncTime() {
        CacheUtils.remove(StorageLocation.Private, LAST_LIMIT_TIME_KEY);
    }

    public void saveLastSyncTime() {
        CacheUtils.saveSerializable(StorageLocation.Private, LAST_LIMIT_TIME_KEY, SystemClock.elapsedRealtime());
    }

    private boolean isSyncDue() {
        // For example, a stamp of 1,000,000 with uptime now 1,400,000 gives 400,000 ms elapsed,
        // below 600,000, so no sync; no stamp at all means due.
        Long lastSyncTime = CacheUtils.get(StorageLocation.Private, LAST_LIMIT_TIME_KEY, Long.class);
        if (lastSyncTime != null) {
            long elapsed = SystemClock.elapsedRealtime() - lastSyncTime;
            // A negative time was saved before a reboot, as uptime starts again from zero.
            return elapsed >= SYNC_INTERVAL_MS || elapsed < 0;
        }
        return true;
    }

    private void notifyIfChanged(List<String> newData, List<String> oldData) {
        // isSameContent is symmetric, so the argument order makes no difference.
        handleLimitChange(!isSameContent(newData, oldData));
    }

    private void handleLimitChange(boolean changed) {
        if (changed) {
            // A registered result listener is sent onError(null); only without one is EventPoster
            // used.
            ResultInterceptor.ResultListener resultListener = HttpEngine.getInstance().getResultListener();
            if (resultListener != null) {
                resultListener.onError(null);
            } else {
                EventPoster.postNewEvent();
            }
        }
    }

    private List<String> getLimitModules() {
        return LoginSyncCache.getInstance().getLimitModules();
    }

    private void scheduleNextSync(RE_SyncInfo sync) {
        if (sync.openTime == null) {
            return;
        }

        long nextTime = 0;
        // Picks the first boundary strictly after serverTime, in order todayFrom, todayTo,
        // tomorrowFrom, tomorrowTo; past all four, nextTime stays 0 and no timer is set.
        if (sync.serverTime < sync.openTime.todayFrom) {
            nextTime = sync.openTime.todayFrom;
        } else if (sync.serverTime < sync.openTime.todayTo) {
            nextTime = sync.openTime.todayTo;
        } else if (sync.serverTime < sync.openTime.tomorrowFrom) {
            nextTime = sync.openTime.tomorrowFrom;
        } else if (sync.serverTime < sync.openTime.tomorrowTo) {
            nextTime = sync.openTime.tomorrowTo;
        }

        // A boundary of 0 is treated the same as having none.
        if (nextTime > 0) {
            // For example, serverTime 1,000 and todayFrom 5,000 give (5,000 + 1,000) − 1,000 =
            // 5,000, passed to postDelayed as milliseconds.
            long deltaTime = (nextTime + SYNC_SLACK_MS) - sync.serverTime;
            if (deltaTime > 0) {
                XLExecutor.postDelayed(syncRunnable, deltaTime);
            }
        }
    }


    public interface TimeCodes {
        String TIME_CODE_1 = "10";
        String TIME_CODE_2 = "20";
        String TIME_CODE_3 = "00";
        String TIME_CODE_4 = "40";
        String TIME_CODE_5 = "90";
        String TIME_CODE_6 = "30";
        String TIME_CODE_7 = "20";
        String TIME_CODE_8 = "20";


        String TIME_CODE_9 = "";
        String TIME_CODE_10 = "";
        String TIME_CODE_11 = "";
        String TIME_CODE_12 = "";
        String TIME_CODE_13 = "";
        String TIME_CODE_14 = "";
        String TIME_CODE_15 = "";
        String TIME_CODE_16 = "";
        String TIME_CODE_17 = "";
    }
}
