/*
 * Stand-in for the WeChat open SDK's PayReq (billing, no registry serves it): the order fields of
 * a pay request.
 */
package com.tencent.mm.opensdk.modelpay;

public class PayReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
