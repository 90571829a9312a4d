/*
 * Vertical list of option views for one word-system question that keeps the shared QuestionExtras
 * answer sheet in step with the user's taps. bindOptions rebuilds every option view from the
 * options list and their states. Only options that start as Empty or Selected get a click handler.
 * A tap, when the layout is answerable, toggles selection through selectOption and deselectOption,
 * which update the answerIds, fillAnswers, and userAnswerOptions collections of the answer sheet.
 * It then passes the sheet to the optional OptionClickListener. selectedViews tracks the option
 * views currently shown as selected.
 */
package net.fenrezo.xuelec2.words.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.question.AnswerStates;
import net.fenrezo.android.ui.question.QuestionExtras;
import net.fenrezo.android.ui.question.answer.M_UserAnswerOption;
import net.fenrezo.xuelec2.R;

/**
 * 单词系题目选项容器
 */
public class QuestionSelectLayout extends LinearLayout {

    private Context context;
    private List<QuestionSelectOptionView> selectedViews;
    private QuestionExtras answerSheet;
    private boolean answerable;
    /**
     * View-tag key under which each clickable option view stores its option text, which also
     * serves as its answer id.
     */
    private static final int TAG_KEY_ID = R.id.rs;
    private OptionClickListener optionClickListener;

    public QuestionSelectLayout(Context context) {
        this(context, null);
    }

    public QuestionSelectLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionSelectLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        selectedViews = new ArrayList<>(4);
    }

    /**
     * Rebuilds everything from scratch. Every option in the list needs an entry in stateMap,
     * because a null state makes the enum switch in applyState throw.
     */
    public void bindOptions(@NonNull List<String> options, @NonNull HashMap<String, AnswerStates.OptionState> stateMap, final boolean single, boolean answerable, @NonNull QuestionExtras answerSheet) {
        this.answerable = answerable;
        this.answerSheet = answerSheet;
        selectedViews.clear();
        removeAllViews();
        String optionTag;
        for (int i = 0; i < options.size(); i++) {
            optionTag = options.get(i);
            AnswerStates.OptionState optionState = stateMap.get(optionTag);
            QuestionSelectOptionView selectOptionView = createOptionView(optionTag, optionState, single);
            selectOptionView.setOption(optionTag, optionState);
        }
    }

    private QuestionSelectOptionView createOptionView(String optionTag, AnswerStates.OptionState optionState, boolean isSingleChoice) {
        final QuestionSelectOptionView selectOptionView = new QuestionSelectOptionView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, ScreenUtils.dpToPx(15.0F), 0, 0);
        addView(selectOptionView, layoutParams);
        // 判断只有 未作答 状态能切换 选中状态
        if (optionState == AnswerStates.OptionState.Empty || optionState == AnswerStates.OptionState.Selected) {
            selectOptionView.setTag(TAG_KEY_ID, optionTag);
            if (optionState == AnswerStates.OptionState.Selected) {
                selectedViews.add(selectOptionView);
            }

            selectOptionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // answerable and answerSheet are fields read at click time, so a later
                    // bindOptions call changes how earlier-created handlers behave.
                    if (answerable) {
                        selectOption((QuestionSelectOptionView) v, isSingleChoice);
                        if (optionClickListener != null) {
                            optionClickListener.onOptionClick(answerSheet);
                        }
                    }
                }
            });
        }
        return selectOptionView;
    }

    public void setOptionClickListener(OptionClickListener optionClickListener) {
        this.optionClickListener = optionClickListener;
    }

    /**
     * Reverses a selection in both the view and the answer sheet, including every
     * userAnswerOptions entry whose answer id matches the tag.
     */
    private void deselectOption(QuestionSelectOptionView selectOptionView) {
        selectOptionView.applyState(AnswerStates.OptionState.Empty);
        selectedViews.remove(selectOptionView);

        Object tagId = selectOptionView.getTag(TAG_KEY_ID);
        answerSheet.answerIds.remove(tagId);
        answerSheet.fillAnswers.remove(tagId);

        final String optionId = String.valueOf(tagId);
        CollectionUtils2.removeMatching(answerSheet.userAnswerOptions, new CollectionUtils2.RemovePredicate<M_UserAnswerOption>() {
            @Override
            public boolean test(M_UserAnswerOption userAnswerOption) {
                return CollectionUtils2.isEqual(userAnswerOption.getAnswerId(), optionId);
            }
        });
    }

    private void selectOption(final QuestionSelectOptionView selectOptionView, boolean isSingleChoice) {
        // In multiple-choice mode, tapping a selected option deselects it. In single-choice mode,
        // tapping the selected option takes the else branch, so it is deselected and selected
        // again and stays selected.
        if (selectOptionView.getCurrentState() == AnswerStates.OptionState.Selected && !isSingleChoice) {
            deselectOption(selectOptionView);
        } else {
            if (isSingleChoice) {
                // In single-choice mode, deselectOption is run over the earlier selection before
                // the new option is marked.
                for (int i = 0; i < selectedViews.size(); i++) {
                    QuestionSelectOptionView selectedView = selectedViews.get(i);
                    deselectOption(selectedView);
                }
            }

            selectOptionView.applyState(AnswerStates.OptionState.Selected);
            selectedViews.add(selectOptionView);

            final String optionId = String.valueOf(selectOptionView.getTag(TAG_KEY_ID));
            answerSheet.answerIds.add(optionId);
            // 每点击一次记录一次
            answerSheet.fillAnswers.add(optionId);
            // 如果不包含才添加
            if (!CollectionUtils2.containsMatching(answerSheet.userAnswerOptions, new CollectionUtils2.RemovePredicate<M_UserAnswerOption>() {
                @Override
                public boolean test(M_UserAnswerOption userAnswerOption) {
                    return CollectionUtils2.isEqual(userAnswerOption.getAnswerId(), optionId);
                }
            })) {
                answerSheet.userAnswerOptions.add(new M_UserAnswerOption(optionId, ""));
            }
        }
    }

    public interface OptionClickListener {
        void onOptionClick(QuestionExtras answerSheet);
    }
}
