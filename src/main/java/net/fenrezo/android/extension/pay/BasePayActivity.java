/*
 * Base screen with two payment paths. payAlipay runs the blocking Alipay PayTask on a new thread
 * and posts the parsed result back to the main thread, where a status equal to ALIPAY_PAID goes to
 * onPaySuccess and anything else to onPayFailure. payWeChat builds a PayReq and sends it through
 * the WeChat SDK. Only when WeChat is missing or the send fails does this class itself dispatch a
 * failure WxPayResult on RxBus, keyed by that class's name.
 */
package net.fenrezo.android.extension.pay;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.bus.RxBus;
import net.fenrezo.android.extension.pay.alipay.PayResult;
import net.fenrezo.android.extension.pay.wechat.WxPayResult;

import java.util.Map;

/**
 * A screen that pays with Alipay (result in onPaySuccess/onPayFailure) or WeChat Pay (result as a
 * WxPayResult on RxBus).
 */
public abstract class BasePayActivity extends XLBaseActivity {

    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    private static final String ALIPAY_PAID = "9000";

    protected abstract void onPaySuccess(PayResult payResult);

    protected abstract void onPayFailure(PayResult payResult);

    /** The user cancelled the payment. */
    protected void onPreparing() {
    }

    /** Pays the signed order string with Alipay off the main thread. */
    protected void payAlipay(final String orderInfo) {
        // Bound to the main looper so the result callbacks run on the UI thread while the payment
        // runs on a worker thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, which is why it runs on this worker
                // thread rather than the main one.
                Map<String, String> raw = new PayTask(BasePayActivity.this).payV2(orderInfo, true);
                final PayResult payResult = new PayResult(raw);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null status, e.g. from a null raw map, does not equal the constant and
                        // counts as a failure.
                        if (ALIPAY_PAID.equals(payResult.getResultStatus())) {
                            onPaySuccess(payResult);
                        } else {
                            onPayFailure(payResult);
                        }
                    }
                });
            }
        }).start();
    }

    /** Sends a WeChat pay request; when it can't be sent the result is a failure. */
    protected void payWeChat(String appId, String partnerId, String prepayId, String nonceStr,
                             String timeStamp, String packageValue, String sign, String extData) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = packageValue;
        req.sign = sign;
        req.extData = extData;
        // isWXAppInstalled is checked first, so sendReq is skipped when WeChat is absent. In
        // either case a result with errCode -1 and a fixed message is dispatched.
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            BaseResp resp = new BaseResp();
            resp.errCode = -1;
            resp.errStr = "微信支付不可用";
            RxBus.getInstance().dispatch(WxPayResult.class.getName(), new WxPayResult(resp));
        }
    }

    protected boolean isAlipayInstalled() {
        try {
            // Only whether the lookup succeeds matters; a missing package throws
            // NameNotFoundException, which is read as not installed.
            getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
