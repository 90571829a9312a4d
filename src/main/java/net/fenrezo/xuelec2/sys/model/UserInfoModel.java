/*
 * Keeps one shared copy of the current user's profile, loaded first from a cache keyed by user id
 * and then refreshed from the server. getInstance hands out a single instance held only through a
 * weak reference, so a new one is built after the old one is collected or destroy is called.
 * fetchUserInfo registers listeners, replays any profile already held, and keeps at most one
 * request pending; the reply or the failure goes to every registered listener. setGoal and
 * saveSign patch the held profile once the server accepts the change.
 */
package net.fenrezo.xuelec2.sys.model;

import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.core.cache2.CacheStore;
import net.fenrezo.android.core.cache2.CacheUtils;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.xuelec2.common.ApiService;

public class UserInfoModel implements HttpCallBack<RE_UserInfo> {

    private RE_UserInfo mUserInfo;
    /**
     * Weak, so the model lives only while some caller holds it; once it is collected, getInstance
     * builds a fresh one that reloads the cache.
     */
    private static WeakReference<UserInfoModel> instance;
    /**
     * Non-null while a profile request is pending; fetchUserInfo checks it so repeated calls do
     * not start a second request.
     */
    private XLCall mXLCall;
    /**
     * Listeners keyed by CallBack.getKey(); registering a key equal to an existing one replaces
     * that listener.
     */
    private Map<Object, CallBack> mCallBacks = new WeakHashMap<>(2);

    /**
     * User id read once at construction and used both in the cache key and as the request
     * argument, so this instance stays tied to that user until it is destroyed.
     */
    private final String mCacheKey;

    /**
     * Returns the live instance if the weak reference still holds one; otherwise constructs a new
     * model and stores a fresh weak reference to it.
     */
    public static UserInfoModel getInstance() {
        UserInfoModel model;
        if (instance != null) {
            model = instance.get();
            if (model != null) {
                return model;
            }
        }

        model = new UserInfoModel();
        instance = new WeakReference<>(model);
        return model;
    }

    /**
     * Cancels any pending request, drops the held profile and listeners, and clears the reference
     * so the next getInstance starts over.
     */
    public static void destroy() {
        if (instance != null) {
            UserInfoModel model = instance.get();
            if (model != null) {
                model.destroyData();
                instance.clear();
            }
            instance = null;
        }
    }

    private UserInfoModel() {
        mCacheKey = AccountManager.getInstance().getUserId();
        // The cache load is asynchronous, and its result is used only if no server reply has set
        // mUserInfo first, so cached data never replaces a profile already held.
        CacheUtils.getObjectAsync(StorageLocation.Cache, "member/getInfo" + mCacheKey, new CacheStore.DataCallback<RE_UserInfo>() {
            @Override
            public void onGetData(@Nullable RE_UserInfo cacheData) {
                if (cacheData != null && mUserInfo == null) {
                    mUserInfo = cacheData;
                }
            }
        });
    }

    public void fetchUserInfo() {
        fetchUserInfo(null);
    }

    /**
     * Registers the callback if one is given, and calls it at once with isCache true if a profile
     * is already held, even one that came from the server. It then starts a request unless one is
     * pending; in that case the callback waits for that reply.
     */
    public void fetchUserInfo(CallBack callBack) {
        if (callBack != null) {
            mCallBacks.put(callBack.getKey(), callBack);
            if (mUserInfo != null) {
                callBack.onReqSuccess(mUserInfo, true);
            }
        }
        if (mXLCall != null) {
            return;
        }

        // Passes a null lifecycle and uses this model itself as the HTTP callback.
        mXLCall = ApiService.api
                .getUserInfo(mCacheKey)
                .execute(null, this);
    }

    @Override
    public void onReqSuccess(RE_UserInfo re_userInfo) {
        // Cleared before listeners run, so a listener that calls fetchUserInfo from its callback
        // can start a new request.
        mXLCall = null;

        mUserInfo = re_userInfo;
        if (!mCallBacks.isEmpty()) {
            // Iterates a copy so listeners can be added or removed during the loop. Listeners stay
            // registered after being notified.
            Collection<CallBack> values = new ArrayList<>(mCallBacks.values());
            for (CallBack callBack : values) {
                if (callBack == null) {
                    continue;
                }

                // isCache is false here because the data just came from the server.
                callBack.onReqSuccess(re_userInfo, false);
            }
        }
    }

    @Override
    public void onReqFailed(String errorMsg, String requestUrl) {
        // Leaves any held profile untouched and only resets the pending-call marker, so the next
        // fetch tries again.
        mXLCall = null;

        if (!mCallBacks.isEmpty()) {
            Collection<CallBack> values = new ArrayList<>(mCallBacks.values());
            for (CallBack callBack : values) {
                if (callBack == null) {
                    continue;
                }

                callBack.onReqFailed(errorMsg, requestUrl);
            }
        }
    }

    /**
     * Sends rank and goal to the server in that order. Only on success, and only if a profile is
     * held, it creates the local goal if missing and sets currentRank to rank and targetRank to
     * goal. It then passes the result to the caller's callback, if one is given.
     */
    public void setGoal(final String goal, final String rank, LifecycleOwner lifecycle, final HttpCallBack<RE_Result> callback) {
        ApiService.api
                .setGoal(rank, goal)
                .execute(lifecycle, new HttpCallBack<RE_Result>() {
                    @Override
                    public void onReqSuccess(RE_Result re_result) {
                        if (mUserInfo != null) {
                            if (mUserInfo.goal == null) {
                                mUserInfo.goal = new RE_UserInfo.GoalBean();
                            }

                            mUserInfo.goal.currentRank = rank;
                            mUserInfo.goal.targetRank = goal;
                        }

                        if (callback != null) {
                            callback.onReqSuccess(re_result);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg, String requestUrl) {
                        if (callback != null) {
                            callback.onReqFailed(errorMsg, requestUrl);
                        }
                    }
                });
    }

    /**
     * Works like setGoal: the local signature changes only after the server accepts it, and only
     * if a profile is held.
     */
    public void saveSign(final String signature, LifecycleOwner lifecycle, final HttpCallBack<RE_Result> reqCallBack) {
        ApiService.api
                .changeSignature(signature)
                .execute(lifecycle, new HttpCallBack<RE_Result>() {
                    @Override
                    public void onReqSuccess(RE_Result re_result) {
                        if (mUserInfo != null) {
                            mUserInfo.signature = signature;
                        }

                        if (reqCallBack != null) {
                            reqCallBack.onReqSuccess(re_result);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg, String requestUrl) {
                        if (reqCallBack != null) {
                            reqCallBack.onReqFailed(errorMsg, requestUrl);
                        }
                    }
                });
    }

    /**
     * Passes the request straight to the server; the held profile is not touched.
     */
    public void modifyPass(String newPass, LifecycleOwner lifecycle, HttpCallBack<RE_Result> reqCallBack) {
        ApiService.api
                .setPassword(newPass)
                .execute(lifecycle, reqCallBack);
    }

    /**
     * Cancels the pending request so no further reply is awaited, then drops the profile and every
     * listener.
     */
    private void destroyData() {
        if (mXLCall != null) {
            mXLCall.cancel();
            mXLCall = null;
        }

        mUserInfo = null;
        mCallBacks.clear();
    }

    public static abstract class CallBack {

        /**
         * By default the key is the callback object itself; a subclass can return a shared key so
         * that a new listener replaces an older one under that key.
         */
        protected Object getKey() {
            return this;
        }

        public abstract void onReqSuccess(RE_UserInfo re_userInfo, boolean isCache);

        public abstract void onReqFailed(String errorMsg, String requestUrl);
    }
}
