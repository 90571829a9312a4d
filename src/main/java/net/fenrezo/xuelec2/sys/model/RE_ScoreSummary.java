/*
 * Response carrying a list of score summaries, each with a score label, a score, an average
 * duration, a challenge count and an accuracy. Unlike the other responses here, its fields are
 * private and reached only through getters and setters. These read and write the fields directly,
 * with no checks.
 */
package net.fenrezo.xuelec2.sys.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_ScoreSummary extends RE_Result {

    /**
     * Private, so callers go through getWrapper and setWrapper; the list is stored and returned as
     * is, not copied.
     */
    private List<WrapperDTO> wrapper;

    public List<WrapperDTO> getWrapper() {
        return wrapper;
    }

    public void setWrapper(List<WrapperDTO> wrapper) {
        this.wrapper = wrapper;
    }

    /**
     * One summary entry; each accessor below only reads or writes its matching field.
     */
    public static class WrapperDTO {

        private String scoreAbstract;
        private int score;
        private long averageDuration;
        /**
         * An int here, while RE_PracticeListInfo stores challengeTimes as a long.
         */
        private int challengeTimes;
        private int accuracy;

        public String getScoreAbstract() {
            return scoreAbstract;
        }

        public void setScoreAbstract(String scoreAbstract) {
            this.scoreAbstract = scoreAbstract;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public long getAverageDuration() {
            return averageDuration;
        }

        public void setAverageDuration(long averageDuration) {
            this.averageDuration = averageDuration;
        }

        public int getChallengeTimes() {
            return challengeTimes;
        }

        public void setChallengeTimes(int challengeTimes) {
            this.challengeTimes = challengeTimes;
        }

        public int getAccuracy() {
            return accuracy;
        }

        public void setAccuracy(int accuracy) {
            this.accuracy = accuracy;
        }
    }
}
