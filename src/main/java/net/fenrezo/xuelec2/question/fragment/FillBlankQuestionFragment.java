/*
 * Fill-in-the-blank page. answerTexts holds each blank's current text keyed by answerId, seeded
 * from the question's saved content when arguments are handled. initData creates one hidden
 * MagicLatexEditText per blank inside a FrameLayout, then hands the question content and answer
 * entities to the MagicImageTextView, which reports where each blank is drawn through onImageDrawn
 * so the matching editor is shown and moved over it. In answering mode each edit updates
 * answerTexts and the host's answer; in answer mode editors are disabled and the joined answers
 * fill the bottom view.
 */
package net.fenrezo.xuelec2.question.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;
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
import net.fenrezo.android.ui.question.QuestionUtils;
import net.fenrezo.android.ui.tools.LatexUtils;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.question.cover.AnswerUtils;
import net.fenrezo.xuelec2.question.model.C2QuestionDetailDTO;
import net.fenrezo.xuelec2.question.model.M_C2UserAnswer;

public class FillBlankQuestionFragment extends BaseQuestionFragment implements MagicImageTextView.ViewPositionListener {
    /**
     * View tag key under which each editor keeps the last bounds applied to it.
     */
    private static final int TAG_BOUNDS = R.id.rt;
    FrameLayout answerContainer;
    MagicImageTextView questionText;
    private LatexUtils imagePicker;
    @SaveInstance
    private LinkedHashMap<String, String> answerTexts; //UI状态缓存,answerId:answerText

    /**
     * Filled by createAnswerEditors; read by the position, focus and image-input callbacks.
     */
    private HashMap<String, MagicLatexEditText> answerEditors;//answerId:MagicEditText

    public static FillBlankQuestionFragment newInstance(C2QuestionDetailDTO question, int index, boolean showAnswer) {
        FillBlankQuestionFragment fragment = new FillBlankQuestionFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_QUESTION_INDEX, index);
        arguments.putSerializable(KEY_QUESTION, question);
        // The boolean is stored boxed as Serializable; the base class still reads it back with
        // getBoolean.
        arguments.putSerializable(KEY_IS_SHOW_ANSWER, showAnswer);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void onHandleArguments(@Nullable Bundle arguments) {
        super.onHandleArguments(arguments);
        // Runs after the base fills question, so question and its answers list must be non-null
        // here. A null scontent is stored as an empty string, and a repeated answerId keeps the
        // later content.
        answerTexts = new LinkedHashMap<>(question.answers.size());
        for (C2QuestionDetailDTO.AnswerOption answerOption : question.answers) {
            String scontent = answerOption.scontent;
            if (scontent == null) {
                scontent = "";
            }
            answerTexts.put(answerOption.answerId, scontent);
        }
    }

    @Override
    protected int getLayoutResId() {
        return net.fenrezo.xuelec2.R.layout.e5;
    }

    @Override
    protected void initBodyViews() {
        imagePicker = new LatexUtils(this);
        answerContainer = findView(R.id.hg);
        questionText = findView(R.id.a0p);
    }

    @Override
    public void initData() {
        // Editors are created before the text is set, because onImageDrawn only moves editors
        // already in answerEditors and ignores other ids.
        createAnswerEditors();
        questionText.setViewPositionListener(this);
        questionText.setTextColor(answerColor);

        questionText.setInputData(question.content, AnswerUtils.buildAnswerEntities(question.answers, answerTexts));
    }

    @Override
    protected String getAnswerText() {
        // Joins every non-empty answerContent, colorized, with single spaces, then drops the
        // leading space; answers 3, empty and x give 3 x. A null or empty list gives an empty
        // string.
        StringBuilder stringBuilder = new StringBuilder();
        List<C2QuestionDetailDTO.AnswerOption> answers = question.answers;
        if (CollectionUtils2.isEmpty(answers)) {
            return "";
        } else {
            for (int i = 0; i < answers.size(); i++) {
                C2QuestionDetailDTO.AnswerOption answerOption = answers.get(i);
                if (answerOption != null && !TextUtils.isEmpty(answerOption.answerContent)) {
                    stringBuilder.append(" ")
                            .append(MagicTextUtils.colorizeText(answerOption.answerContent, true));
                }
            }
            return stringBuilder.length() > 0 ? stringBuilder.substring(1) : stringBuilder.toString();
        }
    }


    private void createAnswerEditors() {
        // maxIndex counts null entries too, so when the last answer is null no editor gets the
        // Done action.
        int maxIndex = question.answers.size() - 1;
        answerEditors = new HashMap<>(question.answers.size() + 1);

        HashMap<String, AnswerStates.OptionState> answerStatesMap = AnswerUtils.buildAnswerStates(question.answers, showAnswer);

        for (int i = 0; i <= maxIndex; i++) {
            C2QuestionDetailDTO.AnswerOption answer = question.answers.get(i);
            if (answer == null) {
                continue;
            }
            final String answerId = answer.answerId;
            final MagicLatexEditText editor = new MagicLatexEditText(getContext());
            // Hidden until its blank is first reported through onImageDrawn.
            editor.setVisibility(View.GONE);
            // A blank missing from the cache starts empty.
            String answerText = answerTexts.containsKey(answerId) ? answerTexts.get(answerId) : "";
            //重置长度
            int maxLen = QuestionUtils.maxLengthOf(answer.answerContent);
            editor.setTextLength(answerText.length(), maxLen);
            answerContainer.addView(editor);
            answerEditors.put(answerId, editor);
            editor.setImageEditListener(answerId, questionText);

            AnswerStates.OptionState answerState = answerStatesMap.get(answerId);
            editor.setAnswerText(answerText, answerState);

            // Review mode disables editing; the watcher and IME actions below are set only when
            // answerable.
            editor.setEnabled(isAnswerable());

            if (isAnswerable()) {
                editor.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Stores getRealText rather than the displayed Editable, then pushes the
                        // whole map to the host answer; answerHost is non-null here because the
                        // watcher exists only when answerable.
                        if (s != null) {
                            answerTexts.put(answerId, editor.getRealText());
                            M_C2UserAnswer userAnswer = answerHost.getUserAnswer(question.queId);
                            if (userAnswer != null) {
                                userAnswer.refreshFillText(answerTexts);
                            }
                        }
                    }
                });
                // The last blank gets Done and the others Next; the keyboard is hidden when the
                // last editor is built.
                if (i == maxIndex) {
                    editor.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    KeyboardUtils.hideKeyboard(getActivity());
                } else {
                    editor.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }
            }

        }
    }


    @Override
    public void onInputInfoChanged(HashMap<String, String> inputInfoMap) {
        // Passes the input info and the editor map on to the LatexUtils helper.
        imagePicker.bindInputInfo(inputInfoMap, answerEditors);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the same helper after the base handling.
        imagePicker.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onImageDrawn(String inputId, int left, int top, int right, int bottom) {
        // The first report stores the bounds in the editor's tag and applies them; later reports
        // re-apply layout only when IntRect.matches says the bounds changed, so repeated draws of
        // the same rectangle cause no layout change. Unknown ids are ignored.
        MagicEditText editor = answerEditors.get(inputId);
        if (editor != null) {
            if (editor.getVisibility() == View.GONE) {
                editor.setVisibility(View.VISIBLE);
            }
            IntRect leftBoundsTag = (IntRect) editor.getTag(TAG_BOUNDS);
            if (leftBoundsTag == null) {
                editor.setTag(TAG_BOUNDS, new IntRect(left, top, right, bottom));
                setEditBounds(editor, left, top, right, bottom);
            } else {
                if (!leftBoundsTag.matches(left, top, right, bottom)) {
                    leftBoundsTag.setLeft(left); //刷新tag里面的left、top值
                    leftBoundsTag.setTop(top);
                    leftBoundsTag.setRight(right);
                    leftBoundsTag.setBottom(bottom);
                    setEditBounds(editor, left, top, right, bottom);
                }
            }
        }
    }

    /**
     * left and top become margins inside the FrameLayout; the third and fourth values are used
     * directly as width and height. The cast holds because editors are added to the FrameLayout
     * with addView and no params of their own.
     */
    private void setEditBounds(MagicEditText editText, int left, int top, int width, int height) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) editText.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.setMargins(left, top, 0, 0);
        editText.setLayoutParams(layoutParams);
    }

    @Override
    protected void onVisibleLoad() {
        super.onVisibleLoad();
        // Only answering pages move focus and show the keyboard.
        if (isAnswerable()) {
            focusFirstEmptyEditor();
        }
    }

    /**
     * Focuses the first empty blank and opens the keyboard for it; when none is empty the keyboard
     * is hidden.
     */
    public void focusFirstEmptyEditor() {
        MagicEditText emptyAnswerEditText = findFirstEmptyEditText();
        if (emptyAnswerEditText == null) {
            KeyboardUtils.hideKeyboard(getActivity());
        } else {
            emptyAnswerEditText.requestFocus();
            KeyboardUtils.showKeyboard(getActivity(), emptyAnswerEditText);
        }
    }

    /**
     * Scans in question.answers order and skips ids with no editor; with blank A filled and B
     * empty it returns B's editor. Returns null before editors exist or when every editor has
     * text.
     */
    private MagicEditText findFirstEmptyEditText() {
        if (CollectionUtils2.isEmpty(question.answers)) {
            return null;
        }
        for (int i = 0; i < question.answers.size(); i++) {
            String answerId = question.answers.get(i).answerId;
            if (answerEditors != null && answerEditors.get(answerId) != null &&
                    TextUtils.isEmpty(answerEditors.get(answerId).getText())) {
                return answerEditors.get(answerId);
            }
        }
        return null;
    }
}
