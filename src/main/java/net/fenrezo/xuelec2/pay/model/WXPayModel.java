package net.fenrezo.xuelec2.pay.model;

/**
 * WeChat Pay order fields as the server returns them in RE_WXPayInfo.orderInfoJson.
 */
public class WXPayModel {

    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String packageValue;
    public String sign;
}
