/*
 * Response type that extends the shared result base with a single wrapper holding one mission's
 * name, id, state, totals and comment, plus the PracticeDTO list of its exercises.
 */
package net.fenrezo.xuelec2.question.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_PracticeList extends RE_Result {

    public WrapperBean wrapper;

    public static class WrapperBean {
        public String missionName; //作业名称
        public int missionId; //作业Id
        public List<PracticeDTO> exercises; //作业列表
        public String period; //课程时段
        public int missionState; //作业完成状态
        public long totalDuration; //总时长
        public int accuracy; //总正确率
        public int totalTimes;
        public String comment; //作业评语
    }
}
