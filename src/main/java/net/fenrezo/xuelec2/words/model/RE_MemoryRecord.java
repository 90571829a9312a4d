/*
 * Result holding a book's memory record: the counts of new and reviewed words, the book name and a
 * word list. Each word carries its text, phonetic symbol and translations. It also has its review
 * time both as text and as a number, its ranks and degree, and its right, wrong and total attempt
 * counts.
 */
package net.fenrezo.xuelec2.words.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_MemoryRecord extends RE_Result {

    public WrapperBean wrapper;

    public static class WrapperBean {

        public int totalNewWord;
        public String bookName;
        public int totalReviewWord;
        public List<WordListBean> wordList;

        public static class WordListBean {

            public String content;
            public String standardPhoneticSymbol;
            public int degree;
            public int totalTimes;
            public String wordId;
            public String reviewTimeStr;
            public long reviewTime;
            public int reviewRank;
            public int rigthTimes;
            public int rank;
            public int wrongTimes;
            public List<WordTranslationDTO> translationList;

        }
    }
}
