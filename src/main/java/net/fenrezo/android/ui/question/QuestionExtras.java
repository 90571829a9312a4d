/*
 * Mutable, serializable record of one question's answer, in which every list starts empty rather
 * than null, so callers can add to it directly. joinFillAnswers flattens fillAnswers into one
 * comma-separated string.
 */
package net.fenrezo.android.ui.question;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.ui.question.answer.M_UserAnswerOption;

/**
 * 描述：一道题的用户作答，由答题页填写、交给宿主页面汇总提交。
 * 填空/简答的文字与选择题所选选项的 id 都记在 fillAnswers 里，提交用的选项记在 userAnswerOptions 里。
 */
public class QuestionExtras implements Serializable {

    /** 题目 id（作答记录以它为键） */
    public String id;
    /** 作答用时，毫秒 */
    public long timestamp;
    public List<String> fillAnswers = new ArrayList<>();
    /** 选择题另记的所选选项 id（答题页自己记录，宿主页不读） */
    public List<String> answerIds = new ArrayList<>();
    public List<String> selectedAnswerIds = new ArrayList<>();
    public List<M_UserAnswerOption> userAnswerOptions = new ArrayList<>();
    public List<Object> resources = new ArrayList<>();
    public List<Object> analysisResources = new ArrayList<>();

    /**
     * Joins the answers in list order with a bare comma and no spaces, so ["a","b"] gives "a,b"
     * and an empty list gives an empty string.
     */
    public String joinFillAnswers() {
        StringBuilder builder = new StringBuilder();
        for (String answer : fillAnswers) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(answer);
        }
        return builder.toString();
    }
}
