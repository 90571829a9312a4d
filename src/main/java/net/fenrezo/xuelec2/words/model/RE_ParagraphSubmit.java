/*
 * Result of a paragraph submission, holding a maximum score and a pass value as ints.
 */
package net.fenrezo.xuelec2.words.model;

import net.fenrezo.android.core.http.RE_Result;

/**
 * 提交范文请求返回
 */

public class RE_ParagraphSubmit extends RE_Result {

    public ParagraphSubmitWrapper wrapper;

    public static class ParagraphSubmitWrapper {

        public int maxScore;
        public int pass;
    }
}
