/*
 * Holds a voucher query result as a RE_Result plus a wrapper with a validity flag and a list of
 * Voucher id and name pairs.
 */
package net.fenrezo.android.common.vip;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class Re_QueryVoucher extends RE_Result {

    public VoucherWrapper wrapper;

    public class VoucherWrapper {
        public List<Voucher> vouchers;
        public boolean valid;
    }

    public static class Voucher {
        public String voucherId;
        public String voucherName;
    }
}
