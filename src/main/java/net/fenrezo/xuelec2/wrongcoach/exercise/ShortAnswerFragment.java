/*
 * Short-answer page with a single free-text EditText and two players for the question audio. The
 * first saved user answer seeds userAnswer. The base class's shared textWatcher then replaces that
 * answer with the full text on each edit and reports it to the host. In pre-test mode the field is
 * disabled and the question content is shown as the right answer.
 */
package net.fenrezo.xuelec2.wrongcoach.exercise;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.KeyboardUtils;
import net.fenrezo.android.media.audio.widget.AudioImageIconView;
import net.fenrezo.android.ui.question.QuestionExtras;
import net.fenrezo.android.ui.question.answer.M_UserAnswerOption;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.wrongcoach.model.M_LearnQuestion;
import net.fenrezo.xuelec2.wrongcoach.view.RequireView;

public class ShortAnswerFragment extends BaseAnswerFragment {
    private EditText answerEdit;
    private AudioImageIconView audioPlayerMain;
    private AudioImageIconView audioPlayerHint;

    public ShortAnswerFragment() {

    }

    public static ShortAnswerFragment newInstance(int questionIndex, M_LearnQuestion question, QuestionExtras userAnswer) {
        ShortAnswerFragment fragment = new ShortAnswerFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_QUESTION_INDEX, questionIndex);
        args.putSerializable(KEY_QUESTION, question);
        args.putSerializable(KEY_USER_ANSWER, userAnswer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onHandleArguments(@Nullable Bundle arguments) {
        super.onHandleArguments(arguments);
        initTextAnswer();
    }

    private void initTextAnswer() {
        // Only the first saved answer is used, or "" when there is none. The local variable
        // shadows the field, so the field is reached through this.userAnswer.
        userAnswer.fillAnswers.clear();
        userAnswer.userAnswerOptions.clear();
        List<String> userAnswerList = question.getUserAnswerList();
        String userAnswer = CollectionUtils2.isEmpty(userAnswerList) ? "" : userAnswerList.get(0);
        this.userAnswer.fillAnswers.add(userAnswer);
        this.userAnswer.userAnswerOptions.add(new M_UserAnswerOption("", userAnswer));
    }

    @Override
    protected void initContentView() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.ee, scrollView, false);
        scrollView.addView(contentView);
        typeText = (TextView) contentView.findViewById(R.id.a4a);
        requireView = (RequireView) contentView.findViewById(R.id.q7);
        answerEdit = (EditText) contentView.findViewById(R.id.gl);
        audioPlayerMain = (AudioImageIconView) contentView.findViewById(R.id.d1);
        audioPlayerHint = (AudioImageIconView) contentView.findViewById(R.id.d2);
    }

    @Override
    public void initData() {
        requireView.setData(null, null, null, null, "附件：", question.getQuestionFileList());

        audioPlayerMain.setAudioUrl(question.audioUrl);
        // The hint player plays the same audio at 0.8 speed.
        audioPlayerHint.setAudioUrlWithSpeed(question.audioUrl, 0.8f);
        // initTextAnswer always leaves exactly one option, so index 0 exists. Setting the text
        // before adding the watcher keeps the initial fill from being reported as an edit.
        answerEdit.setText(userAnswer.userAnswerOptions.get(0).getUserAnswer());
        answerEdit.addTextChangedListener(textWatcher);
        answerEdit.setEnabled(isAnswerEditable());
    }

    @Override
    protected String getAnswerText() {
        // Used by the base class as the right-answer text in pre-test mode.
        return question.getContent();
    }


    @Override
    protected void onVisibleLoad() {
        // The base call hides the keyboard; in edit mode it is then shown again for the answer
        // field.
        super.onVisibleLoad();
        if (isAnswerEditable()) {
            KeyboardUtils.showSoftKeyboard(getContext(), answerEdit);
        }
    }
}
