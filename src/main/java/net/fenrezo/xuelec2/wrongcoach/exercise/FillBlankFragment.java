/*
 * Fill-in-the-blank page: one MagicLatexEditText per server answer is created hidden in a
 * FrameLayout over the question text. Each editor is shown and positioned only when the text view
 * reports where that blank was drawn. answerMap holds the current text per answerId. Every edit
 * rebuilds userAnswer from it in server-answer order and sends the whole answer to the host. In
 * read-only mode the editors show the saved answers disabled.
 */
package net.fenrezo.xuelec2.wrongcoach.exercise;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.component.SaveInstance;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.KeyboardUtils;
import net.fenrezo.android.ui.magictext.IntRect;
import net.fenrezo.android.ui.magictext.MagicEditText;
import net.fenrezo.android.ui.magictext.MagicImageTextView;
import net.fenrezo.android.ui.magictext.MagicLatexEditText;
import net.fenrezo.android.ui.magictext.MagicTextUtils;
import net.fenrezo.android.ui.question.AnswerStates;
import net.fenrezo.android.ui.question.AnswersBean;
import net.fenrezo.android.ui.question.QuestionExtras;
import net.fenrezo.android.ui.question.QuestionUtils;
import net.fenrezo.android.ui.question.answer.M_UserAnswerOption;
import net.fenrezo.android.ui.tools.LatexUtils;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.wrongcoach.model.M_LearnQuestion;
import net.fenrezo.xuelec2.wrongcoach.view.RequireView;

public class FillBlankFragment extends BaseAnswerFragment implements MagicImageTextView.ViewPositionListener {
    /**
     * View-tag key under which each editor keeps the last blank rectangle applied to it.
     */
    private static final int tagKey = R.id.rt;
    FrameLayout editorContainer;
    MagicImageTextView contentTextView;

    /**
     * Maps each server answerId to its editor. Filled by buildEditors and read by onImageDrawn,
     * findFirstEmptyEditor and the LaTeX helper.
     */
    private HashMap<String, MagicLatexEditText> editorMap;
    @SaveInstance
    private HashMap<String, String> answerMap;

    private LatexUtils imageHelper;

    public FillBlankFragment() {
        // Required empty public constructor
    }

    public static FillBlankFragment newInstance(int questionIndex, M_LearnQuestion question, QuestionExtras userAnswer) {
        FillBlankFragment fragment = new FillBlankFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_QUESTION_INDEX, questionIndex);
        args.putSerializable(KEY_QUESTION, question);
        args.putSerializable(KEY_USER_ANSWER, userAnswer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        answerMap = new HashMap<>();
    }

    @Override
    protected void initContentView() {
        imageHelper = new LatexUtils(this);
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.ed, scrollView, false);
        scrollView.addView(contentView);
        typeText = (TextView) contentView.findViewById(R.id.a4a);
        requireView = (RequireView) contentView.findViewById(R.id.q7);
        editorContainer = (FrameLayout) contentView.findViewById(R.id.hz);
        contentTextView = (MagicImageTextView) contentView.findViewById(R.id.s_);
    }

    @Override
    protected void onHandleArguments(@Nullable Bundle arguments) {
        // The base call sets question, serverAnswers and userAnswer, which the blank setup reads.
        super.onHandleArguments(arguments);
        initBlankAnswers();
    }

    @Override
    public void initData() {
        bindMagicText();
    }

    private void initBlankAnswers() {
        // User answers are matched to blanks by position. For three blanks and a user list ["a",
        // null], the values are "a", "" and "", so every blank has a non-null entry in answerMap.
        userAnswer.fillAnswers.clear();
        userAnswer.userAnswerOptions.clear();
        List<String> answerList = question.getUserAnswerList();

        for (int position = 0, count = serverAnswers.size(); position < count; position++) {
            AnswersBean answersBean = serverAnswers.get(position);
            String answerId = answersBean.answerId;
            String value = "";
            if (answerList != null && position < answerList.size()) {
                value = answerList.get(position);
                value = value == null ? "" : value;
            }

            M_UserAnswerOption option = new M_UserAnswerOption(answerId, value);
            // a blank counts as correct only when both server flags are set
            option.setUserCorrect(CollectionUtils2.isTrue(answersBean.isCorrect) && CollectionUtils2.isTrue(answersBean.isStuans));
            userAnswer.userAnswerOptions.add(option);
            userAnswer.fillAnswers.add(value);
            answerMap.put(answerId, value);
        }
    }

    @Override
    protected String getAnswerText() {
        StringBuilder answerText = new StringBuilder();
        List<AnswersBean> answers = question.getServerAnswerList();
        if (!CollectionUtils2.isEmpty(answers)) {
            // Blanks with empty content are skipped. Contents "x", "" and "y" give the colorized x
            // and y joined by one space.
            for (int i = 0; i < answers.size(); i++) {
                AnswersBean answerBean = answers.get(i);
                if (answerBean != null && !TextUtils.isEmpty(answerBean.answerContent)) {
                    answerText.append(" ").append(MagicTextUtils.colorizeText(answerBean.answerContent, true));
                }
            }
        }
        // Drops the leading space from the first append; with no content the result is "".
        return answerText.length() > 0 ? answerText.substring(1) : answerText.toString();
    }

    private void bindMagicText() {
        // 是否允许编辑
        buildEditors(isAnswerEditable());
        contentTextView.setViewPositionListener(this);
        contentTextView.setTextColor(answerColor);
        // The question text is rendered with each blank replaced by its current value from
        // answerMap.
        contentTextView.setInputData(question.getContent(), MagicTextUtils.replaceAnswerContents(QuestionUtils.toEntities(serverAnswers), answerMap));

        requireView.setData(null, null, question.audioUrl, question.audioDuration, "附件：", question.getQuestionFileList());

    }

    private void buildEditors(boolean editable) {
        editorMap = new HashMap<>(serverAnswers.size());
        int lastIndex = serverAnswers.size() - 1;
        for (int index = 0; index <= lastIndex; index++) {
            final String answerId = serverAnswers.get(index).answerId;

            final MagicLatexEditText editor = new MagicLatexEditText(getContext());
            // Kept hidden until onImageDrawn supplies its position.
            editor.setVisibility(View.GONE);
            String text = "";
            if (answerMap.containsKey(answerId)) {
                text = answerMap.get(answerId);
            }
            // Passes the current length and the maximum length derived from that blank's server
            // answer.
            editor.setTextLength(text.length(), QuestionUtils.maxLengthOf(serverAnswers.get(index).answerContent));

            editorContainer.addView(editor);
            editorMap.put(answerId, editor);
            editor.setImageEditListener(answerId, contentTextView);
            // Read-only editors get the show-answer state and are disabled, and no watcher is
            // added below, so they never report changes.
            editor.setTextWithViewState(text, isAnswerEditable() ? AnswerStates.ContentState.HasText : AnswerStates.ContentState.ShowAnswer);
            editor.setEnabled(isAnswerEditable());

            if (isAnswerEditable()) {
                editor.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null) {
                            // Uses the answerId of the blank this editor belongs to.
                            answerMap.put(answerId, editor.getRealText());

                            userAnswer.fillAnswers.clear();
                            userAnswer.userAnswerOptions.clear();
                            // Lists are rebuilt in server order from answerMap, so one edit sends
                            // the values of all blanks, not just the changed one.
                            for (int j = 0; j < serverAnswers.size(); j++) {
                                String answerId = serverAnswers.get(j).answerId;
                                String answer = answerMap.get(answerId);
                                userAnswer.fillAnswers.add(answer);
                                userAnswer.userAnswerOptions.add(new M_UserAnswerOption(answerId, answer));
                            }
                            answerCallback.onAnswerChanged(questionIndex, userAnswer);
                        }
                    }
                });
                // The last blank's IME action is Done; the others are Next, moving through the
                // blanks.
                if (index == lastIndex) {
                    editor.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    KeyboardUtils.hideSoftKeyboard(getActivity());
                } else {
                    editor.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }
            }
        }
    }

    @Override
    public void onInputInfoChanged(HashMap<String, String> inputInfoMap) {
        imageHelper.bindInputInfo(inputInfoMap, editorMap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imageHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onImageDrawn(String answerId, int left, int top, int right, int bottom) {
        // Positions may arrive before or after editors exist, and for ids with no editor; those
        // are ignored.
        MagicEditText editor = editorMap.get(answerId);
        if (editor == null) {
            return;
        }
        if (editor.getVisibility() == View.GONE) {
            editor.setVisibility(View.VISIBLE);
        }
        // The rectangle applied last is cached on the view, so redraws with an unchanged position
        // skip another layout pass.
        IntRect lastRect = (IntRect) editor.getTag(tagKey);
        if (lastRect == null) {
            // set tag
            lastRect = new IntRect(left, top, right, bottom);
            editor.setTag(tagKey, lastRect);
            // set new layout params
            applyLayoutParams(editor, left, top, right, bottom);
        } else {
            if (lastRect.matches(left, top, right, bottom)) {
                // here is an optimise, make sure layout not executed repeatedly.
                return;
            }
            // The cached rectangle is updated in place rather than replaced, so the tag stays the
            // same object.
            lastRect.setLeft(left);
            lastRect.setTop(top);
            lastRect.setRight(right);
            lastRect.setBottom(bottom);
            // set new layout params
            applyLayoutParams(editor, left, top, right, bottom);
        }
    }

    private void applyLayoutParams(MagicEditText editor, int left, int top, int width, int height) {
        // The cast holds because every editor is added to the FrameLayout editorContainer. The
        // third and fourth values become the width and height, and the first two become the left
        // and top margins.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) editor.getLayoutParams();
        params.width = width;
        params.height = height;
        params.setMargins(left, top, 0, 0);
        editor.setLayoutParams(params);
    }

    @Override
    protected void onVisibleLoad() {
        // The base call hides the keyboard and starts the timer; focusing afterwards reopens the
        // keyboard on the first empty blank.
        super.onVisibleLoad();
        if (isAnswerEditable()) {
            focusFirstEmptyEditor();
        }
    }

    public void focusFirstEmptyEditor() {
        // With every blank filled, the keyboard stays hidden.
        MagicEditText target = findFirstEmptyEditor();
        if (target == null) {
            KeyboardUtils.hideSoftKeyboard(getActivity());
        } else {
            target.requestFocus();
            KeyboardUtils.showSoftKeyboard(getActivity(), target);
        }
    }

    private MagicEditText findFirstEmptyEditor() {
        if (!CollectionUtils2.isEmpty(serverAnswers)) {
            // Searched in server order, so the earliest empty blank gets focus. Blanks without an
            // editor are skipped.
            for (int i = 0; i < serverAnswers.size(); i++) {
                String answerId = serverAnswers.get(i).answerId;

                if (editorMap != null && editorMap.get(answerId) != null && TextUtils.isEmpty(editorMap.get(answerId).getText())) {
                    return editorMap.get(answerId);
                }
            }
            return null;
        }
        return null;
    }
}
