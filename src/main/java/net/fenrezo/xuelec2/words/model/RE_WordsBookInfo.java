/*
 * Result listing books with cover, current tag, id and name; each book can be used as an
 * ISelectSubjectModel.
 */
package net.fenrezo.xuelec2.words.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

/**
 * 获取课本的信息
 */

public class RE_WordsBookInfo extends RE_Result {

    public List<WrapperBean> wrapper;

    public static class WrapperBean implements ISelectSubjectModel {

        public String currentTag;
        public String cover;
        public String bookId = "";
        public String bookName;

        /**
         * getStatus always returns 0 and getNum always returns null; bookId starts as an empty
         * string rather than null.
         */
        @Override
        public int getStatus() {
            return 0;
        }

        @Override
        public String getNum() {
            return null;
        }

        @Override
        public String getName() {
            return bookName;
        }
    }
}
