/*
 * Result of a finished smart test: result text, unit, book, test id, duration, coins earned, right
 * and wrong question counts, correct rate, and every question including the user's answer.
 */
package net.fenrezo.xuelec2.words.model;

import java.io.Serializable;
import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_SmartTestResult extends RE_Result {

    public WrapperDTO wrapper;

    public static class WrapperDTO implements Serializable {

        public String resultContext;
        public String unitName;
        public String bookName;
        public String testId;
        public int duration;
        public int goldenCoinNum;
        public int rightQuenum;
        public int correctRate;
        public int wrongQuenum;
        public List<TestQuesDTO> allQueList;

    }
}
