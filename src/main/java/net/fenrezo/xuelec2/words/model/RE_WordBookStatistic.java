/*
 * Result with a book's statistics: total, mastered, other and new word counts, new-word ratio and
 * rate, progress text, tempo and book name.
 */
package net.fenrezo.xuelec2.words.model;

import net.fenrezo.android.core.http.RE_Result;

/**
 * 课本统计类
 */

public class RE_WordBookStatistic extends RE_Result {

    public WrapperDTO wrapper;

    /**
     * Declared as a non-static inner class, so each instance is tied to an enclosing
     * RE_WordBookStatistic.
     */
    public class WrapperDTO {

        public int totalWord;
        public int tempo;
        public int graspWord;
        public int otherWord;
        public int newWord;
        public String bookName;
        public int newWordRatio;
        public String progress;
        public String newWordRate;

    }

}
