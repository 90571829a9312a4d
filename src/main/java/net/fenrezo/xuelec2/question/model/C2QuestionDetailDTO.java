/*
 * Serializable server model of one question with its options, metadata and solution. AnswerUtils
 * and M_C2UserAnswer read its options to build UI states and user answers.
 */
package net.fenrezo.xuelec2.question.model;

import java.io.Serializable;
import java.util.List;

import net.fenrezo.android.common.XLConstant;
import net.fenrezo.android.ui.question.M_KnowledgePoint;

public class C2QuestionDetailDTO implements Serializable {
    public List<AnswerOption> answers;
    public String queId;

    public int type;

    public int rw;

    public int period;

    public Long queTime;

    public String bookId;

    public String wrappedQID;

    public int sort;

    public String parentId;

    public List<M_KnowledgePoint> qTags;

    public String content;

    public int rank;

    public QuestionSolutionDTO solution;

    public String getTypeString() {
        return XLConstant.getTypeName(type);
    }

    public boolean isSingleSelect() {
        // Only type codes 11 and 2 report single-select; every other code returns false.
        return type == 11 || type == 2;
    }

    /**
     * One option: isstuans flags the student's choice, and scontent both keys fill-in lookups and
     * seeds UserAnswerOption.userAnswer.
     */
    public static class AnswerOption implements Serializable {
        public String answerId;
        public String answerContent;
        public boolean iscorrect;
        public boolean isstuans;
        public String scontent;
        public int sortid;
    }
}
