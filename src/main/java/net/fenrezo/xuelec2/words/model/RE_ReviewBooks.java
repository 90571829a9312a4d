/*
 * Result listing books available for review; each book can be used as an ISelectSubjectModel.
 */
package net.fenrezo.xuelec2.words.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

/**
 * 复习的课本
 */

public class RE_ReviewBooks extends RE_Result {

    public List<WrapperBean> wrapper;

    public static class WrapperBean implements ISelectSubjectModel {

        public int num = 0;
        public String bookId;
        public String bookName;

        @Override
        public int getStatus() {
            return 0;
        }

        @Override
        public String getNum() {
            // num starts at 0, so a book without a count shows "0". getStatus always returns 0.
            return String.valueOf(num);
        }

        @Override
        public String getName() {
            return bookName;
        }
    }
}
