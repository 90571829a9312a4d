/*
 * Response listing books with their subject name, purchase status and expiry time, one wrapper
 * entry per book.
 */
package net.fenrezo.xuelec2.sys.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_SubjectInfo extends RE_Result {

    public List<WrapperBean> wrapper;

    public static class WrapperBean {

        public String bookId;
        public String bookName;
        public String subjectName;
        public int purchaseStatus;
        public long expireTime;
    }
}
