/*
 * Response for practice lesson progress. It holds an overall rate and time totals, then lessons
 * grouped under parent units, each lesson with its last score, last time and unlock flag.
 * PracticeLessonEntity holds a UnitScoreDTOsBean together with its parent unit's id and name.
 */
package net.fenrezo.xuelec2.sys.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_PracticeLessonInfo extends RE_Result {

    public WrapperBean wrapper;

    public static class WrapperBean {

        public String rate;
        public long cTime;
        public String cTimes;
        public long avgCTime;
        public List<XUnitScoreDTOsBean> xUnitScoreDTOs;

    }

    /**
     * One parent unit and the unit score entries beneath it.
     */
    public static class XUnitScoreDTOsBean {

        public String punitId;
        public String punitName;
        public List<UnitScoreDTOsBean> unitScoreDTOs;


    }

    public static class UnitScoreDTOsBean {

        public String unitId;
        public String unitName;
        public String desc;
        public int lastScore;
        public long lastTime;
        public String lastTimeAge;
        public List<Integer> scoreNum;
        public boolean unlock;

    }
}
