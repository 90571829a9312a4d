/*
 * Result that starts a smart test: music URL, unit and book names (the book name defaults to
 * empty), test id, the auto-submit time in seconds and the list of test questions.
 */
package net.fenrezo.xuelec2.words.model;

import java.io.Serializable;
import java.util.ArrayList;

import net.fenrezo.android.core.http.RE_Result;

public class RE_SmartTestQues extends RE_Result {

    public WrapperDTO wrapper;

    public static class WrapperDTO implements Serializable {

        public String musicUrl;
        public String unitName;
        public String bookName = "";
        public String testId;
        public int autoSubmitSeconds;
        public ArrayList<TestQuesDTO> allQueList;

    }
}
