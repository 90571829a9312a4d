/*
 * Lets the user pay for the order identified by the pay code given to launch, by Alipay or WeChat
 * Pay. Clicking the pay view fetches order data from ApiService for the selected method and hands
 * it to BasePayActivity's payAlipay or payWeChat. Alipay outcomes return through onPaySuccess and
 * onPayFailure, WeChat outcomes through an RxBus event handled in subscribePayResult. A
 * client-side success is then checked against the server: onPaySucceeded polls isOrderPaid on a
 * delay until the status is "1" or the retries run out. A confirmed payment opens
 * C2PaySuccessActivity, whose result closes this screen.
 */
package net.fenrezo.xuelec2.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.fenrezo.android.common.bus.RxBus;
import net.fenrezo.android.common.tools.ClickUtils;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.extension.pay.BasePayActivity;
import net.fenrezo.android.extension.pay.alipay.PayResult;
import net.fenrezo.android.extension.pay.model.RE_PayResult;
import net.fenrezo.android.extension.pay.wechat.WxPayResult;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.pay.model.RE_AlipayInfo;
import net.fenrezo.xuelec2.pay.model.RE_WXPayInfo;
import net.fenrezo.xuelec2.pay.model.WXPayModel;
import net.fenrezo.xuelec2.pay.view.PayItemView;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;

public class C2PayActivity extends BasePayActivity {

    /**
     * Used both to launch this screen and to launch C2PaySuccessActivity from it; onActivityResult
     * finishes this activity when that request returns RESULT_OK.
     */
    public final static int PAY_REQUEST_CODE = 2;
    private static final String ALIPAY_TYPE = "PAY_TYPE_ALIPAY";
    private static final String WXPAY_TYPE = "PAY_TYPE_WXPAY";
    public static final int CONFIRM_DELAY_MS = 3000;

    /**
     * Retries after the first confirmation poll; with 3, at most four isOrderPaid requests are
     * made, each 3000 ms after the previous outcome.
     */
    public static final int MAX_CONFIRM_RETRIES = 3;

    /**
     * 当前选中支付方式
     */
    private String mSelectedPayType = ALIPAY_TYPE;

    private TextView mPriceText;
    private TextView mPayButton;

    private PayItemView mAlipayItem;
    private PayItemView mWXPayItem;

    private String payCode;
    private String payPrice;

    private static final String PAY_CODE_EXTRA = "KEY_PAY_CODE";
    private static final String PAY_PRICE_EXTRA = "KEY_PAY_PRICE";

    private Observable<WxPayResult> payResultSubscription;

    /**
     * Counts down from MAX_CONFIRM_RETRIES in pollPayResult and is reset each time a payment
     * succeeds on the client.
     */
    private int confirmRetriesLeft;

    public static void launch(Activity activity, String payCode, String payPrice) {
        Intent intent = new Intent(activity, C2PayActivity.class);
        intent.putExtra(PAY_CODE_EXTRA, payCode);
        intent.putExtra(PAY_PRICE_EXTRA, payPrice);
        activity.startActivityForResult(intent, PAY_REQUEST_CODE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_);
        StatusBarUtil.setTranslucent(this);
    }

    @Override
    protected void initView() {
        // payCode identifies the order in every ApiService request below; payPrice is only shown
        // in the price text.
        payCode = getIntent().getStringExtra(PAY_CODE_EXTRA);
        payPrice = getIntent().getStringExtra(PAY_PRICE_EXTRA);
    }

    @Override
    protected void initData() {
        mPriceText = findView(R.id.a3r);
        mPayButton = findClickableView(R.id.a3q);

        mAlipayItem = findClickableView(R.id.vh);
        mWXPayItem = findClickableView(R.id.w4);
        ViewUtils.setBackgroundsCompat(R.drawable.fw, mAlipayItem, mWXPayItem);

        mPriceText.setText(String.format("需要支付¥%s", payPrice));

        // Alipay is preselected to match the initial value of mSelectedPayType.
        mAlipayItem.check();
        mWXPayItem.uncheck();

        // The subscription made here is removed in onDestroy.
        subscribePayResult();
    }

    private void requestAlipayPayment() {
        showLoading();
        ApiService.api.getAliPayInfo(payCode).request(this, new HttpCallBack<RE_AlipayInfo>() {
            @Override
            public void onReqSuccess(RE_AlipayInfo alipayInfo) {
                dismissLoading();
                // An empty order string is handled like a request failure and shows the same retry
                // message.
                if (TextUtils.isEmpty(alipayInfo.orderInfo)) {
                    onReqFailed("", "");
                } else {
                    // strip escape backslashes from the order info
                    payAlipay(alipayInfo.orderInfo.replace("\\", ""));
                }
            }

            @Override
            public void onReqFailed(String errCode, String errorMessage) {
                dismissLoading();
                ToastUtils.createSnackbarOrDefault(errCode, "获取支付信息失败！请重试！");
            }
        });
    }

    private void requestWxPayment() {
        showLoading();
        ApiService.api.getWxPayInfo(payCode).request(this, new HttpCallBack<RE_WXPayInfo>() {

            @Override
            public void onReqSuccess(RE_WXPayInfo reWXPayInfo) {
                dismissLoading();
                if (reWXPayInfo.orderInfoJson == null) {
                    onReqFailed("", "");
                } else {
                    WXPayModel wxPayModel = reWXPayInfo.orderInfoJson;
                    payWeChat(
                            wxPayModel.appid,
                            wxPayModel.partnerid,
                            wxPayModel.prepayid,
                            wxPayModel.noncestr,
                            wxPayModel.timestamp,
                            wxPayModel.packageValue,
                            wxPayModel.sign,
                            "");
                }
            }

            @Override
            public void onReqFailed(String errCode, String errorMessage) {
                dismissLoading();
                ToastUtils.createSnackbarOrDefault(errCode, "获取支付信息失败！请重试！");
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The pay click is ignored when ClickUtils.allowClick refuses it; otherwise the request
        // follows whichever method was last selected.
        if (id == R.id.z8) {
            finish();
        } else if (id == R.id.a3q) {
            if (ClickUtils.allowClick(v)) {
                if (CollectionUtils2.isEqual(mSelectedPayType, ALIPAY_TYPE)) {
                    requestAlipayPayment();
                } else {
                    requestWxPayment();
                }
            }
        } else if (id == R.id.vh) {
            // Selecting a method only updates the field and the check marks; no request is made
            // until the pay view is clicked.
            mSelectedPayType = ALIPAY_TYPE;
            mAlipayItem.check();
            mWXPayItem.uncheck();
        } else if (id == R.id.w4) {
            mSelectedPayType = WXPAY_TYPE;
            mWXPayItem.check();
            mAlipayItem.uncheck();
        }
    }

    @Override
    protected void onPaySuccess(PayResult payResult) {
        onPaySucceeded();
    }

    @Override
    protected void onPayFailure(PayResult payResult) {
        if (!isAlipayInstalled()) {
            // The text is the payment message, or "支付失败" when it is empty, followed by a hint to
            // check that Alipay is installed.
            ToastUtils.createSnackbar((TextUtils.isEmpty(payResult.getMessage()) ? "支付失败" : payResult.getMessage()) + ",请检查支付宝是否安装");
        } else {
            showPayFailure(payResult.getMessage());
        }
    }

    private void onPaySucceeded() {
        // -1 is Activity.RESULT_OK, set before confirmation, so the caller sees success even if
        // polling later times out.
        setResult(-1);
        showLoading("支付结果确认中", false, true);
        confirmRetriesLeft = MAX_CONFIRM_RETRIES;
        pollPayResult();
    }

    private void onConfirmTimeout() {
        //轮询达到最大次数仍无结果
        dismissLoading();
        ToastUtils.createSnackbar("支付结果确认超时，请稍后在订购记录中查询支付结果。");
    }

    private void onPayConfirmed(String productionName) {
        dismissLoading();
        openSuccessPage();
    }

    /**
     * Each call posts one request, delayed by CONFIRM_DELAY_MS, on a new Handler. Trace with 3
     * retries: failures with 3, 2 and 1 retries left decrement the count and post again, and a
     * failure with 0 left calls onConfirmTimeout. The loop therefore ends after four requests and
     * at least 12 seconds of delays.
     */
    private void pollPayResult() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ApiService.api.isOrderPaid(payCode).request(C2PayActivity.this, new HttpCallBack<RE_PayResult>() {
                    @Override
                    public void onReqSuccess(RE_PayResult payResult) {
                        // Any status other than "1" counts as a failed poll and takes the same
                        // retry path.
                        if ("1".equals(payResult.payStatus)) {
                            onPayConfirmed(payResult.productionName);
                        } else {
                            onReqFailed("", "");
                        }
                    }

                    @Override
                    public void onReqFailed(String errCode, String errorMessage) {
                        if (confirmRetriesLeft == 0) {
                            onConfirmTimeout();
                        } else {
                            --confirmRetriesLeft;
                            pollPayResult();
                        }
                    }
                });
            }
        }, CONFIRM_DELAY_MS);
    }

    private void showPayFailure(String errorMsg) {
        dismissLoading();
        ToastUtils.createSnackbarOrDefault(errorMsg, "支付失败，请稍后再试！");
    }

    private void subscribePayResult() {
        payResultSubscription = RxBus.getInstance().subscribe(WxPayResult.class);
        payResultSubscription
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        WxPayResult payResult = (WxPayResult) o;

                        // WeChat result codes: -2 cancelled by user, 0 success
                        switch (payResult.baseResp.errCode) {
                            case -2:
                                onPreparing();
                                break;
                            // Both -1 and any unlisted code show the failure message taken from
                            // errStr.
                            case -1:
                                showPayFailure(payResult.baseResp.errStr);
                                break;
                            case 0:
                                onPaySucceeded();
                                break;
                            default:
                                showPayFailure(payResult.baseResp.errStr);
                                break;
                        }
                    }
                });
    }

    private void unsubscribePayResult() {
        // Null until subscribePayResult has run.
        if (payResultSubscription != null) {
            RxBus.getInstance().removeSubscription(WxPayResult.class, payResultSubscription);
        }
    }

    private void openSuccessPage() {
        C2PaySuccessActivity.launch(this);
    }

    @Override
    protected void onPreparing() {
        ToastUtils.createSnackbar("您已经取消支付。");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unsubscribePayResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reached when C2PaySuccessActivity finishes, since its finish() sets RESULT_OK under the
        // shared request code; this screen then closes too.
        if (requestCode == PAY_REQUEST_CODE && resultCode == RESULT_OK){
            finish();
        }
    }
}
