/*
 * Result response type that adds one public order info string field.
 */
package net.fenrezo.xuelec2.pay.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_AlipayInfo extends RE_Result {

    public String orderInfo;
}
