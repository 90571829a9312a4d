/*
 * Holds a pay-history page as a RE_Result with a list of PayRecord entries, where isPaid reads
 * each record's numeric status.
 */
package net.fenrezo.android.common.vip;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_GetPayHisByPage extends RE_Result {
    public List<PayRecord> pUserPayDTOList;

    public static class PayRecord {
        public String orderNo;
        public String remark;
        public String title;
        public String subject;
        public long createTime;
        public int status;

        private static final int STATUS_PAID = 2;

        /**
         * Only status 2 counts as paid, so any other value, including 0 from a field missing in
         * the reply, gives false.
         */
        public boolean isPaid() {
            return status == STATUS_PAID;
        }


    }

}
