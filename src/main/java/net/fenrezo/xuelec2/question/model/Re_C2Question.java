/*
 * Server result for a batch of questions. It carries score, right and wrong counts, time used,
 * totalLeftNum and the C2QuestionDetailDTO list.
 */
package net.fenrezo.xuelec2.question.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class Re_C2Question extends RE_Result {
    public QuestionDTO wrapper;

    public static class QuestionDTO {


        public int rate;


        public int rightNum;


        public int wrongNum;


        public String  below;


        public String  above;

        public long useTime;

        public String scoreAbstract;

        public int score;



        public int totalLeftNum;


        public List<C2QuestionDetailDTO> questionList;
    }
}
