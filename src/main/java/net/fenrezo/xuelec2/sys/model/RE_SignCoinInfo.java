/*
 * Response whose wrapper reports a single integer coin balance.
 */
package net.fenrezo.xuelec2.sys.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_SignCoinInfo extends RE_Result {

    public WrapperBean wrapper;

    public static class WrapperBean {

        public int balanceAmount;
    }
}
