/*
 * Result with one paragraph to practise: article id, text, unit and book names and audio key.
 * articleId is a String here while ParagraphSubmitDTO takes a long, so it must be converted before
 * submitting.
 */
package net.fenrezo.xuelec2.words.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_ParagraphQuestion extends RE_Result {

    public ParagraphQuestionWrapper wrapper;

    public static class ParagraphQuestionWrapper {

        public String articleId;
        public String content;
        public String unitName;
        public String bookName;
        public String audioKey;
    }
}
