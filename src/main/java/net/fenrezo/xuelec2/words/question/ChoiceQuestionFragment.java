/*
 * Multiple-choice question page built on BaseQuestionFragment. newInstance packs the question into
 * the bundle, inflateContent adds the choice layout into the shared scroll view, and initData
 * binds the prompt, title and options. The prompt is the translation, the word's content or audio,
 * chosen from question.wordType and standardAudioKey. Picking an option stores the answer object
 * from the options layout and asks the host for the next question; that answer reaches the host
 * later through submitAnswer.
 */
package net.fenrezo.xuelec2.words.question;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.ui.magictext.MagicImageTextView;
import net.fenrezo.android.ui.question.AnswerStates;
import net.fenrezo.android.ui.question.QuestionExtras;
import net.fenrezo.android.ui.question.QuestionUtils;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.model.TestQuesDTO;
import net.fenrezo.xuelec2.words.view.AudioSpeakerAnimView;
import net.fenrezo.xuelec2.words.view.QuestionSelectLayout;

public class ChoiceQuestionFragment extends BaseQuestionFragment {

    private MagicImageTextView wordView;
    private AudioSpeakerAnimView audioView;
    private QuestionSelectLayout optionsLayout;


    public static ChoiceQuestionFragment newInstance(int index, TestQuesDTO question, QuestionExtras userAnswer) {
        ChoiceQuestionFragment choiceQuestionFragment = new ChoiceQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_QUESTION_INDEX, index);
        bundle.putSerializable(PARAM_QUESTION, question);
        bundle.putSerializable(PARAM_USER_ANSWER, userAnswer);
        // The label "选择题" goes into the bundle, but bindQuestion later overwrites typeName with a
        // more specific label.
        bundle.putString(PARAM_QUESTION_TYPE_STR, "选择题");
        choiceQuestionFragment.setArguments(bundle);
        return choiceQuestionFragment;
    }

    @Override
    protected void onHandleArguments(@Nullable Bundle savedInstanceState) {
        super.onHandleArguments(savedInstanceState);
        ensureUserAnswer();
    }

    private void ensureUserAnswer() {
        if (userAnswer == null) {
            userAnswer = new QuestionExtras();
        }
    }

    @Override
    protected void inflateContent() {
        // Inflated with attachToRoot false and then added explicitly, so contentView holds the
        // inflated root itself.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.bx, scrollView, false);
        scrollView.addView(contentView);
        titleView = (TextView) contentView.findViewById(R.id.a4a);
        wordView = (MagicImageTextView) contentView.findViewById(R.id.zd);
        audioView = (AudioSpeakerAnimView) contentView.findViewById(R.id.cx);
        optionsLayout = (QuestionSelectLayout) contentView.findViewById(R.id.u_);
    }

    @Override
    public void initData() {
        super.initData();
        bindQuestion();
    }

    private void bindQuestion() {

        // wordType 2 shows the translation and 1 shows the word's content. Any other value is an
        // audio question; without an audio key the speaker is hidden and the label is left empty.
        if (question.wordType == 2) {
            wordView.setMagicTextAndAlign(question.translation);
            typeName = "汉译英·选择正确的词义";
        } else if (question.wordType == 1) {
            wordView.setMagicTextAndAlign(question.content);
            typeName = "英译汉·选择正确的词义";
        } else if (TextUtils.isEmpty(question.standardAudioKey)) {
            audioView.setVisibility(View.GONE);
            typeName = "";
        } else {
            typeName = "根据听到的读音，选择正确的词义";
            audioView.setVisibility(View.VISIBLE);
            audioView.setAudioUrl(question.standardAudioKey);
        }

        // Rewritten here so the title reflects the typeName chosen just above. For example, index
        // 0 with wordType 1 gives "1.英译汉·选择正确的词义".
        titleView.setText(String.format("%d.%s", questionIndex + 1, typeName));

        // Option states are built from the stored user answer, the options, the correct option,
        // the answerable flag and whether question.rw counts as true.
        HashMap<String, AnswerStates.OptionState> optionStates = QuestionUtils.buildStatesForAnswer(question.userAnswerContent, question.options, question.correctOption, isAnswerable(), CollectionUtils2.isTrue(question.rw));

        optionsLayout.bindOptions(question.options, optionStates, true, isAnswerable(), userAnswer);
        optionsLayout.setOptionClickListener(new QuestionSelectLayout.OptionClickListener() {
            @Override
            public void onOptionClick(QuestionExtras userAnswer) {
                // The layout hands over its own answer object, which replaces the field. It
                // reaches the host when submitAnswer runs on invisibility, not here.
                ChoiceQuestionFragment.this.userAnswer = userAnswer;
                requestNext();
            }
        });
    }

    @Override
    protected void onVisibleLoad() {
        super.onVisibleLoad();
        if (isAnswerable() && audioView != null && audioView.isShown()) {
            audioView.performClick();
        }
    }
}
