/*
 * Response for a practice question list, whose wrapper holds the questions and their knowledge
 * tags. Each question carries its answers and a solution. transToAnswersEntity copies a list of
 * this file's answer beans into the M_Question.AnswersEntity type, turning the boolean flags into
 * string and int codes.
 */
package net.fenrezo.xuelec2.sys.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.ui.question.M_Question;

/**
 * 练习题列表
 */

public class RE_PracticeKnowledgePoint extends RE_Result {

    public WrapperBean wrapper;


    public static class WrapperBean {

        public List<QuestionListBean> questionList;
        public List<QTagListBean> tags;

    }

    public static class QuestionListBean {

        public String type;
        public String rw;
        public String content;
        public String parentId;
        public String queId;
        public String wrappedQID;
        public String sort;
        public SolutionBean solution;
        public List<AnswersEntity> answers;

        /**
         * Builds a new list with one entity per given answer, in the same order. It reads the
         * argument, not the answers field, so the caller passes the list to convert. A null list
         * throws; an empty list gives an empty result.
         */
        public List<M_Question.AnswersEntity> transToAnswersEntity(List<AnswersEntity> answers) {
            List<M_Question.AnswersEntity> list = new ArrayList<>();
            for (int i = 0; i < answers.size(); i++) {
                M_Question.AnswersEntity answersEntity = new M_Question.AnswersEntity();
                answersEntity.setAnswerId(answers.get(i).answerId);
                answersEntity.setAnswerContent(answers.get(i).answerContent);
                // Booleans become string flags: true gives "1" and false gives "0". isstuans on
                // the next line is converted the same way.
                answersEntity.setIsCorrect(answers.get(i).iscorrect ? "1" : "0");
                answersEntity.setIsStuans(answers.get(i).isstuans ? "1" : "0");
                answersEntity.setsContent(answers.get(i).scontent);
                answersEntity.setSort(answers.get(i).sortid);
                // Also taken from iscorrect, but stored as the int 1 or 0 rather than a string.
                answersEntity.setUserAnswerResult(answers.get(i).iscorrect ? 1 : 0);
                list.add(answersEntity);
            }
            return list;

        }

    }


    public static class SolutionBean {

        public String solutionId;
        public String content;
        public String videoUrl;
    }

    /**
     * Implements Serializable; the other beans in this file do not.
     */
    public static class AnswersEntity implements Serializable {

        public String scontent;
        public String answerId;
        public String answerContent;
        public boolean iscorrect;
        public boolean isstuans;
        public String sortid;
    }

    public static class QTagListBean {

        public String PathName;
        public String tSort;
        public String tName;
        public String referenceCount;
        public String tId;
        public String tDescription;
        public String tPath;
        public String tUrl;
    }
}
