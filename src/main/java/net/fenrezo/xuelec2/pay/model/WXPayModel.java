package net.fenrezo.xuelec2.pay.model;

/**
 * 微信支付下单参数（RE_WXPayInfo.orderInfoJson）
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
