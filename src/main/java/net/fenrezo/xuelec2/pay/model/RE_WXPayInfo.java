/*
 * Result response type that adds one public field holding a WXPayModel order.
 */
package net.fenrezo.xuelec2.pay.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_WXPayInfo extends RE_Result {

    public WXPayModel orderInfoJson;
}
