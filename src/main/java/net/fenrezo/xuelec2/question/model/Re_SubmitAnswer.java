/*
 * Server result for an answer submission. It holds one serializable detail object with the
 * challenge id, score text and value, right and wrong counts, time used, goldenCoin and
 * per-question M_AnswerServerCheck entries.
 */
package net.fenrezo.xuelec2.question.model;

import java.io.Serializable;
import java.util.List;

import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.ui.question.answer.M_AnswerServerCheck;

public class Re_SubmitAnswer extends RE_Result {

    public C2ServerCheckDetailDTO wrapper;

    public static class C2ServerCheckDetailDTO implements Serializable {

        public String challengeId;

        public String scoreContext;

        public String scoreAbstract;

        public String diacrisisId;

        public int useTime;

        public int rightNum;

        public int wrongNum;

        public int score;

        public int goldenCoin;


        public List<M_AnswerServerCheck> correctingQuestions;
    }
}
