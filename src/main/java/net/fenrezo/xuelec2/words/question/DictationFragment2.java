/*
 * Runs one dictation question: the student reads the translations, types the word, and sends it
 * through the base class's submitAnswer, whose reply arrives in onSubmitResult. The flags
 * submitMode and reviewMode route each Done key or action icon press through updateTitle. A wrong
 * reply turns the input into a copy exercise. HintWatcher checks the copy letter by letter and
 * draws progress on answerView and statusIcon. useTimer runs while the question is on screen,
 * stops at submit and restarts if the submit fails, and fillSubmitDTO reports its elapsed time.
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

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.StopWatch;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.KeyboardUtils;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.helper.WordDialogs;
import net.fenrezo.xuelec2.words.helper.WordHelper;
import net.fenrezo.xuelec2.words.model.RE_SubmitResponse;
import net.fenrezo.xuelec2.words.model.SmartWordSubmitDTO;
import net.fenrezo.xuelec2.words.model.WordDTO;
import net.fenrezo.xuelec2.words.model.WordTranslationDTO;

/**
 * Dictation question. The student types the word, and one action (icon tap or the keyboard's Done
 * key) moves through three phases: submit, then copy the word if it was wrong, then
 * showNextWord.
 */
public class DictationFragment2 extends SmartWordFragment {
    private TextView answerView;
    private EditText inputView;
    private ImageView statusIcon;
    private ImageView actionIcon;
    private HintWatcher hintWatcher;
    /**
     * Both flags start true, so the first action submits. They are set again in initViews for
     * every new view.
     */
    private boolean submitMode = true;
    private boolean reviewMode = true;

    private StopWatch useTimer = new StopWatch();

    public static DictationFragment2 newInstance(WordDTO dto) {
        DictationFragment2 fragmentSelectMeans = new DictationFragment2();
        fragmentSelectMeans.setArguments(putQuestion(dto, new Bundle()));
        return fragmentSelectMeans;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.c1;
    }

    @Override
    protected void initViews() {
        findClickableView(R.id.ii);
        View wordContainer = findView(R.id.uk);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) wordContainer.getLayoutParams();

        TextView meansLabel = findView(R.id.a70);
        answerView = findView(R.id.a30);

        inputView = findView(R.id.gp);
        // The keyboard's Done key goes through the same updateTitle path as the action icon, so
        // both advance the same phase.
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    updateTitle();
                    return true;
                }
                return false;
            }
        });
        statusIcon = findView(R.id.ma);

        actionIcon = findClickableView(R.id.m9);
        submitMode = true;
        reviewMode = true;
        answerView.setVisibility(View.GONE);
        statusIcon.setVisibility(View.GONE);
        actionIcon.setVisibility(View.VISIBLE);
        actionIcon.setImageResource(R.mipmap.dv);

        WordDTO wordDTO = getQuestion();
        meansLabel.setText(buildTranslationText(wordDTO));
        hintWatcher = new HintWatcher(this, wordDTO.content, wordDTO.contentWithPause);
        inputView.addTextChangedListener(hintWatcher);
        // The word container's layout weight follows the question's degree value.
        layoutParams.weight = wordDTO.degree;
        wordContainer.setLayoutParams(layoutParams);
        // answerView gets the watcher's text now but stays hidden until a submit succeeds.
        answerView.setText(hintWatcher.getDisplayText());
    }

    /**
     * Joins each translation as its type key followed by its content, with no separator between
     * them, one line per entry. For example [{n., 书}, {v., 预订}] gives "n.书\nv.预订". A null entry is
     * skipped, and a newline is only added once text exists, so a null first entry leaves no
     * leading blank line. An entry with both fields empty after earlier text still adds an empty
     * line.
     */
    private String buildTranslationText(@NonNull WordDTO wordDTO) {
        StringBuilder sb = new StringBuilder();
        if (!CollectionUtils2.isEmpty(wordDTO.translationList)) {
            for (int i = 0; i < wordDTO.translationList.size(); i++) {
                WordTranslationDTO dto = wordDTO.translationList.get(i);
                if (dto == null) {
                    continue;
                }
                if (i != 0 && sb.length() > 0) {
                    sb.append('\n');
                }
                if (!TextUtils.isEmpty(dto.wordTypeKey)) {
                    sb.append(dto.wordTypeKey);
                }
                if (!TextUtils.isEmpty(dto.transContent)) {
                    sb.append(dto.transContent);
                }
            }
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ii) {
            // The info view shows the memory strength drawn from the question's degree into
            // R.id.r1.
            WordHelper.showMemoryStrength(findView(R.id.r1), getQuestion().degree);
        } else if (v.getId() == R.id.m9) {
            updateTitle();
        }
    }

    /**
     * Order matters: submit first, then the copy check while reviewMode is set, and showNextWord
     * only after showCorrectedState has cleared reviewMode.
     */
    private void updateTitle() {
        if (submitMode) {
            submitWord();
        } else if (reviewMode) {
            finishRewrite();
        } else {
            showNextWord();
        }
    }

    private void submitWord() {
        // A blank or whitespace-only answer is refused with a prompt and sends nothing, so the
        // phase stays at submit.
        String inputValue = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(inputValue)) {
            ToastUtils.createSnackbar("请输入对应的单词");
            return;
        }
        // The input is locked and the keyboard hidden while the request is in flight.
        // onSubmitResult unlocks it on success and on failure.
        inputView.setEnabled(false);
        KeyboardUtils.hide(inputView);
        submitAnswer(true, false);
        useTimer.stop();
    }

    @Override
    protected void fillSubmitDTO(@NonNull SmartWordSubmitDTO submitDTO) {
        // The time and the content both come from the live views, so they reflect the moment this
        // DTO is filled.
        submitDTO.useTime = useTimer.getElapsedTime();
        submitDTO.content = inputView.getText().toString().trim();
    }

    @Override
    protected void onSubmitResult(boolean success, RE_SubmitResponse.WrapperDTO wrapperDTO) {
        // On failure submitMode stays true and the field is editable again, so the next action
        // retries the submit.
        inputView.setEnabled(true);
        if (success) {
            boolean needReWrite = true;
            String userContent = inputView.getText().toString().trim();
            // Without wordDetail in the reply the answer counts as wrong (needReWrite stays true),
            // and the typed text is kept as the user's content. An rw of 1 marks the answer as
            // right.
            if (wrapperDTO != null && wrapperDTO.wordDetail != null) {
                needReWrite = wrapperDTO.wordDetail.rw != 1;
                userContent = wrapperDTO.wordDetail.userAnswerContent;
            }

            inputView.setText(userContent);

            submitMode = false;
            answerView.setVisibility(View.VISIBLE);
            if (!needReWrite) {
                if (!TextUtils.isEmpty(getQuestion().content)) {
                    answerView.setText(getQuestion().content);
                }
                showCorrectedState();
            } else {
                // For the copy phase the student's wrong answer becomes the input hint and the
                // field is cleared. HintWatcher reads that hint through getHintText while it
                // compares each new letter.
                answerView.setTextColor(getResources().getColor(R.color.dg));
                hintWatcher.setEnabled(true);
                inputView.setHint(userContent);
                inputView.setText("");
                inputView.setEnabled(true);
                inputView.requestFocus();
                statusIcon.setImageResource(R.mipmap.e2);
                statusIcon.setVisibility(View.VISIBLE);

                reviewMode = true;
                actionIcon.setImageResource(R.mipmap.dv);
            }
            // The sound reflects the first answer: right only when no copy is needed.
            WordHelper.playFeedbackSound(getContext(), !needReWrite);
        } else {
            // Restarts timing so that a retried submit keeps counting the time spent.
            useTimer.start();
        }
    }

    /**
     * Final state for both a correct first answer and a finished copy. The input stays locked, and
     * clearing reviewMode sends the next action to showNextWord.
     */
    private void showCorrectedState() {
        answerView.setTextColor(getResources().getColor(R.color.dq));
        inputView.setEnabled(false);
        statusIcon.setImageResource(R.mipmap.e1);
        statusIcon.setVisibility(View.VISIBLE);

        reviewMode = false;
        actionIcon.setImageResource(R.mipmap.dx);
    }

    private void finishRewrite() {
        // Leaves the question only after the watcher reports the copy done. Disabling the watcher
        // first stops later text changes from redrawing the corrected state.
        if (hintWatcher.isCompleted()) {
            hintWatcher.setEnabled(false);
            showCorrectedState();
        } else {
            ToastUtils.createSnackbar("请先完成抄写");
        }
    }

    @Override
    protected void onVisibleLoad() {
        super.onVisibleLoad();
        // Timing starts each time the question becomes visible, not when its view is built.
        useTimer.start();
    }

    @Override
    public boolean onEvent(String action, Object obj) {
        return false;
    }

    @Override
    public void showHelpDialog() {
        WordDialogs.showMessageDialog(getContext(), getString(R.string.dq));
    }

    /**
     * Links the shared spelling checker to this screen's views. The checker's display text goes to
     * answerView, its state icon and visibility go to statusIcon, and its hint comes from the
     * input.
     */
    private class HintWatcher extends SpellingWatcher {

        public HintWatcher(SmartWordFragment fragment, String answerContent, String completeText) {
            super(fragment, answerContent, completeText);
        }

        @Override
        protected void setDisplayText(CharSequence text) {
            answerView.setText(text);
        }

        @Override
        protected void setWrongVisibility(int visibility) {
            statusIcon.setVisibility(visibility);
        }

        @Override
        protected void setIconRes(int iconRes) {
            statusIcon.setImageResource(iconRes);
        }

        @Override
        protected void onDelayedReset() {
            // On a delayed reset the last typed character is removed and the cursor moved to the
            // end, so the student retypes only that letter.
            String str = inputView.getText().toString();
            if (str.length() > 0) {
                inputView.setText(str.substring(0, str.length() - 1));
                inputView.setSelection(inputView.getText().toString().length());
            }
        }

        @Override
        protected CharSequence getHintText() {
            return inputView.getHint();
        }
    }

}
