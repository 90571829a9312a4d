/*
 * Dictation question page where the user hears a word and types it. In answer mode the input field
 * gets the base class's answerWatcher, so every edit goes to the host. In review mode the field is
 * hidden and a two-line HTML text shows the correct option above the user's answer. The audio
 * prompt plays each time the page becomes visible.
 */
package net.fenrezo.xuelec2.words.question;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.ui.question.QuestionExtras;
import net.fenrezo.android.ui.widget.custom.NoEmojiEditText;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.model.TestQuesDTO;
import net.fenrezo.xuelec2.words.view.AudioSpeakerAnimView;

public class DictationQuestionFragment extends BaseQuestionFragment {
    private NoEmojiEditText inputView;
    private TextView answerView;
    private AudioSpeakerAnimView speakerView;

    /**
     * Colour of the user's answer line in review mode: COLOR_CORRECT when
     * CollectionUtils2.isTrue(question.rw) holds, otherwise COLOR_WRONG.
     */
    private static final String COLOR_CORRECT = "#36bb5e";
    private static final String COLOR_WRONG = "#e1606b";

    public static DictationQuestionFragment newInstance(int index, TestQuesDTO question, QuestionExtras userAnswer) {
        Bundle bundle = new Bundle();
        DictationQuestionFragment dictationQuestionFragment = new DictationQuestionFragment();
        bundle.putInt(PARAM_QUESTION_INDEX, index);
        bundle.putSerializable(PARAM_QUESTION, question);
        bundle.putSerializable(PARAM_USER_ANSWER, userAnswer);
        bundle.putString(PARAM_QUESTION_TYPE_STR, "听写题");
        dictationQuestionFragment.setArguments(bundle);
        return dictationQuestionFragment;
    }

    @Override
    protected void onHandleArguments(@Nullable Bundle savedInstanceState) {
        super.onHandleArguments(savedInstanceState);
    }

    @Override
    protected void inflateContent() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.bw, scrollView, false);
        scrollView.addView(contentView);
        titleView = (TextView) contentView.findViewById(R.id.a4a);
        inputView = (NoEmojiEditText) contentView.findViewById(R.id.gv);
        answerView = (TextView) contentView.findViewById(R.id.a57);
        speakerView = (AudioSpeakerAnimView) contentView.findViewById(R.id.cx);
    }

    @Override
    public void initData() {
        super.initData();
        bindAnswerView();

    }

    private void bindAnswerView() {
        speakerView.setAudioUrl(question.standardAudioKey);

        if (isAnswerable()) {
            inputView.setVisibility(View.VISIBLE);
            answerView.setVisibility(View.GONE);
            // The watcher is attached only in answer mode, so review mode never sends text changes
            // to the host.
            inputView.addTextChangedListener(answerWatcher);
        } else {
            inputView.setVisibility(View.GONE);
            answerView.setVisibility(View.VISIBLE);
            String colorRight = CollectionUtils2.isTrue(question.rw) ? COLOR_CORRECT : COLOR_WRONG;
            // The user's text is HTML-encoded before it goes into the markup, so characters such
            // as < or & in a typed answer display literally.
            answerView.setText(Html.fromHtml(String.format("<font color ='#212121'>%s</font><br/><font color = '%s'>%s</font>",
                    question.correctOption, colorRight, TextUtils.htmlEncode(String.valueOf(question.userAnswerContent)))));
        }
    }

    @Override
    protected void onVisibleLoad() {
        super.onVisibleLoad();
        // Unlike the choice page, playback starts whether or not the page is answerable.
        speakerView.performClick();
    }
}
