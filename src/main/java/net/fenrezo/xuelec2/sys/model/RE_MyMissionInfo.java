/*
 * Response listing the user's missions, each tying a book, unit, goal and subject together by id
 * and name, with its state and creation time.
 */
package net.fenrezo.xuelec2.sys.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_MyMissionInfo extends RE_Result {
    public static final int STATE_UNFINISH = 0;//未完成
    public static final int STATE_FINISH = 1;//已完成

    public List<WrapperBean> wrapper;

    public static class WrapperBean {

        public String missionId;
        public String bookId;
        public String unitId;
        /**
         * Starts as an empty string rather than null until something overwrites it.
         */
        public String unitName = "";
        public String lblId;
        public String exerciseId;
        public String sequence;
        public String goalId;
        public String goalName;
        public String subjectId;
        public String subjectName;
        /**
         * Holds STATE_UNFINISH or STATE_FINISH from above.
         */
        public int state;
        public boolean hasDiagnosed;
        public long createTime;
        public String bookName;
        public String lblName;
    }
}
