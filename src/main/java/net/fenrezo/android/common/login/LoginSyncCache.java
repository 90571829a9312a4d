/*
 * Keeps per-user sync values in an in-memory map backed by private disk storage, keyed by the
 * value name plus the current user id. sync fetches sync info from the server, stores the limit
 * modules, mobile verification flag, storage size and today's open-time window, and then reports
 * to the optional callback. The getters read the map first, fall back to disk and keep any disk
 * hit in the map. saveValue writes the map at once and the disk asynchronously. isOutOfOpenTime
 * rebuilds server time from the saved offset and the device uptime, then tests it against the
 * saved window.
 */
package net.fenrezo.android.common.login;

import android.arch.lifecycle.LifecycleOwner;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.ApiService;
import net.fenrezo.android.common.login.model.RE_SyncInfo;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.NumberUtils;
import net.fenrezo.android.core.cache2.CacheUtils;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.core.http.callback.HttpCallBack;

public class LoginSyncCache {
    public static final String SOCIAL_LIMIT_INFO_KEY = "KEY_SOCIAL_LIMIT_INFO";
    public static final String LIMIT_MODULES_KEY = "KEY_LIMIT_MODULES";
    public static final String VERIFIED_MOBILE_KEY = "KEY_VERIFIED_MOBILE";


    private static final String SEPARATOR = "_";
    private static final String SPACE_SIZE_KEY = "KEY_SPACE_SIZE";

    /**
     * Created when the class loads, so getInstance normally returns this object; volatile makes a
     * reassignment inside the locked check visible to other threads.
     */
    private static volatile LoginSyncCache instance = new LoginSyncCache();

    /**
     * Memory layer keyed by buildUserKey results, so entries for several users can sit side by
     * side; only non-null values are ever put here.
     */
    private HashMap<String, Object> cache = new HashMap<>();

    private LoginSyncCache() {
    }

    public static LoginSyncCache getInstance() {
        if (instance == null) {
            synchronized (LoginSyncCache.class) {
                if (instance == null) {
                    instance = new LoginSyncCache();
                }
            }
        }
        return instance;
    }

    /**
     * On failure nothing is stored and the previous values stay. On success every value is saved
     * before the callback runs, so the callback can already read them through the getters.
     */
    public void sync(final LifecycleOwner owner, final SyncCallback callback) {
        ApiService.service.getSyncInfo(1,1,1,1,1).
                request(owner, new HttpCallBack<RE_SyncInfo>() {
                    @Override
                    public void onReqSuccess(RE_SyncInfo result) {
                        saveSyncInfo(result);
                    }

                    private void saveSyncInfo(RE_SyncInfo result) {
                        saveValue(LIMIT_MODULES_KEY, result.limitCode);
                        // Stored as a Boolean so that getVerifiedMobile's Boolean.class lookup
                        // matches.
                        saveValue(VERIFIED_MOBILE_KEY, CollectionUtils2.toBoolean(result.verified));
                        // The int is boxed to Integer, the type that getSpaceSize asks for.
                        saveValue(SPACE_SIZE_KEY, result.spaceSize);
                        // The qualified call reaches the outer saveSyncInfo; an unqualified call
                        // would resolve to this inner method of the same name and recurse without
                        // end.
                        LoginSyncCache.this.saveSyncInfo(result);

                        if (callback != null) {
                            callback.onSyncSuccess(result);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMessage, String errorCode) {
                        if (callback != null) {
                            callback.onSyncFailed(errorMessage, errorCode);
                        }
                    }
                });
    }

    public void clearSocialLimitInfo() {
        String userKey = buildUserKey(SOCIAL_LIMIT_INFO_KEY);
        cache.remove(userKey);
        CacheUtils.remove(StorageLocation.Private, userKey);
    }


    /**
     * Falls back to 200 when neither memory nor disk holds a value for the current user.
     */
    public int getSpaceSize() {
        Integer spaceSize = getCached(SPACE_SIZE_KEY, Integer.class);
        return spaceSize == null ? 200 : spaceSize;
    }

    @Nullable
    public List<String> getLimitModules() {
        //noinspection unchecked
        return getCached(LIMIT_MODULES_KEY, ArrayList.class);
    }

    @Nullable
    public Boolean getVerifiedMobile() {
        return getCached(VERIFIED_MOBILE_KEY, Boolean.class);
    }


    @Nullable
    private <T> T getCached(@NonNull String key, Class<T> tClass) {
        key = buildUserKey(key);
        Object cached = cache.get(key);
        // A memory miss goes to disk. A disk miss is not remembered, so each later call reads disk
        // again until a value is saved.
        if (cached == null) {
            cached = CacheUtils.get(StorageLocation.Private, key, tClass);
            if (cached != null) {
                cache.put(key, cached);
            }
        }
        //noinspection unchecked
        return (T) cached;
    }

    public void saveValue(@NonNull String key, Serializable value) {
        key = buildUserKey(key);
        cache.put(key, value);
        // The map is written first, so a read right after this call sees the value even before the
        // disk write finishes.
        CacheUtils.saveSerializableAsync(StorageLocation.Private, key, value);
    }


    /**
     * Clears the memory map for every user but removes disk entries only for the given user id;
     * the four keys here cover every value this class stores.
     */
    void clearAll(String userId) {
        cache.clear();
        CacheUtils.remove(StorageLocation.Private, buildKey(LIMIT_MODULES_KEY, userId));
        CacheUtils.remove(StorageLocation.Private, buildKey(VERIFIED_MOBILE_KEY, userId));
        CacheUtils.remove(StorageLocation.Private, buildKey(SOCIAL_LIMIT_INFO_KEY, userId));
        CacheUtils.remove(StorageLocation.Private, buildKey(SPACE_SIZE_KEY, userId));
    }

    private void saveSyncInfo(RE_SyncInfo result) {
        // When the server sends no window, the saved one is dropped, so isOutOfOpenTime returns
        // false until a later sync saves a window.
        if (result.openTime == null) {
            clearSocialLimitInfo();
        } else {
            saveSocialLimitInfo(result);
        }
    }

    private void saveSocialLimitInfo(RE_SyncInfo info) {
        long uptime = SystemClock.elapsedRealtime();
        // Example: serverTime 1,000,000 and uptime 400,000 give an offset of 600,000; at a later
        // uptime of 450,000 the rebuilt server time is 1,050,000.
        long deltaTime = info.serverTime - uptime;

        // The format is offset_from_to_uptime, and only today's window is kept. A negative offset
        // still splits into four parts, because '-' is not the separator. The uptime tells an entry
        // saved before a reboot, as uptime then starts again from zero.
        String value = deltaTime + SEPARATOR + info.openTime.todayFrom + SEPARATOR + info.openTime.todayTo
                + SEPARATOR + uptime;

        saveValue(SOCIAL_LIMIT_INFO_KEY, value);
    }

    /**
     * True only when a four-part entry exists and the rebuilt server time lies outside from..to,
     * with both ends inclusive. A missing or malformed entry, or one saved at an uptime ahead of the
     * current one (before a reboot, so its offset no longer holds), counts as inside until the next
     * sync saves a new one.
     */
    public boolean isOutOfOpenTime() {
        boolean isOut = false;
        String value = getCached(SOCIAL_LIMIT_INFO_KEY, String.class);
        if (!TextUtils.isEmpty(value)) {
            String[] split = value.split(SEPARATOR);
            long uptime = SystemClock.elapsedRealtime();
            if (split.length == 4 && NumberUtils.parseLong(split[3]) <= uptime) {
                long now = NumberUtils.parseLong(split[0]) + uptime;
                long open = NumberUtils.parseLong(split[1]);
                long close = NumberUtils.parseLong(split[2]);

                // Example: with from 1,000,000, to 2,000,000 and a rebuilt time of 1,050,000,
                // neither test holds and the result is false; at 2,000,001 the result is true.
                isOut = now < open || now > close;
            }
        }

        return isOut;
    }

    private String buildUserKey(String key) {
        // The id is read on every call, so after the account changes, lookups go to the new user's
        // keys; a null id becomes the text null in the key, as String.format prints it.
        String userId = AccountManager.getInstance().getUserId();
        return buildKey(key, userId);
    }

    private String buildKey(String key, String userId) {
        return String.format("%s_%s", key, userId);
    }

    /**
     * sync accepts null in place of this callback. Success receives the full response after it has
     * been stored.
     */
    public interface SyncCallback {
        void onSyncSuccess(RE_SyncInfo result);

        void onSyncFailed(String errorMessage, String errorCode);
    }
}
