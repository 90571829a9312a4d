/*
 * Server result wrapping the user's book list. BookSorter orders these books by purchaseState and
 * may prepend an entry with isEmptyItem set.
 */
package net.fenrezo.xuelec2.question.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_MyBooks extends RE_Result {

    public List<MyBookDTO> wrapper;

    public static class MyBookDTO {

        /**
         * purchaseState codes; BookSorter counts only STATE_NOT_PURCHASED as unpurchased.
         */
        public static final int STATE_NOT_PURCHASED = 0;
        public static final int STATE_PURCHASED = 1;
        public static final int STATE_FINISHED = 2;


        public String bookId;

        public String bookName;

        public String goodsId;

        public int purchaseState;

        public String cover;

        public String price;

        public boolean isEmptyItem;
    }
}
