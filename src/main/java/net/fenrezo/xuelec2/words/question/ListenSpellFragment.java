/*
 * Runs a listen-and-spell question: the word's audio plays when the page becomes visible, the
 * learner types what they heard, and submitAnswer in the base class sends it. When the verdict
 * arrives in onSubmitResult, a correct answer locks the input. A wrong answer turns on the
 * ListenSpellWatcher, and the learner must copy the answer until the watcher reports it completed.
 * inputMode flips to false after the first successful reply, and canRetry turns false once the
 * correct answer is shown. Together these decide which step updateTitle runs, and timer measures
 * the time reported with the submission.
 */
package net.fenrezo.xuelec2.words.question;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.common.tools.StopWatch;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.KeyboardUtils;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.model.RE_SubmitResponse;
import net.fenrezo.xuelec2.words.model.SmartWordSubmitDTO;
import net.fenrezo.xuelec2.words.model.WordDTO;
import net.fenrezo.xuelec2.words.helper.WordDialogs;
import net.fenrezo.xuelec2.words.helper.WordHelper;
import net.fenrezo.xuelec2.words.view.AudioSpeakerAnimView;

public class ListenSpellFragment extends SmartWordFragment {

    /**
     * Both flags are reset in initViews; inputMode only changes after a successful reply, and
     * canRetry only becomes false in showCorrectAnswer.
     */
    private boolean inputMode = true, canRetry = true;
    private TextView displayView;
    private EditText inputView;
    private ListenSpellWatcher watcher;
    private AudioSpeakerAnimView audioView;
    /**
     * Started when the page becomes visible, stopped after a submission is made, and started again
     * if that submission fails.
     */
    private StopWatch timer = new StopWatch();
    private ImageView statusIcon, actionButton;

    public static ListenSpellFragment newInstance(WordDTO question) {
        ListenSpellFragment fragment = new ListenSpellFragment();
        fragment.setArguments(putQuestion(question, new Bundle()));
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bz;
    }

    @Override
    protected void initViews() {
        audioView = findView(R.id.m_);
        TextView phoneticView = findView(R.id.a70);
        findClickableView(R.id.ii);
        View indicatorView = findView(R.id.uk);
        // The cast requires the indicator's parent to be a LinearLayout, otherwise a
        // ClassCastException is thrown here.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
        displayView = findView(R.id.a30);
        inputView = findView(R.id.gp);
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed; returning false lets other actions keep their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    updateTitle();
                    return true;
                }
                return false;
            }
        });
        statusIcon = findView(R.id.ma);
        actionButton = findClickableView(R.id.m9);
        inputMode = true;
        canRetry = true;
        // The display holds the answer text, so it stays hidden until a verdict arrives.
        displayView.setVisibility(View.GONE);
        statusIcon.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setImageResource(R.mipmap.ds);
        WordDTO question = getQuestion();
        // The watcher's enabled flag starts false, so the first attempt is typed unchecked;
        // onSubmitResult only enables it after a wrong answer.
        watcher = new ListenSpellWatcher(this,question.content,question.contentWithPause);
        inputView.addTextChangedListener(watcher);
        audioView.setAudioUrl(question.standardAudioKey);
        phoneticView.setText(question.standardPhoneticSymbol);
        lp.weight = question.degree;
        indicatorView.setLayoutParams(lp);
        displayView.setText(watcher.getDisplayText());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.ii) {
            WordHelper.showMemoryStrength(findView(R.id.r1), getQuestion().degree);
        }else if( viewId == R.id.m9){
            updateTitle();
        }
    }

    /**
     * The Done key and the action button share this. In inputMode it submits. After a wrong answer
     * it checks the copy-typing. After a correct one, showNextWord() moves on.
     */
    private void updateTitle() {
        if (inputMode) {
            submitInput();
        } else if (canRetry) {
            retryInput();
        } else {
            showNextWord();
        }
    }

    private void submitInput() {
        String typedText = inputView.getText().toString().trim();
        // The text is trimmed first, so whitespace-only input counts as empty and nothing is sent.
        if (TextUtils.isEmpty(typedText)) {
            ToastUtils.createSnackbar("请输入听到的内容");
            return;
        }
        // Locks the input while the request is pending; onSubmitResult enables it again first
        // thing.
        inputView.setEnabled(false);
        KeyboardUtils.hideKeyboard(inputView);
        // When a request is actually sent, fillSubmitDTO runs inside this call, so useTime is read
        // before the timer is stopped below.
        submitAnswer(true, false);
        timer.stop();
    }


    @Override
    protected void fillSubmitDTO(@NonNull SmartWordSubmitDTO dto) {
        dto.useTime = timer.getElapsedTime();
        dto.content = inputView.getText().toString().trim();
    }

    @Override
    protected void onSubmitResult(boolean success, RE_SubmitResponse.WrapperDTO response) {
        inputView.setEnabled(true);
        if (success) {
            boolean correct = false;
            String answer = inputView.getText().toString().trim();
            if (response != null && response.wordDetail != null) {
                correct = response.wordDetail.rw == 1;
                answer = response.wordDetail.userAnswerContent;
            }
            inputView.setText(answer);
            inputMode = false;
            displayView.setVisibility(View.VISIBLE);
            if (correct) {
                if (!TextUtils.isEmpty(getQuestion().content)) {
                    displayView.setText(getQuestion().content);
                }
                showCorrectAnswer();
            } else {
                // Order matters here: the watcher is enabled and the hint set before the text is
                // cleared, so clearing it runs afterTextChanged with empty input and markSequence
                // colors the display by where the submitted answer first departs from the correct
                // one.
                displayView.setTextColor(getResources().getColor(R.color.eb));
                watcher.setEnabled(true);
                inputView.setHint(answer);
                inputView.setText("");
                inputView.setEnabled(true);
                inputView.requestFocus();
                statusIcon.setImageResource(R.mipmap.e2);
                statusIcon.setVisibility(View.VISIBLE);
                canRetry = true;
                actionButton.setImageResource(R.mipmap.ds);
            }
            WordHelper.playFeedbackSound(getContext(), correct);
        } else {
            // After a failure inputMode is still true and the input was re-enabled above, so the
            // learner can submit again with the clock running.
            timer.start();
        }
    }

    /**
     * Reached from a correct verdict and from a finished copy; clearing canRetry makes the next
     * Done or button press move to the next word.
     */
    private void showCorrectAnswer() {
        displayView.setTextColor(getResources().getColor(R.color.dq));
        inputView.setEnabled(false);
        statusIcon.setImageResource(R.mipmap.e1);
        statusIcon.setVisibility(View.VISIBLE);
        canRetry = false;
        actionButton.setImageResource(R.mipmap.dt);
    }

    private void retryInput() {
        // completed is set only by the watcher's onCorrect, that is, when the copied text equals
        // the full answer.
        if (watcher.isCompleted()) {
            watcher.setEnabled(false);
            showCorrectAnswer();
        } else {
            ToastUtils.createSnackbar("请先完成抄写");
        }
    }

    @Override
    protected void onVisibleLoad() {
        super.onVisibleLoad();
        // super.onVisibleLoad already starts the activity's timer; this starts the per-question
        // timer and the audio.
        timer.start();
        audioView.play();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        audioView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        audioView.stop();
    }

    @Override
    public boolean onEvent(String eventTag, Object obj) {
        // No events are handled, so none are consumed.
        return false;
    }

    @Override
    public void showHelpDialog() {
        WordDialogs.showMessageDialog(getContext(), getString(R.string.dp));
    }

    private class ListenSpellWatcher extends SpellingWatcher {

        private ListenSpellWatcher(SmartWordFragment host, String rawContent, String fillGrammar) {
            super(host, rawContent, fillGrammar);
        }

        @Override
        protected void setDisplayText(CharSequence text) {
            displayView.setText(text);
        }

        @Override
        protected void setWrongVisibility(int visibility) {
            statusIcon.setVisibility(visibility);
        }

        /**
         * Removes the last typed character after a mismatch. For example, with answer "cat" and
         * input "cx", the x is marked wrong and 100 ms later the input becomes "c", which runs
         * afterTextChanged again.
         */
        @Override
        protected void onDelayedReset() {
            String text = inputView.getText().toString();
            if (text.length() > 0) {
                inputView.setText(text.substring(0, text.length() - 1));
                // Keeps the cursor at the end after the text is replaced.
                inputView.setSelection(inputView.getText().toString().length());
            }
        }

        @Override
        protected void setIconRes(int res) {
            statusIcon.setImageResource(res);
        }

        @Override
        protected CharSequence getHintText() {
            return inputView.getHint();
        }
    }
}
