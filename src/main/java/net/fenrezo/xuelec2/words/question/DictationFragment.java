/*
 * Dictation question page that plays a letter's audio, takes typed input and checks it against the
 * letter's lower-case text. The fragment reads a LetterBean from its bundle, builds its views and
 * a LetterChecker in initViews, then focuses the input, opens the keyboard and plays the audio
 * once it becomes visible. The first submit, from the action button or the keyboard's Done key,
 * shows the result and sets awaitingInput to false; after that the button calls finishSentence. On
 * a wrong answer the input is cleared and the checker is switched on for the next attempt.
 */
package net.fenrezo.xuelec2.words.question;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.KeyboardUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.helper.WordHelper;
import net.fenrezo.xuelec2.words.model.LetterBean;
import net.fenrezo.xuelec2.words.view.AudioSpeakerAnimView;

public class DictationFragment extends SmartSentenceFragment {

    /**
     * Bundle key shared by newInstance and onHandleArguments for the serialized LetterBean.
     */
    private static final String ARG_LETTER = "PARAM_LETTER";

    private AudioSpeakerAnimView audioView;
    private TextView wordView;
    private EditText inputView;
    private ImageView resultIcon;
    private ImageView actionButton;
    /**
     * Text watcher on the input that renders the answer into wordView and drives the result icon;
     * created in initViews from the letter's lower-case text.
     */
    private LetterChecker checker;

    private LetterBean letter;
    /**
     * True until the first submit; decides whether the action button and Done key submit the input
     * or finish the question.
     */
    private boolean awaitingInput = true;

    public static DictationFragment newInstance(LetterBean letter) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_LETTER, letter);
        DictationFragment fragment = new DictationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onHandleArguments(@Nullable Bundle savedInstanceState) {
        super.onHandleArguments(savedInstanceState);
        if (savedInstanceState != null) {
            letter = (LetterBean) savedInstanceState.getSerializable(ARG_LETTER);
        }
        if (letter == null) {
            letter = new LetterBean();
            ToastUtils.createSnackbar("");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bq;
    }

    @Override
    protected void initViews() {
        audioView = (AudioSpeakerAnimView) findView(R.id.m_);
        wordView = (TextView) findView(R.id.a30);
        inputView = (EditText) findView(R.id.gp);
        resultIcon = (ImageView) findView(R.id.ma);
        actionButton = (ImageView) findClickableView(R.id.m9);

        // Done follows the same two steps as the action button, except that once a result is shown
        // it finishes only when the checker reports completion and otherwise just hides the
        // keyboard; returning true consumes the Done action.
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (awaitingInput) {
                        submitInput();
                    } else if (checker.isCompleted()) {
                        finishSentence();
                    } else {
                        KeyboardUtils.hideKeyboard(getActivity());
                    }

                    return true;
                }
                return false;
            }
        });

        // The input text is drawn at 30 while empty and at 35 once anything is typed, in the
        // scaled units that setTextSize(float) uses.
        final float smallSize = 30;
        final float largeSize = 35;
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(inputView.getText())) {
                    inputView.setTextSize(smallSize);
                } else {
                    inputView.setTextSize(largeSize);
                }
            }
        });

        // Each view build starts unanswered: answer word and result icon hidden, and the submit
        // icon on the action button.
        awaitingInput = true;

        wordView.setVisibility(View.GONE);
        resultIcon.setVisibility(View.GONE);

        actionButton.setImageResource(R.mipmap.ez);

        // The checker takes the lower-case letter text with no hint extension and is added as a
        // second text watcher, after the size watcher.
        checker = new LetterChecker(this, letter.lowerCase, null);
        inputView.addTextChangedListener(checker);

        audioView.setAudioUrl(letter.audioKey);

        // This display text is also the reference that submitInput compares the typed answer
        // against.
        wordView.setText(checker.getDisplayText());
    }

    @Override
    protected void onVisibleLoad() {
        super.onVisibleLoad();
        //自动显示键盘和播放声音
        inputView.requestFocus();
        KeyboardUtils.showKeyboard(getContext(), inputView);
        audioView.play();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        audioView.pause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.m9) {
            if (awaitingInput) {
                submitInput();
            } else {
                finishSentence();
            }
        } else {
            super.onClick(v);
        }
    }

    private void submitInput() {
        // Trimmed, so input made only of spaces counts as empty and brings up the prompt asking
        // for what was heard.
        String input = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            ToastUtils.createSnackbar("请输入听到的内容");
        } else {
            // The reference is the checker's display text rather than letter.lowerCase itself,
            // compared through isAnswerMatch, which uses CollectionUtils2.isSameText.
            showResult(checker.isAnswerMatch(checker.getDisplayText().toString(), input), input);
        }
    }

    private void showResult(boolean correct, String answer) {
        actionButton.setImageResource(R.mipmap.dd);
        resultIcon.setVisibility(View.VISIBLE);

        // From here on the action button finishes instead of submitting, and Done finishes once
        // the checker is complete.
        awaitingInput = false;

        wordView.setVisibility(View.VISIBLE);
        if (correct) {

            wordView.setTextColor(getResources().getColor(R.color.dq));
            // Correct: the field is locked, showing the trimmed answer.
            inputView.setEnabled(false);
            inputView.setText(answer);
            resultIcon.setImageResource(R.mipmap.e1);
        } else {

            // Wrong: the typed answer moves into the hint, which getHintText hands to the checker,
            // and the field is cleared and refocused with the checker enabled.
            inputView.setHint(answer);
            checker.setEnabled(true);
            inputView.setText("");
            inputView.requestFocus();
            resultIcon.setImageResource(R.mipmap.e2);
        }

        WordHelper.playFeedbackSound(getContext(), correct);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        audioView.stop();
    }

    /**
     * Binds the shared SpellingWatcher logic to this fragment's views; as a non-static inner class
     * it reaches wordView, inputView and resultIcon directly.
     */
    private class LetterChecker extends SmartWordFragment.SpellingWatcher {

        private LetterChecker(XLBaseFragment fragment, String answer, String hintExtend) {
            super(fragment, answer, hintExtend);
        }

        @Override
        protected void setDisplayText(CharSequence s) {
            wordView.setText(s);
        }

        @Override
        protected void setWrongVisibility(int visibility) {
            resultIcon.setVisibility(visibility);
        }

        @Override
        protected void setIconRes(int iconRes) {
            resultIcon.setImageResource(iconRes);
        }

        @Override
        protected void onDelayedReset() {
            // Drops the last typed character and puts the cursor at the end, e.g. "ca" becomes "c"
            // with the cursor at 1; empty input is left as it is.
            String s = inputView.getText().toString();
            if (s.length() > 0) {
                inputView.setText(s.substring(0, s.length() - 1));
                inputView.setSelection(inputView.getText().toString().length());
            }
        }

        @Override
        protected CharSequence getHintText() {
            return inputView.getHint();
        }

        @Override
        protected boolean isAnswerMatch(@NonNull String source, @NonNull String target) {
            return CollectionUtils2.isSameText(source, target);
        }

        @Override
        protected boolean isCharMatch(char sourceChar, char targetChar) {
            // Each char is wrapped as a one-character string so single letters follow the same
            // isSameText rule as whole answers.
            return CollectionUtils2.isSameText(String.valueOf(sourceChar), String.valueOf(targetChar));
        }
    }
}
