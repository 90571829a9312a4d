/*
 * Response listing practice books. Each entry has cover, subject, goods and purchase data, done
 * and lesson counts, the latest practice score and time, and a list of scores with their challenge
 * counts.
 */
package net.fenrezo.xuelec2.sys.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_PracticeListInfo extends RE_Result {

    public List<WrapperBean> wrapper;

    public static class WrapperBean {

        public long lastTime;
        public String bookName;
        public int coverType;
        public String doneCount;
        public String lessionCount;
        public String cover;
        public String bookId;
        public String subjectId;
        public String subjectName;
        public int LastPrcScore;
        public String LastPrcLessionTime;
        public int buyStatus;
        public boolean hasDiagnosed;
        public String appType;
        public String goodsId;
        public String goodsName;
        public List<ScoresBean> scores;


        /**
         * A static nested class, so it can be created without a WrapperBean instance.
         */
        public static class ScoresBean {

            public String scoreAbstract;
            public int score;
            public long challengeTimes;
        }
    }
}
