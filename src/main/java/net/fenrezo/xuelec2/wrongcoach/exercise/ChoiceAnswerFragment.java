/*
 * Shows a single-choice, multiple-choice or true/false question as a column of tappable option
 * views and keeps the shared userAnswer in step with taps. When arguments are handled, the saved
 * user answers are copied into userAnswer's three collections. initData then draws the question
 * text and builds one option view per server answer, with states computed from those answers. Taps
 * go through selectOption and deselectOption, which update the view state, the selectedOptions
 * list and all three answer collections together, then report through answerCallback.
 */
package net.fenrezo.xuelec2.wrongcoach.exercise;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.NumberUtils;
import net.fenrezo.android.ui.question.AnswerStates;
import net.fenrezo.android.ui.question.AnswersBean;
import net.fenrezo.android.ui.question.QuestionExtras;
import net.fenrezo.android.ui.question.QuestionUtils;
import net.fenrezo.android.ui.question.answer.M_UserAnswerOption;
import net.fenrezo.android.ui.question.view.SelectOptionView;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.wrongcoach.model.M_LearnQuestion;
import net.fenrezo.xuelec2.wrongcoach.view.RequireView;

/**
 * Description:选择题 - 单选、多选、判断
 */
public class ChoiceAnswerFragment extends BaseAnswerFragment {
    /** 选项ID tag */
    private final static int TAG_OPTION_ID = R.id.rs;
    LinearLayout optionContainer;
    /**
     * Views currently in the Selected state; single choice uses it to clear the previous pick.
     * buildOptions recreates it empty and seeds it with options that start out selected.
     */
    private List<SelectOptionView> selectedOptions;

    /**
     * One LayoutParams instance shared by every option view; onCreate sets it up before any option
     * is built.
     */
    private LinearLayout.LayoutParams optionLayoutParams;
    private int optionMinHeight;

    /**
     * Packs index, question and user answer into the arguments bundle that the base class's
     * argument handling reads.
     */
    public static ChoiceAnswerFragment newInstance(int questionIndex, M_LearnQuestion question, QuestionExtras userAnswer) {
        ChoiceAnswerFragment fragment = new ChoiceAnswerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_QUESTION_INDEX", questionIndex);
        bundle.putSerializable(" PARAM_QUESTION", question);
        bundle.putSerializable("PARAM_USER_ANSWER", userAnswer);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        optionLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int topPadding = getResources().getDimensionPixelSize(R.dimen.g1);
        // Each option gets the same margin above and below.
        optionLayoutParams.setMargins(0, topPadding, 0, topPadding);

        optionMinHeight = getResources().getDimensionPixelSize(R.dimen.g0);
    }


    @Override
    protected void initContentView() {
        // The layout is inflated into scrollView and added there; the three lookups below depend
        // on it.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.eg, scrollView, false);
        scrollView.addView(contentView);

        typeText = (TextView) contentView.findViewById(R.id.a4a);
        requireView = (RequireView) contentView.findViewById(R.id.q7);
        optionContainer = (LinearLayout) contentView.findViewById(R.id.q1);
    }

    @Override
    protected void onHandleArguments(@Nullable Bundle arguments) {
        super.onHandleArguments(arguments);
        // Runs after the base handling and reads question and userAnswer, so both must be set by
        // then.
        adjustContentPadding();
    }

    @Override
    public void initData() {
        showTypeText();
    }

    //恢复来自后台的用户答案
    private void adjustContentPadding() {
        // Clears fillAnswers, selectedAnswerIds and userAnswerOptions, then adds each saved id to
        // all three, so ["a","b"] gives each collection two entries. A null or empty list leaves
        // them empty.
        List<String> list = question.getUserAnswerList();
        //恢复起始状态
        userAnswer.fillAnswers.clear();
        userAnswer.selectedAnswerIds.clear();
        userAnswer.userAnswerOptions.clear();
        if (!CollectionUtils2.isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                String optionId = list.get(i);
                userAnswer.fillAnswers.add(optionId);
                userAnswer.selectedAnswerIds.add(optionId);
                userAnswer.userAnswerOptions.add(new M_UserAnswerOption(optionId, ""));
            }
        }
    }

    /**
     * Builds the correct-answer label from the server options flagged correct. For type 2, each
     * correct option adds "正确" or "错误" according to its content; otherwise it adds a letter from
     * its list index. Correct options at indices 0 and 2 give "A  C" once trailing spaces are
     * trimmed, and no correct option gives "".
     */
    @Override
    protected String getAnswerText() {
        StringBuilder sb = new StringBuilder();
        List<AnswersBean> answersBeen = question.getServerAnswerList();
        if (!CollectionUtils2.isEmpty(answersBeen)) {
            for (int i = 0; i < answersBeen.size(); i++) {
                AnswersBean bean = answersBeen.get(i);
                if (bean != null && CollectionUtils2.isFlagTrue(bean.isCorrect)) {
                    //判断题
                    if (2 == NumberUtils.parseInt(question.getQType())) {
                        sb.append(CollectionUtils2.isTrue(bean.answerContent) ? "正确" : "错误").append("  ");
                    } else {
                        // 'A' plus the index, so index 1 gives 'B'.
                        sb.append((char) (i + 'A')).append("  ");
                    }
                }
            }
        }
        return sb.toString().trim();
    }

    private void showTypeText() {
        requireView.setDataWithColor(null, question.getContent(),
                question.audioUrl, question.audioDuration, "附件：", question.getQuestionFileList(), answerColor);
        // Editability is read once here to choose option states; clicks check it again when they
        // happen.
        boolean readOnly = !isAnswerEditable();
        buildOptions(readOnly);
    }

    private void buildOptions(boolean readOnly) {
        // Starts a fresh selection list; options whose computed state is Selected are added as
        // they are created.
        selectedOptions = new ArrayList<>();

        // Single and multiple choice share one builder, and the flag decides whether a tap
        // replaces or toggles. Any type value not matched below adds no option views.
        switch (NumberUtils.toInt(question.getQType())) {
            //单选
            case 11:
                addStatefulOptions(serverAnswers, true, readOnly);
                break;
            //多选
            case 12:
                addStatefulOptions(serverAnswers, false, readOnly);
                break;
            //判断
            case 2:
                addCorrectnessOptions(serverAnswers, readOnly);
                break;
            default:
                break;
        }
    }

    //单选/多选
    private void addStatefulOptions(List<AnswersBean> answers, boolean isSingle, boolean readOnly) {
        char ABC = 'A';
        // States are keyed by answer id and computed from the restored fillAnswers and the server
        // list. Labels start at 'A' and advance one per option, so the third option shows "C".
        HashMap<String, AnswerStates.OptionState> states = QuestionUtils.buildOptionStates(userAnswer.fillAnswers, serverAnswers,
                readOnly, false, true);
        for (int i = 0; i < answers.size(); i++) {
            AnswersBean bean = answers.get(i);
            AnswerStates.OptionState state = states.get(bean.answerId);
            SelectOptionView optionView = createOptionView(bean.answerId, state, isSingle);
            optionView.bindOption(String.valueOf(ABC++), bean.answerContent, state);
        }
    }

    // 判断选项  (正确/错误)
    private void addCorrectnessOptions(List<AnswersBean> answers, boolean readOnly) {
        HashMap<String, AnswerStates.OptionState> states = QuestionUtils.buildOptionStates(userAnswer.fillAnswers, serverAnswers,
                readOnly, false, true);
        for (int i = 0; i < answers.size(); i++) {
            AnswersBean bean = answers.get(i);
            AnswerStates.OptionState state = states.get(bean.answerId);
            SelectOptionView optionView = createOptionView(bean.answerId, state, true);
            // The option's content, not its position, decides which label it shows.
            if (CollectionUtils2.isTrue(bean.answerContent)) {
                optionView.bindJudgeOption(true, "正确", state);
            } else {
                optionView.bindJudgeOption(false, "错误", state);
            }
            // Tagged here whatever its state, so true/false views always carry their id;
            // createOptionView tags other options only when they are clickable.
            optionView.setTag(TAG_OPTION_ID, bean.answerId);
        }
    }

    //选项view
    private SelectOptionView createOptionView(String answerId, AnswerStates.OptionState optionState, final boolean isSingle) {
        SelectOptionView optionView = new SelectOptionView(getContext());

        optionContainer.addView(optionView, optionLayoutParams);
        optionView.setBackgroundResource(R.drawable.gl);
        optionView.setMinimumHeight(optionMinHeight);

        // Only Empty and Selected options get the id tag and a click listener; any other state
        // leaves the view with neither.
        if (optionState == AnswerStates.OptionState.Empty || optionState == AnswerStates.OptionState.Selected) {
            optionView.setTag(TAG_OPTION_ID, answerId);
            if (optionState == AnswerStates.OptionState.Selected) {
                selectedOptions.add(optionView);
            }

            optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rechecked at tap time, so a view built as clickable ignores taps once
                    // answering is no longer allowed.
                    if (isAnswerEditable()) {
                        selectOption((SelectOptionView) v, isSingle);
                    }
                }
            });
        }
        return optionView;
    }

    //取消选中
    private void deselectOption(final SelectOptionView selectedOptionView) {
        selectedOptionView.setState(AnswerStates.OptionState.Empty);
        // The view, the selection list and all three answer collections change together so they
        // stay in agreement.
        selectedOptions.remove(selectedOptionView);

        final String optionId = (String) selectedOptionView.getTag(TAG_OPTION_ID);
        //更新用户答案
        userAnswer.fillAnswers.remove(optionId);
        userAnswer.selectedAnswerIds.remove(optionId);
        // Removes every answer option whose id equals the tag, not only the first.
        CollectionUtils2.removeMatching(userAnswer.userAnswerOptions, new CollectionUtils2.RemovePredicate<M_UserAnswerOption>() {
            @Override
            public boolean test(M_UserAnswerOption userAnswerOption) {
                return CollectionUtils2.isEqual(userAnswerOption.getAnswerId(), optionId);
            }
        });
    }

    //选中
    private void selectOption(SelectOptionView selectedOptionView, boolean isSingle) {
        // A tap on an already selected multiple-choice option turns it off. Single-choice taps
        // always reach the reselect path, so tapping the chosen option again leaves it chosen.
        if (selectedOptionView.getCurrentState() == AnswerStates.OptionState.Selected && !isSingle) {
            deselectOption(selectedOptionView);
            answerCallback.onAnswerChanged(questionIndex, userAnswer);
        } else {
            // With A selected, tapping B clears A from the view and all three collections before B
            // is added.
            if (isSingle) {
                //如果是单选 将以前的选项取消选中重新选中
                for (int i = 0; i < selectedOptions.size(); i++) {
                    SelectOptionView optionView = selectedOptions.get(i);
                    deselectOption(optionView);
                }
            }
            selectedOptionView.setState(AnswerStates.OptionState.Selected);
            selectedOptions.add(selectedOptionView);

            final String optionId = String.valueOf(selectedOptionView.getTag(TAG_OPTION_ID));
            //更新用户答案
            userAnswer.fillAnswers.add(optionId);
            userAnswer.selectedAnswerIds.add(optionId);

            // Checked first so an id appears at most once among the answer options; fillAnswers
            // and selectedAnswerIds take it without such a check.
            if (!CollectionUtils2.containsMatching(userAnswer.userAnswerOptions, new CollectionUtils2.RemovePredicate<M_UserAnswerOption>() {
                @Override
                public boolean test(M_UserAnswerOption userAnswerOption) {
                    return CollectionUtils2.isEqual(userAnswerOption.getAnswerId(), optionId);
                }
            })) {
                userAnswer.userAnswerOptions.add(new M_UserAnswerOption(optionId, ""));
            }
            // The callback fires on selection here and on deselection in the branch above.
            answerCallback.onAnswerChanged(questionIndex, userAnswer);
        }
    }
}
