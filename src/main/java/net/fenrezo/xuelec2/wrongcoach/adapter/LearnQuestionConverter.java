/*
 * Converts server question DTOs into M_LearnQuestion models for the wrong-question coaching
 * screens. The public list methods return a new list and convert each element through
 * toLearnQuestion. That method copies scalar fields, turns numbers into strings and builds two
 * lists from the same answers array: the student's answers and the full option list. Challenge
 * questions use the same path, because their DTO is a C2QuestionDetailDTO, and only add the
 * challenge id.
 */
package net.fenrezo.xuelec2.wrongcoach.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.ui.question.AnswersBean;
import net.fenrezo.xuelec2.question.model.C2QuestionDetailDTO;
import net.fenrezo.xuelec2.wrongcoach.model.M_LearnQuestion;
import net.fenrezo.xuelec2.wrongcoach.model.RE_CoachQuestion;

public class LearnQuestionConverter {
    /**
     * A null or empty input gives an empty list, never null; otherwise the output keeps the
     * input's size and order.
     */
    @NonNull
    public static ArrayList<M_LearnQuestion> toLearnQuestions(@Nullable List<C2QuestionDetailDTO> questionList) {
        ArrayList<M_LearnQuestion> mLearnQuestions = new ArrayList<>();
        if (!CollectionUtils2.isEmpty(questionList)) {
            for (C2QuestionDetailDTO question : questionList) {
                mLearnQuestions.add(toLearnQuestion(question));
            }
        }

        return mLearnQuestions;
    }

    @NonNull
    public static ArrayList<M_LearnQuestion> toChallengeLearnQuestions(@Nullable List<RE_CoachQuestion.ChallengeQuestionDTO> challengeQuestionList) {
        ArrayList<M_LearnQuestion> mChallengeLearnQuestions = new ArrayList<>();
        if (!CollectionUtils2.isEmpty(challengeQuestionList)) {
            for (RE_CoachQuestion.ChallengeQuestionDTO challengeQuestion : challengeQuestionList) {
                mChallengeLearnQuestions.add(toChallengeLearnQuestion(challengeQuestion));
            }
        }

        return mChallengeLearnQuestions;
    }

    @NonNull
    private static M_LearnQuestion toLearnQuestion(@NonNull C2QuestionDetailDTO question) {
        M_LearnQuestion learnQuestion = new M_LearnQuestion();

        learnQuestion.setContent(question.content);
        learnQuestion.setQuestionId(question.queId);
        learnQuestion.setSort(String.valueOf(question.sort));
        // Type 5 is stored as the string "52"; any other type keeps its own decimal value, so type
        // 11 becomes "11".
        learnQuestion.setQType(String.valueOf((question.type == 5)
                ? 52 : question.type));

        learnQuestion.setWrappedQID(question.wrappedQID);
        learnQuestion.setParentId(question.parentId);

        // Any non-zero rw counts as true, so both 2 and -1 give true.
        learnQuestion.setRw(question.rw != 0);
        learnQuestion.setUseTime(question.queTime);
        learnQuestion.setqTags(question.qTags);
        learnQuestion.setSolutionBean(question.solution);
        // The solution object is stored even when it is null; its text and video URL are copied
        // only when it exists, and stay unset otherwise.
        if (question.solution != null) {
            learnQuestion.setSolution(question.solution.content);
            learnQuestion.setVideoUrl(question.solution.videoUrl);
        }

        learnQuestion.setUserAnswerList(buildUserAnswers(question));
        learnQuestion.setServerAnswerList(buildServerAnswers(question));

        learnQuestion.setBookId(question.bookId);

        return learnQuestion;
    }

    @NonNull
    private static M_LearnQuestion toChallengeLearnQuestion(@NonNull RE_CoachQuestion.ChallengeQuestionDTO challengeQuestion) {
        // This compiles because ChallengeQuestionDTO is a C2QuestionDetailDTO, so the shared
        // converter fills every common field first.
        M_LearnQuestion learnQuestion = toLearnQuestion(challengeQuestion);
        learnQuestion.mChallengeId = challengeQuestion.challengeId;
        return learnQuestion;
    }

    /**
     * For type 3, every option adds its scontent, with null turned into "", so the list keeps one
     * entry per option; for any other type, only the ids of options the student picked are kept.
     * The check reads the raw DTO type, not the string set by setQType.
     */
    @NonNull
    private static List<String> buildUserAnswers(@NonNull C2QuestionDetailDTO question) {
        List<String> userAnswerList = new ArrayList<>();
        if (!CollectionUtils2.isEmpty(question.answers)) {
            for (C2QuestionDetailDTO.AnswerOption answerOption : question.answers) {
                if (question.type == 3) {
                    userAnswerList.add(answerOption.scontent == null ? "" : answerOption.scontent);
                } else if (answerOption.isstuans) {
                    userAnswerList.add(answerOption.answerId);
                }
            }
        }
        return userAnswerList;
    }

    /**
     * Builds one AnswersBean per option in source order, whether picked or not. Booleans become
     * "1" or "0" and sortid becomes its decimal text, so iscorrect true with sortid 3 gives
     * isCorrect "1" and sort "3".
     */
    @NonNull
    private static List<AnswersBean> buildServerAnswers(@NonNull C2QuestionDetailDTO question) {
        List<AnswersBean> answersBeanList = new ArrayList<>();
        if (!CollectionUtils2.isEmpty(question.answers)) {
            for (C2QuestionDetailDTO.AnswerOption answerOption : question.answers) {
                AnswersBean answersBean = new AnswersBean();
                answersBean.answerContent = answerOption.answerContent;
                answersBean.answerId = answerOption.answerId;
                answersBean.isCorrect = answerOption.iscorrect ? "1" : "0";
                answersBean.sort = String.valueOf(answerOption.sortid);
                answersBean.isStuans = answerOption.isstuans ? "1" : "0";
                answersBeanList.add(answersBean);
            }
        }
        return answersBeanList;
    }
}
