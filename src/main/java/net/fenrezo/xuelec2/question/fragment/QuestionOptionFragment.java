/*
 * Renders one choice question, either true/false (type 2) or lettered options (types 11 and 12),
 * and records the user's picks in the host's answer object. Option views are built in initData
 * from the question's answers. Their states come from AnswerUtils, overlaid with any saved
 * selections, and only Empty or Selected options get a click listener. When the answer is hidden
 * and the question has a period, a delayed task is posted on visibility and removed when the
 * fragment is hidden or destroyed. That task covers the stem with a blurred capture of itself and
 * reveals the image and the toggle area. selectedViews holds the picked option views and is what
 * onSaveInstanceState stores.
 */
package net.fenrezo.xuelec2.question.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.qiujuer.genius.blur.StackBlur;
import net.fenrezo.android.common.component.SaveInstance;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenshotUtils;
import net.fenrezo.android.common.tools.StringUtils;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.ui.magictext.MagicImageTextView;
import net.fenrezo.android.ui.question.AnswerStates;
import net.fenrezo.android.ui.question.view.SelectOptionView;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.question.cover.AnswerUtils;
import net.fenrezo.xuelec2.question.model.C2QuestionDetailDTO;
import net.fenrezo.xuelec2.question.model.M_C2UserAnswer;

public class QuestionOptionFragment extends BaseQuestionFragment {

    /**
     * Each option view stores its answerId under this tag key. deselectOption, toggleOption and
     * onSaveInstanceState read it back with String.valueOf.
     */
    private static final int TAG_OPTION_ID = R.id.rs;
    /**
     * 65 is the char 'A', so the option at index i is labelled 'A' + i. For example, i = 2 gives
     * 'C'.
     */
    private static final int LETTER_BASE = 65;
    @SaveInstance
    HashMap<String, AnswerStates.OptionState> savedSelections;
    private LinearLayout optionContainer;
    private MagicImageTextView questionContent;
    /**
     * A single LayoutParams instance, built in onCreate with g1 as top and bottom margin, is
     * passed to every addView call for the options.
     */
    private LinearLayout.LayoutParams optionParams;
    private int optionMinHeight;
    private List<SelectOptionView> selectedViews;
    private ImageView maskImage;
    private Runnable revealRunnable;

    public static QuestionOptionFragment newInstance(C2QuestionDetailDTO question, int index, boolean showAnswer) {
        QuestionOptionFragment fragment = new QuestionOptionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_QUESTION_INDEX", index);
        bundle.putSerializable("PARAM_QUESTION", question);
        bundle.putSerializable("PARAM_IS_SHOW_ANSWER", showAnswer);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The params and minimum height are prepared here because bindOptions, reached from
        // initData, uses them for every option view.
        optionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.g1);
        optionParams.setMargins(0, margin, 0, margin);
        optionMinHeight = getResources().getDimensionPixelSize(R.dimen.g0);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.e6;
    }

    @Override
    protected void initBodyViews() {
        optionContainer = findView(R.id.p9);
        questionContent = findView(R.id.a0q);

        maskImage = findView(R.id.l8);

        // questionImage and bottomLayout come from BaseQuestionFragment, and their taps land in
        // onClick.
        questionImage.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // initTitle resets selectedViews and builds the option views before the stem text is set.
        initTitle();
        questionContent.setTextColor(answerColor);
        questionContent.setMagicTextAndAlign(question.content);
    }

    @Override
    protected void onVisibleLoad() {
        super.onVisibleLoad();
        //如果没有答案，则进行延迟倒计时
        if (!showAnswer && question.period > 0) {
            revealRunnable = new Runnable() {
                //倒计时结束！
                @Override
                public void run() {
                    //根据内容更新背景，并且高斯模糊处理
                    Bitmap bitmap = ScreenshotUtils.captureView(questionContent, Bitmap.Config.RGB_565);
                    maskImage.getLayoutParams().width = bitmap.getWidth();
                    maskImage.getLayoutParams().height = bitmap.getHeight();
                    maskImage.setImageBitmap(StackBlur.blurInJava(bitmap, 18, false));

                    maskImage.setAlpha(0.1f);
                    maskImage.setVisibility(View.VISIBLE);
                    maskImage.animate().alpha(0.1f).alpha(1).start();

                    //显示题干、辅助部展开
                    questionImage.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    // The check box is checked here so that its state matches the visible mask,
                    // which the p8 toggle in onClick then relies on.
                    checkBox.setBoxChecked(true);
                }
            };
            XLExecutor.postDelayedWithLifecycle(revealRunnable, question.period * 1000, this);
        }


    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Only the hidden-answer case has a mask or a pending task. Removing the task here means a
        // later onVisibleLoad posts a fresh one, and the countdown starts again from the full
        // period.
        if (!showAnswer) {
            if (revealRunnable != null) {
                XLExecutor.removeCallbacks(revealRunnable);
            }
            maskImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getAnswerText() {
        StringBuilder sb = new StringBuilder();
        List<C2QuestionDetailDTO.AnswerOption> options = question.answers;
        if (!CollectionUtils2.isEmpty(options)) {
            for (int i = 0; i < options.size(); i++) {
                C2QuestionDetailDTO.AnswerOption option = options.get(i);
                if (option == null || !option.iscorrect) {
                    continue;
                }
                if (2 == question.type) {
                    //判断题
                    sb.append(CollectionUtils2.toBoolean(option.answerContent) ? "正确" : "错误").append("  ");
                } else {
                    sb.append((char) (LETTER_BASE + i)).append("  ");
                }
            }
        }
        return sb.toString().trim();
    }

    private void initTitle() {
        selectedViews = new ArrayList<>();
        // Question types other than 2, 11 and 12 build no option views.
        switch (question.type) {
            case 2:
                bindOptions(true);
                break;
            case 11:
            case 12:
                bindOptions(false);
                break;
        }
    }

    private void bindOptions(boolean isTrueFalse) {
        List<C2QuestionDetailDTO.AnswerOption> options = question.answers;
        // States are keyed by answerId, and saved picks replace the computed state for the same
        // answerId before any view is created.
        HashMap<String, AnswerStates.OptionState> states = AnswerUtils.buildAnswerStates(options, showAnswer);
        restoreSelections(states);

        AnswerStates.OptionState state;
        for (int i = 0; i < options.size(); i++) {
            C2QuestionDetailDTO.AnswerOption option = options.get(i);
            // A null option is skipped, but i still advances, so the later options keep the letter
            // of their list position.
            if (option == null) {
                continue;
            }
            state = states.get(option.answerId);
            SelectOptionView view = createOptionView(option.answerId, state);
            if (isTrueFalse) {
                //对错形式
                if (CollectionUtils2.toBoolean(option.answerContent)) {
                    view.addIconOptionNoMargin(true, "正确", state);
                } else {
                    view.addIconOptionNoMargin(false, "错误", state);
                }
            } else {
                // Type 12 shows a round letter badge and type 11 shows a plain letter prefix, both
                // with the option text.
                if (question.type == 12) {
                    view.addRoundTextOption(StringUtils.charFromCode(LETTER_BASE + i), option.answerContent, state);
                } else {
                    view.addTextOptionNoMargin(StringUtils.charFromCode(LETTER_BASE + i), option.answerContent, state);
                }
            }
        }

    }

    /**
     * The view is added to the container at once, in list order. Only Empty or Selected states get
     * a click listener, so options in other states cannot be tapped, and Selected ones are
     * recorded in selectedViews.
     */
    private SelectOptionView createOptionView(String value, AnswerStates.OptionState state) {
        SelectOptionView view = new SelectOptionView(getContext());
        optionContainer.addView(view, optionParams);
        view.setBackgroundResource(R.drawable.gl);
        view.setMinimumHeight(optionMinHeight);
        view.setTag(TAG_OPTION_ID, value);
        if (state == AnswerStates.OptionState.Empty || state == AnswerStates.OptionState.Selected) {
            if (state == AnswerStates.OptionState.Selected) {
                selectedViews.add(view);
            }
            view.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v instanceof SelectOptionView) {
            //进行选项点击操作
            if (isAnswerable()) {
                toggleOption((SelectOptionView) v);
            }

        } else {
            int id = v.getId();
            if (id == R.id.l5) {
                new AlertPopup.AlertBuilder(getContext(), v)
                        .setContent("为了训练阅读题目的速度，我们对题干做了隐藏。如果没有记住题干，你可以关闭本题的题干隐藏。")
                        .setPositiveText("知道了")
                        .build().show();
            } else if (id == R.id.p8) {
                // The p8 area flips the check box, and the mask follows it, becoming visible when
                // checked and gone when unchecked.
                checkBox.toggle();
                if (checkBox.getBoxChecked()) {
                    maskImage.setVisibility(View.VISIBLE);
                } else {
                    maskImage.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The pending task is removed before super.onDestroy so it cannot capture views after the
        // fragment is destroyed.
        if (revealRunnable != null) {
            XLExecutor.removeCallbacks(revealRunnable);
        }
        super.onDestroy();
    }

    /**
     * The view's state, selectedViews and the user answer are kept in step. The answerId is
     * removed only when the host has an answer object for this question.
     */
    private void deselectOption(SelectOptionView view) {
        view.setState(AnswerStates.OptionState.Empty);
        selectedViews.remove(view);
        M_C2UserAnswer userAnswer = answerHost.getUserAnswer(question.queId);
        if (userAnswer != null) {
            userAnswer.removeAnswerId(String.valueOf(view.getTag(TAG_OPTION_ID)));
        }
    }

    private void toggleOption(SelectOptionView view) {
        boolean single = question.isSingleSelect();
        // In single-select mode, tapping the option that is already selected moves on again. In
        // multi-select mode, it removes that option from the answer.
        if (view.getCurrentState() == AnswerStates.OptionState.Selected) {
            if (single) {
                if (answerHost != null) {
                    answerHost.nextQuestion();
                }
            } else {
                //多选状态下点击之前选中了的 变成不选中
                deselectOption(view);
            }
        } else {
            // Before marking the new option, any earlier selected view is cleared back to Empty
            // and its id is removed from the user answer.
            if (single) {
                SelectOptionView selectedView;
                for (int i = 0; i < selectedViews.size(); i++) {
                    selectedView = selectedViews.get(i);
                    if (selectedView.getCurrentState() == AnswerStates.OptionState.Selected) {
                        deselectOption(selectedView);
                    }
                }
            }
            view.setState(AnswerStates.OptionState.Selected);
            selectedViews.add(view);
            M_C2UserAnswer userAnswer = answerHost.getUserAnswer(question.queId);
            if (userAnswer != null) {
                String id = String.valueOf(view.getTag(TAG_OPTION_ID));
                // The answerId is passed as both arguments of addAnswerId.
                userAnswer.addAnswerId(id, id);
            }
            // Single-select questions move on as soon as an option is picked, with no separate
            // confirm step.
            if (single && answerHost != null) {
                answerHost.nextQuestion();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The map is rebuilt on every save from selectedViews, storing each view's current state
        // under its answerId, and is empty when nothing is picked.
        savedSelections = new HashMap<>();
        if (!CollectionUtils2.isEmpty(selectedViews)) {
            for (SelectOptionView sv : selectedViews) {
                String optionId = String.valueOf(sv.getTag(TAG_OPTION_ID));
                AnswerStates.OptionState state = sv.getCurrentState();
                savedSelections.put(optionId, state);
            }
        }
        super.onSaveInstanceState(outState);
    }

    private void restoreSelections(HashMap<String, AnswerStates.OptionState> states) {
        if (savedSelections != null && states != null) {
            // Each saved entry overwrites the computed state for the same answerId, and saved ids
            // with no matching option add unused keys.
            for (Map.Entry<String, AnswerStates.OptionState> savedEntry : savedSelections.entrySet()) {
                states.put(savedEntry.getKey(), savedEntry.getValue());
            }
        }
    }
}
