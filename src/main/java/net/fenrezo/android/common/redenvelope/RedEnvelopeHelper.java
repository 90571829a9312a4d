/*
 * Handles a pending bonus for one class in three steps. markRedEnvelopeShown flags the class in
 * AppDataStore under its id, openRedEnvelopeIfAvailable checks that flag, and
 * requestOpenRedEnvelope asks the server to open the bonus and routes to a page carrying the
 * returned bonus data as JSON. Separately, observeRedEnvelopeEvents listens on RxBus for tip
 * events and shows a Snackbar that leads to the wallet. The Observable it returns must later be
 * handed to disposeRedEnvelopeSubscription so the RxBus registration is removed.
 */
package net.fenrezo.android.common.redenvelope;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import net.fenrezo.android.common.ApiService;
import net.fenrezo.android.common.base.AppDataStore;
import net.fenrezo.android.common.bus.RxBus;
import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.common.router.RoutePaths;
import net.fenrezo.android.common.router.RouteUtils;
import net.fenrezo.android.common.tools.ActivityUtils;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.core.ui.JsonUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 领取红包帮助类
 */
public class RedEnvelopeHelper {

    /**
     * Name of the route parameter whose value is the JSON form of the bonus object returned by the
     * open request.
     */
    public static final String BONUS_DTO_KEY = "bonusDTO";

    /**
     * 教师账号下记录该班级有待领取的红包
     */
    public static void markRedEnvelopeShown(Context context, int clazzId) {
        // Only teacher accounts store the flag. The key is the class id as text, for example 42
        // becomes "42", and the value is Boolean.TRUE.
        if (AccountManager.getInstance().isCurrentTeacher()) {
            AppDataStore.getInstance().put(String.valueOf(clazzId), Boolean.TRUE);
        }
    }

    /**
     * 有待领取的红包时去领取
     */
    public static void openRedEnvelopeIfAvailable(Activity activity, int clazzId) {
        // Any non-null stored value counts as pending, so the stored Boolean itself is never read.
        boolean pending = AppDataStore.getInstance().get(String.valueOf(clazzId)) != null;
        if (pending) {
            // 当前班级未领取，尝试去打开红包
            RedEnvelopeHelper.requestOpenRedEnvelope(activity, clazzId);
        }
    }

    /**
     * 去领用红包
     */
    public static void requestOpenRedEnvelope(Activity activity, int clazzId) {
        // The request is tied to the activity's lifecycle owner. The pending flag is removed
        // straight after the request is issued, whatever its outcome, so each flag leads to at
        // most one request.
        ApiService.service
                .openRedEnvelope(clazzId + "")
                .execute(ActivityUtils.getLifecycleOwner(activity), new HttpCallBack<RE_OpenRedEnvelope>() {
                    @Override
                    public void onReqSuccess(RE_OpenRedEnvelope result) {
                        handleOpenRedEnvelope(result);
                    }

                    @Override
                    public void onReqFailed(String errorMessage, String errorCode) {

                    }

                    public void handleOpenRedEnvelope(RE_OpenRedEnvelope result) {
                        // Nothing is routed when the response, its bonus object or the bonus id is
                        // missing or empty, and a failed request does nothing at all.
                        if (result == null || result.bonusDTO == null || TextUtils.isEmpty(result.bonusDTO.redEnvelopeId)) {
                            return;
                        }
                        // Capacity 1 because the map only ever carries the single bonus entry.
                        Map<String, String> param = new HashMap<>(1);
                        param.put(BONUS_DTO_KEY, JsonUtils.toJson(result.bonusDTO));
                        RouteUtils.create(RoutePaths.getPathForCode(""), param)
                                .by(activity)
                                .go();
                    }
                });
        // clear data store
        AppDataStore.getInstance().remove(String.valueOf(clazzId));
    }

    /**
     * 绑定红包事件
     */
    public static Observable<RedEnvelopeTipEvent> observeRedEnvelopeEvents(final Activity activity) {
        Observable<RedEnvelopeTipEvent> subscription = RxBus.getInstance().subscribe(RedEnvelopeTipEvent.class);
        // Events are moved to the main thread before the Snackbar touches views. The same
        // Observable is returned so the caller can later remove it from RxBus.
        subscription.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RedEnvelopeTipEvent>() {
                    @Override
                    public void call(RedEnvelopeTipEvent o) {
                        showRedEnvelopeTip(o);
                    }

                    public void showRedEnvelopeTip(RedEnvelopeTipEvent o) {
                        // The Snackbar is anchored to the activity's content view, found through
                        // the decor view.
                        Snackbar snackbar = Snackbar.make(
                                activity.getWindow().getDecorView().findViewById(android.R.id.content),
                                "请到“我的”—“钱包”中点击鸿运及时领取",
                                Snackbar.LENGTH_LONG);
                        // A tap anywhere on the Snackbar opens the wallet route.
                        snackbar.getView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RouteUtils.
                                        create("user/myWallet")
                                        .by(activity)
                                        .go();
                            }
                        });
                        snackbar.show();
                    }
                });
        return subscription;
    }

    /**
     * 释放订阅
     */
    public static void disposeRedEnvelopeSubscription(Observable<RedEnvelopeTipEvent> subscription) {
        // A null argument is ignored, so the method can be called even when no subscription was
        // ever set up.
        if (subscription != null) {
            RxBus.getInstance().removeSubscription(RedEnvelopeTipEvent.class, subscription);
        }
    }

}
