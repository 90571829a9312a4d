/*
 * Mutable record of one question's user answers, held as a list of answerId/userAnswer pairs plus
 * the question's identifying fields. The list must exist before addAnswerId is called, so callers
 * first create it through one of the initAnswer overloads, refreshFillText or copy; removeAnswerId
 * tolerates a null list. initAnswer(question) derives entries from the server options, while
 * refreshFillText rebuilds them from a key/value map.
 */
package net.fenrezo.xuelec2.question.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.ui.tools.LatexUtils;

public class M_C2UserAnswer implements Serializable {
    public String queId;
    public List<UserAnswerOption> answers;

    public int sort;

    public int type;

    public String wrappedQID;

    public long queTime;

    public String parentId;

    /**
     * Starts from an empty list, so earlier answers are discarded. Each kept option contributes
     * its answerId, with scontent as the answer text.
     */
    public void initAnswer(C2QuestionDetailDTO question) {
        initAnswer();
        if (!CollectionUtils2.isEmpty(question.answers)) {
            // 类型3时取全部选项，否则只取学生选中的选项
            boolean isTFQuestion = question.type == 3;
            for (C2QuestionDetailDTO.AnswerOption answerOption : question.answers) {
                if (isTFQuestion || answerOption.isstuans) {
                    UserAnswerOption option = new UserAnswerOption();
                    option.answerId = answerOption.answerId;
                    option.userAnswer = answerOption.scontent;
                    answers.add(option);
                }
            }
        }
    }

    public void initAnswer() {
        answers = new ArrayList<>(4);
    }

    /**
     * There is no duplicate check: adding the same answerId twice leaves two entries, and
     * removeAnswerId then removes only the first of them.
     */
    public void addAnswerId(String answerId, String answerContent) {
        UserAnswerOption userAnswerOption = new UserAnswerOption();
        userAnswerOption.answerId = answerId;
        userAnswerOption.userAnswer = answerContent;
        answers.add(userAnswerOption);
    }

    /**
     * Returns false for a null or empty list or when no entry matches. Otherwise it removes the
     * first matching entry and returns true.
     */
    public boolean removeAnswerId(String answerId) {
        if (CollectionUtils2.isEmpty(answers)) {
            return false;
        }

        UserAnswerOption curSelectOption = null;
        for (UserAnswerOption option : answers) {
            if (CollectionUtils2.isEqual(option.answerId, answerId)) {
                curSelectOption = option;
                break;
            }
        }
        if (curSelectOption != null) {
            answers.remove(curSelectOption);
            return true;
        }
        return false;
    }

    /**
     * Replaces every entry with one entry per map key. The order follows HashMap iteration rather
     * than insertion, and an empty map leaves an empty list.
     */
    public void refreshFillText(HashMap<String, String> answerMap) {
        if (answers == null) {
            answers = new ArrayList<>(4);
        } else {
            answers.clear();
        }

        String answerId;
        String content;

        for (Map.Entry<String, String> answer : answerMap.entrySet()) {
            answerId = answer.getKey();
            content = answer.getValue();

            UserAnswerOption answerOption = new UserAnswerOption();
            answerOption.answerId = answerId;
            answerOption.userAnswer = content;

            answers.add(answerOption);
        }
    }

    /**
     * The copy is shallow over the options: the new ArrayList holds the same UserAnswerOption
     * instances, so changing an option's userAnswer through the copy also changes the original. A
     * null or empty list becomes a fresh empty list.
     */
    public M_C2UserAnswer copy() {
        M_C2UserAnswer copy = new M_C2UserAnswer();
        if (!CollectionUtils2.isEmpty(this.answers)) {
            copy.answers = new ArrayList<>(this.answers);
        } else {
            copy.answers = new ArrayList<>();
        }

        copy.queId = queId;
        copy.parentId = parentId;
        copy.sort = sort;
        copy.type = type;
        copy.queTime = queTime;
        copy.wrappedQID = wrappedQID;

        return copy;
    }

    /**
     * Rewrites each userAnswer in place through LatexUtils.formatLatex. A null or empty list is
     * left as is.
     */
    public void refreshLatexAnswer() {
        if (!CollectionUtils2.isEmpty(this.answers)) {
            for (UserAnswerOption answer : this.answers) {
                answer.userAnswer = LatexUtils.formatLatex(answer.userAnswer);
            }
        }
    }

    public static class UserAnswerOption implements Serializable {
        public String answerId;
        public String userAnswer;
    }
}
