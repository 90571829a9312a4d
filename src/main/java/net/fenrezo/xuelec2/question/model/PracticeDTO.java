/*
 * Plain data holder for one exercise in a practice list; isExpired is its only logic.
 */
package net.fenrezo.xuelec2.question.model;

import java.util.List;

public class PracticeDTO {

    public String exerciseId;
    public String subjectName;
    public String unitName;
    public String goalName;
    public int sequence;
    public List<CompletedGoalInfosBean> completedChallenges;
    public int exerciseStatus;

    /**
     * An exerciseStatus of 2 counts as expired, and every other value does not.
     */
    public boolean isExpired() {
        return exerciseStatus == 2;
    }

    public int state;
    public boolean showLocalHint;

    public static class CompletedGoalInfosBean {

        public int challengeTimes;
        public int score;
    }
}
