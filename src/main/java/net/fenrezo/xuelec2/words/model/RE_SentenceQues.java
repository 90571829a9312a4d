/*
 * Result with one sentence question: progress, total, failed and passed counts, plus the sentence
 * with its id, unit, book, audio key, options, maximum score and translations. The wrapper is
 * serializable, and its string sentenceId is what SentenceSubmitDTO parses into a long.
 */
package net.fenrezo.xuelec2.words.model;

import java.io.Serializable;
import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_SentenceQues extends RE_Result {

    public WrapperDTO wrapper;

    public static class WrapperDTO implements Serializable {

        public int progressNum;
        public String sentenceId;
        public String bookName;
        public String content;
        public String unitName;
        public int totalNum;
        public int failedNum;
        public int passedNum;
        public String audioKey;
        public List<String> options;
        public int maxScore;
        public String translation;
        public List<WordTranslationDTO> translationList;
    }
}
