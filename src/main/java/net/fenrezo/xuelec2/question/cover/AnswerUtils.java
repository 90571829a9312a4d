/*
 * Static helpers that turn a question's answer options into per-option UI states and answer
 * entities, pick a drawable and a fixed Chinese label for ranks 6 to 10, and test whether any
 * collected answer holds a choice. The option helpers read the answerId, isstuans, scontent and
 * answerContent fields of C2QuestionDetailDTO.AnswerOption. The three rank helpers share the same
 * 6 to 10 switch with a default for every other rank, so a new rank has to be added to all three
 * to stay consistent.
 */
package net.fenrezo.xuelec2.question.cover;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.ui.question.AnswerStates;
import net.fenrezo.android.ui.question.M_Question;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.question.model.C2QuestionDetailDTO;
import net.fenrezo.xuelec2.question.model.M_C2UserAnswer;

public class AnswerUtils {
    /**
     * Maps each option's answerId to a state. In read-only mode the student's choices become
     * Selected_Gray and the rest Disable; otherwise they become Selected and Empty. Null options
     * are skipped, and when two options share an answerId the later one wins.
     */
    public static HashMap<String, AnswerStates.OptionState> buildAnswerStates(List<C2QuestionDetailDTO.AnswerOption> dataList, boolean readOnly) {
        HashMap<String, AnswerStates.OptionState> answerStates = new HashMap<>(dataList.size());

        for (C2QuestionDetailDTO.AnswerOption answer : dataList) {
            if (answer == null) {
                continue;
            }
            //只读模式 灰显答案
            if (readOnly) {
                answerStates.put(answer.answerId, answer.isstuans ? AnswerStates.OptionState.Selected_Gray : AnswerStates.OptionState.Disable);
                continue;
            }

            answerStates.put(answer.answerId, answer.isstuans ? AnswerStates.OptionState.Selected : AnswerStates.OptionState.Empty);
        }

        return answerStates;
    }

    /**
     * There are three outcomes: null when dataSource is null or empty, an empty list when
     * userAnswers is empty, and otherwise one entity per option in source order. For example,
     * scontent "b1" mapped to "42" yields content "42", while an unmapped option keeps its own
     * answerContent.
     */
    public static List<M_Question.AnswersEntity> buildAnswerEntities(List<C2QuestionDetailDTO.AnswerOption> dataSource, HashMap<String, String> userAnswers) {
        List<M_Question.AnswersEntity> targetList = null;
        if (!CollectionUtils2.isEmpty(dataSource)) {
            targetList = new ArrayList<>(dataSource.size());
            if (!CollectionUtils2.isEmpty(userAnswers)) {
                String answerId;
                String answerContent;
                String requirement;
                for (C2QuestionDetailDTO.AnswerOption answer : dataSource) {
                    M_Question.AnswersEntity answerRequirement = new M_Question.AnswersEntity();

                    answerId = answer.answerId;
                    answerContent = answer.answerContent;

                    answerRequirement.setAnswerId(answerId);
                    //按scontent取用户答案，没有则用选项原内容
                    requirement = userAnswers.get(answer.scontent);
                    if (TextUtils.isEmpty(requirement)) {
                        requirement = answerContent;
                    }
                    answerRequirement.setAnswerContent(requirement);
                    targetList.add(answerRequirement);
                }
            }
        }
        return targetList;
    }

    /**
     * Ranks 6 to 10 each get their own drawable, and any other value, including 0 and negatives,
     * returns the l8 default.
     */
    public static int getRankIcon(int qRank) {
        int pic = R.mipmap.l8;
        switch (qRank) {
            case 6:
                pic = R.mipmap.l7;
                break;

            case 7:
                pic = R.mipmap.l5;
                break;

            case 8:
                pic = R.mipmap.l9;
                break;

            case 9:
                pic = R.mipmap.l_;
                break;

            case 10:
                pic = R.mipmap.l6;
                break;

            default:
                break;
        }
        return pic;
    }

    public static int getRankBadge(int qRank) {
        int pic = R.mipmap.cd;
        switch (qRank) {
            case 6:
                pic = R.mipmap.cc;
                break;

            case 7:
                pic = R.mipmap.ca;
                break;

            case 8:
                pic = R.mipmap.ce;
                break;

            case 9:
                pic = R.mipmap.cf;
                break;

            case 10:
                pic = R.mipmap.cb;
                break;

            default:
                break;
        }
        return pic;
    }

    /**
     * For ranks outside 6 to 10 the label stays at the default string assigned first.
     */
    public static String getUniversityLabel(int qRank) {
        String label = "挑战完成";
        switch (qRank) {
            case 6:
                label = "三本大学";
                break;

            case 7:
                label = "二本大学";
                break;

            case 8:
                label = "一本大学";
                break;

            case 9:
                label = "重点大学";
                break;

            case 10:
                label = "清华北大";
                break;

            default:
                break;
        }

        return label;
    }

    /**
     * Stops at the first entry whose answers list is non-empty. An empty collection, or one where
     * every answers list is null or empty, gives false.
     */
    public static boolean hasAnyUserAnswer(Collection<M_C2UserAnswer> userAnswer) {
        boolean hasAnswer = false;
        for (M_C2UserAnswer answer : userAnswer) {
            if (!CollectionUtils2.isEmpty(answer.answers)) {
                hasAnswer = true;
                break;
            }
        }
        return hasAnswer;
    }
}
