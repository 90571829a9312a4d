package net.fenrezo.android.extension.pay.wechat;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * A WeChat Pay result, sent through RxBus to the screen that started the payment.
 */
public class WxPayResult {

    public BaseResp baseResp;

    public WxPayResult(BaseResp baseResp) {
        this.baseResp = baseResp;
    }
}
