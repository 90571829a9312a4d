/*
 * Result of a sentence submission: the sentence with its audio and translation, updated counts,
 * the user's answer (empty by default), rw, maximum score and pass.
 */
package net.fenrezo.xuelec2.words.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_SentenceSubmit extends RE_Result {

    public WrapperDTO wrapper;

    public static class WrapperDTO {

        public String bookName;
        public String unitName;
        public String content;
        public String audioKey;
        public int totalNum;
        public int failedNum;
        public int passedNum;
        public String userAnswerContent = "";
        public int rw;
        public int maxScore;
        public String translation;
        public int pass;

    }
}
