package net.fenrezo.android.extension.pay.model;

import net.fenrezo.android.core.http.RE_Result;

/**
 * 订单支付状态：payStatus "1" 为已支付
 */
public class RE_PayResult extends RE_Result {

    public String payStatus;
    public String productionName;
}
