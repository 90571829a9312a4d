/*
 * Result of review statistics: music URLs, per-kind counts for this book and for other books, and
 * flags for memory, dictation and write review. musicUrls starts as an empty list and every count
 * starts at zero.
 */
package net.fenrezo.xuelec2.words.model;

import java.util.ArrayList;

import net.fenrezo.android.core.http.RE_Result;

public class RE_ReviewStat extends RE_Result {

    public WrapperBean wrapper;

    public static class WrapperBean {

        public ArrayList<String> musicUrls = new ArrayList<>();

        public ReviewBookBean thisBook;
        public ReviewBookBean otherBooks;
        public boolean memoryReview;
        public boolean dictationReview;
        public boolean writeReview;

        public static class ReviewBookBean {
            public int dictationNum = 0;
            public int memoryNum = 0;
            public int totalNum = 0;
            public int writeNum = 0;
        }
    }
}
