/*
 * Result of a letter submission, holding a maximum score and a pass value as ints.
 */
package net.fenrezo.xuelec2.words.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_LetterSubmit extends RE_Result {

    public WrapperBean wrapper;

    public static class WrapperBean {

        public int maxScore;
        public int pass;
    }
}
