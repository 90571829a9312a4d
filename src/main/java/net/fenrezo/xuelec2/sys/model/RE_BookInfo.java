/*
 * Response whose wrapper is a list of books, each with only an id and a name.
 */
package net.fenrezo.xuelec2.sys.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_BookInfo extends RE_Result {

    public List<WrapperBean> wrapper;

    public static class WrapperBean {

        public String bookId;
        public String bookName;
    }
}
