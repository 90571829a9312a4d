/*
 * Plain data holder for one past practice record: mission id and name, timing, accuracy and state.
 */
package net.fenrezo.xuelec2.question.model;

public class PracticeRecordsDTO {

    public String missionId;
    public String missionName;
    public String createTime;
    public String period;
    public int duration;
    public int accuracy;
    public int missionState;
}
