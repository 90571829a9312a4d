/*
 * Server result carrying one OrderInfo with a pay code and the product's name, icon and goodsId.
 */
package net.fenrezo.xuelec2.question.model;

import net.fenrezo.android.core.http.RE_Result;

public class Re_OrderInfo extends RE_Result {
    public static class OrderInfo {
        public String payCode;
        public String productionName;
        public String productionIcon;
        public String goodsId;
    }

    public OrderInfo wrapper;
}
