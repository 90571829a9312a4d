/*
 * Server result for practice statistics: totals and averages plus a page of PracticeStatDTO
 * records with SplitPageDTO paging. Here rate and totalTimes arrive as strings.
 */
package net.fenrezo.xuelec2.question.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_PracticeStat extends RE_Result {


    public WrapperBean wrapper;

    public static class WrapperBean {

        public long totalTime;

        public String rate;


        public long avgTime;

        public ChallengeListBean challengeList;


        public String totalTimes;


        public static class ChallengeListBean {


            public SplitPageDTO page;

            public List<PracticeStatDTO> record;
        }
    }
}
