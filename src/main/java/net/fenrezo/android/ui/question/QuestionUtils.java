/*
 * Static helpers that turn answer data into display states for each option, keyed by answer id or
 * by option text, size a fill-in box from the standard answer, and copy answer beans into question
 * entities. Nothing is cached: each call builds a fresh map or list, and a null input list yields
 * an empty result rather than null.
 */
package net.fenrezo.android.ui.question;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：题目选项状态等的计算
 */
public class QuestionUtils {

    /**
     * 按选项 id 给出每个选项的状态。
     *
     * @param selectedIds      用户选中的选项 id
     * @param answers          服务端的选项
     * @param readOnly         不可作答
     * @param showResult       标出对错：正确选项为 Correct，选错的为 Wrong
     * @param grayWhenReadOnly 不可作答时选中的灰显（Selected_Gray），其余 Disable
     */
    public static HashMap<String, AnswerStates.OptionState> buildOptionStates(List<String> selectedIds, List<AnswersBean> answers,
                                                                              boolean readOnly, boolean showResult, boolean grayWhenReadOnly) {
        HashMap<String, AnswerStates.OptionState> states = new HashMap<>();
        if (answers == null) {
            return states;
        }
        for (AnswersBean answer : answers) {
            // A null selection list counts as nothing selected.
            boolean selected = selectedIds != null && selectedIds.contains(answer.answerId);
            AnswerStates.OptionState state;
            // The branch order sets precedence. With showResult a correct option is Correct even
            // if unselected, a selected wrong option is Wrong, and an unselected wrong option
            // falls through to the read-only or editable states. Example: A correct, B selected,
            // readOnly true gives A Correct, B Wrong, C Disable.
            if (showResult && "1".equals(answer.isCorrect)) {
                state = AnswerStates.OptionState.Correct;
            } else if (showResult && selected) {
                state = AnswerStates.OptionState.Wrong;
            } else if (readOnly) {
                // Selected_Gray needs both a selected option and grayWhenReadOnly; every other
                // read-only option is Disable.
                state = selected && grayWhenReadOnly ? AnswerStates.OptionState.Selected_Gray : AnswerStates.OptionState.Disable;
            } else {
                state = selected ? AnswerStates.OptionState.Selected : AnswerStates.OptionState.Empty;
            }
            // A duplicate answer id overwrites the earlier entry, so the map holds one state per
            // id.
            states.put(answer.answerId, state);
        }
        return states;
    }

    /**
     * 按选项文字给出状态。可作答时用户的答案为 Selected；否则正确选项为 Correct，
     * 用户的答案按 rw 为 Correct 或 Wrong，其余 Disable。
     */
    public static HashMap<String, AnswerStates.OptionState> buildStatesForAnswer(String userAnswerContent, ArrayList<String> options,
                                                                                 String correctOption, boolean answerable, boolean rw) {
        HashMap<String, AnswerStates.OptionState> states = new HashMap<>();
        if (options == null) {
            return states;
        }
        for (String option : options) {
            // Matching is by exact text, and a null option never counts as picked.
            boolean picked = option != null && option.equals(userAnswerContent);
            AnswerStates.OptionState state;
            // When answerable, correctness is not shown. Otherwise the user's pick follows rw
            // whatever correctOption is, and then the correct option is Correct. Example: options
            // A, B, C, user B, correct A, rw false gives A Correct, B Wrong, C Disable.
            if (answerable) {
                state = picked ? AnswerStates.OptionState.Selected : AnswerStates.OptionState.Empty;
            } else if (picked) {
                state = rw ? AnswerStates.OptionState.Correct : AnswerStates.OptionState.Wrong;
            } else if (option != null && option.equals(correctOption)) {
                state = AnswerStates.OptionState.Correct;
            } else {
                state = AnswerStates.OptionState.Disable;
            }
            // Keys are option texts, so duplicate texts share one entry and a null option becomes
            // the null key.
            states.put(option, state);
        }
        return states;
    }

    /**
     * 填空的默认长度：标准答案的字数，没有答案为 0
     */
    public static int maxLengthOf(String answerContent) {
        // Counts UTF-16 chars: "abc" gives 3 and null gives 0.
        return answerContent == null ? 0 : answerContent.length();
    }

    /**
     * Copies field by field and keeps list order; a null input gives an empty list.
     */
    public static List<M_Question.AnswersEntity> toEntities(List<AnswersBean> answers) {
        List<M_Question.AnswersEntity> entities = new ArrayList<>();
        if (answers == null) {
            return entities;
        }
        for (AnswersBean bean : answers) {
            M_Question.AnswersEntity entity = new M_Question.AnswersEntity();
            entity.setAnswerId(bean.answerId);
            entity.setAnswerContent(bean.answerContent);
            entity.setIsCorrect(bean.isCorrect);
            entity.setIsStuans(bean.isStuans);
            entity.setSort(bean.sort);
            entities.add(entity);
        }
        return entities;
    }
}
