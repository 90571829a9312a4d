/*
 * Base for one smart-word question page: it reads the WordDTO from its arguments and forwards
 * timing, recording and navigation to the hosting SmartWordQuesActivity. It runs the answer
 * submission and hands the outcome to subclasses through onSubmitResult, while subclasses supply
 * the submitted fields in fillSubmitDTO and a help dialog. The nested SpellingWatcher compares an
 * edit field with a fixed answer after every edit. It fills in placeholder characters
 * automatically, colors a copy of the answer with correct and wrong spans, and after a mismatch
 * posts itself so onDelayedReset runs 100 ms later.
 */
package net.fenrezo.xuelec2.words.question;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.util.List;

import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.activity.SmartWordQuesActivity;
import net.fenrezo.xuelec2.words.model.RE_SubmitResponse;
import net.fenrezo.xuelec2.words.model.SmartWordSubmitDTO;
import net.fenrezo.xuelec2.words.model.WordDTO;

import org.json.JSONObject;

/**
 * Base for one smart-word question page. Submission needs a SmartWordQuesActivity host. Without
 * one, submitAnswer does nothing and recordWords/stopRecording fall back to onAnalysisFail().
 */
public abstract class SmartWordFragment extends XLBaseFragment {
    protected static final String KEY_QUESTION = "PARAM_KEY_QUES";

    /**
     * Stays null when the host is not a SmartWordQuesActivity, which turns submission into a no-op
     * and sends recording calls to onAnalysisFail.
     */
    protected SmartWordQuesActivity activity;
    /**
     * answered becomes true only after a reply with a non-null wrapper; finishAfterSubmit and
     * showLoading hold what the latest submitAnswer call asked for and are read when the pending
     * reply arrives.
     */
    private boolean answered, finishAfterSubmit, showLoading;
    /**
     * Built once per fragment and refilled on every send, so a resend after a failure reuses the
     * same object.
     */
    private SmartWordSubmitDTO submitDTO;
    /**
     * Non-null exactly while a request is in flight; both callbacks clear it.
     */
    private XLCall<RE_SubmitResponse> submitCall;
    private WordDTO question;

    protected static Bundle putQuestion(@NonNull WordDTO question, @NonNull Bundle bundle) {
        bundle.putSerializable(KEY_QUESTION, question);
        return bundle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SmartWordQuesActivity) {
            activity = (SmartWordQuesActivity) context;
        }
    }

    @Override
    protected void onHandleArguments(@Nullable Bundle bundle) {
        super.onHandleArguments(bundle);
        if (bundle != null) {
            question = (WordDTO) bundle.getSerializable(KEY_QUESTION);
        }
        // The snackbar is the only reaction; question stays null and getQuestion later substitutes
        // an empty WordDTO.
        if (question == null) {
            ToastUtils.createSnackbar("无效题目，请重试");
        }
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onVisibleLoad() {
        super.onVisibleLoad();
        if (activity != null) {
            activity.startTimer();
        }
    }

    protected void showNextWord() {
        if (activity != null) {
            activity.showNextWord();
        }
    }

    @NonNull
    protected WordDTO getQuestion() {
        // Callers never get null: a missing question becomes a fresh WordDTO whose fields keep
        // their defaults.
        if (question == null) {
            question = new WordDTO();
        }
        return question;
    }

    /**
     * Sends at most one request per question. Once answered, only finish=true has an effect,
     * calling showNextWord(). A repeat call while a request is pending only updates the flags,
     * and may show loading.
     */
    protected final void submitAnswer(boolean showLoading, boolean finish) {
        if (activity == null) {
            return;
        }
        if (this.answered) {
            if (finish) {
                showNextWord();
            }
            return;
        }
        if (showLoading) {
            showLoading("提交中");
        }
        this.finishAfterSubmit = finish;
        // A pending loading indicator is kept on. For example, a first call with showLoading=true
        // sends the request, and a second call with false while it is pending still leaves the
        // flag true, so the reply dismisses the indicator.
        this.showLoading = showLoading || (submitCall != null && this.showLoading);
        // A repeat call during a pending request stops here, so only the flags above change.
        if (submitCall != null) {
            return;
        }
        if (this.submitDTO == null) {
            this.submitDTO = createSubmitDTO();
        }
        // Refilled before every send, so each attempt carries the subclass's current values.
        fillSubmitDTO(this.submitDTO);

        submitCall = activity.submitAnswer(this.submitDTO)
                .execute(this, new HttpCallBack<RE_SubmitResponse>() {

                    @Override
                    public void onReqSuccess(RE_SubmitResponse result) {
                        // A reply without a wrapper is handled as a failure, so answered stays
                        // false and the question can be submitted again.
                        if (result.wrapper == null) {
                            onReqFailed(null, null);
                            return;
                        }
                        submitCall = null;
                        // Set before onSubmitResult runs, so a submitAnswer made from inside it
                        // sees the question as answered.
                        answered = true;
                        if (SmartWordFragment.this.showLoading) {
                            dismissLoading();
                        }
                        onSubmitResult(true, result.wrapper);
                        if (finishAfterSubmit) {
                            showNextWord();
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMessage, String duplicateChooseQuesId) {
                        // Loading is dismissed and the error shown only when loading was requested
                        // for this request.
                        submitCall = null;
                        onSubmitResult(false, null);
                        if (SmartWordFragment.this.showLoading) {
                            dismissLoading();
                            ToastUtils.createSnackbarOrDefault(errorMessage, "提交失败，请重试");
                        }
                    }
                });
    }

    /**
     * 提交发起回调
     */
    protected void onSubmitResult(boolean success, RE_SubmitResponse.WrapperDTO response) {

    }

    public void onAnalysisFail() {
    }

    /**
     * itemType comes from the activity's word arguments; wordId may be the default value if no
     * question was passed.
     */
    private SmartWordSubmitDTO createSubmitDTO() {
        SmartWordSubmitDTO dto = new SmartWordSubmitDTO();
        dto.wordId = getQuestion().wordId;
        if (activity != null) {
            dto.itemType = activity.getWordArgs().getMode();
        }
        return dto;
    }

    protected final void recordWords(List<String> words) {
        if (activity == null) {
            onAnalysisFail();
            return;
        }
        activity.recordWords(words);
    }

    protected final void stopRecording() {
        if (activity == null) {
            onAnalysisFail();
            return;
        }
        activity.stopRecording();
    }

    public void onAnalysisStart(){

    }

    public void onAnalysisScore(int score, JSONObject result) {

    }

    protected abstract void fillSubmitDTO(@NonNull SmartWordSubmitDTO dto);

    public abstract void showHelpDialog();

    /**
     * Turns an edit field into a copy exercise against a fixed answer. Subclasses decide where the
     * colored answer, the status icon and the hint live, and how the bad character is removed in
     * onDelayedReset. It must be registered as the field's TextWatcher and switched on with
     * setEnabled(true).
     */
    public abstract static class SpellingWatcher implements TextWatcher, Runnable {

        @NonNull
        private final String answer;
        private final SpannableStringBuilder displayText;
        private ForegroundColorSpan correctSpan;
        private ForegroundColorSpan wrongSpan;
        /**
         * ignoreChange is set just before the watcher edits the text itself, so the nested
         * callbacks of that edit return at once; the nested afterTextChanged clears it again.
         */
        private boolean enabled = false;
        private boolean ignoreChange = false;
        private boolean appended;
        private boolean delayPending = false;
        private boolean completed = false;
        /**
         * Any answer character found in this array is treated as a fixed filler that the watcher
         * inserts itself instead of expecting it typed.
         */
        private Character[] placeholders = {'•'};
        /**
         * Index of a placeholder removed by a single-character delete, or -1; it is consumed by
         * the next afterTextChanged.
         */
        private int pendingDeleteIndex = -1;
        private XLBaseFragment host;

        public SpellingWatcher(@NonNull XLBaseFragment host, String rawContent, String fillGrammar) {
            // orDefault chooses between fillGrammar and rawContent, then between that and an empty
            // string. An empty answer makes afterTextChanged return without checking.
            String answer = CollectionUtils2.orDefault(fillGrammar, rawContent);
            answer = CollectionUtils2.orDefault(answer, "");
            this.answer = answer;
            this.displayText = new SpannableStringBuilder(answer);
            this.host = host;
            // The host must already have a context, otherwise getResources fails here.
            initColors(host.getContext());
        }

        protected void initColors(Context context) {
            Resources resources = context.getResources();
            this.correctSpan = new ForegroundColorSpan(resources.getColor(R.color.dq));
            this.wrongSpan = new ForegroundColorSpan(resources.getColor(R.color.ef));
        }

        public SpellingWatcher setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public boolean isCompleted() {
            return completed;
        }

        public SpannableStringBuilder getDisplayText() {
            return displayText;
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            if (!enabled || ignoreChange) {
                return;
            }
            pendingDeleteIndex = -1;
            // Only a one-character deletion counts. For example, backspacing the bullet in "ab•"
            // gives start 2, count 1, after 0, so pendingDeleteIndex becomes 2.
            if (count == 1 && after == 0) {
                // user delete
                char removedChar = text.charAt(start);
                if (isPlaceholder(removedChar)) {
                    pendingDeleteIndex = start;
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            if (!enabled || ignoreChange) {
                return;
            }
            int end = start + count;
            // True when the edit reaches the end and adds more than it removes. For example, "ca"
            // to "cat" gives start 2, before 0, count 1 and end 3, which is at least the length of
            // 3, so appended is true. Typing in the middle gives false.
            appended = (end >= text.length() && count > before);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!enabled)
                return;
            if (ignoreChange) {
                ignoreChange = false;
                return;
            }
            if (TextUtils.isEmpty(answer)) {
                return;
            }
            // Every check starts from a clean state: the completed flag, any pending reset and the
            // old colors are cleared before the input is compared again.
            completed = false;
            cancelReset();
            displayText.clearSpans();
            setDisplayText(displayText);
            String inputText = s.toString();

            // An exact match needs no marking and skips the deletion handling.
            if (isAnswerMatch(answer, inputText)) {
                onCorrect();
                return;
            }
            // process deletion
            int pdie = pendingDeleteIndex - 1, pdi = pendingDeleteIndex;
            pendingDeleteIndex = -1;
            // When a placeholder was deleted, the real character before it is removed too. For
            // example, backspacing "ab•" leaves "ab", and since 'b' is no placeholder the input
            // becomes "a". pdie < pdi always holds, and pdi <= length keeps delete in range.
            if (pdie >= 0
                    && pdie < pdi
                    && pdi <= s.length()
                    && !isPlaceholder(s.charAt(pdie))) {
                ignoreChange = true;
                s.delete(pdie, pdi);
            }
            setIconRes(R.mipmap.e2);
            setWrongVisibility(View.VISIBLE);
            // With nothing typed, the display is colored against the hint instead, which
            // ListenSpellFragment sets to the learner's submitted answer.
            if (TextUtils.isEmpty(s) &&
                    !TextUtils.isEmpty(getHintText())) {
                markSequence(getHintText());
                return;
            }

            markTypedText(s);
        }

        /**
         * Walks answer and input side by side. A placeholder in the answer that the input lacks is
         * inserted at that spot, a matching character is skipped, and the first mismatching
         * character is recorded as the miss and a reset is scheduled. For example, answer "ab•cd"
         * and input "abc" insert the bullet to give "ab•c" with no miss.
         */
        private void markTypedText(Editable editable) {
            String typedText = editable.toString();
            char[] answerChars = answer.toCharArray();
            char[] inputChars = typedText.toCharArray();
            int miss = -1;
            for (int i = 0; i < answerChars.length && i < inputChars.length; i++) {
                char ac = answerChars[i];
                char ic = inputChars[i];
                if (isPlaceholder(ac)) {
                    if (ac != ic) {
                        //mark missing answer char
                        ignoreChange = true;
                        editable.insert(i, ac + "");
                        typedText = editable.toString();
                        inputChars = typedText.toCharArray();
                    }
                    continue;
                }
                if (isCharMatch(ac, ic)) {
                    continue;
                }
                miss = i;
                //typed text mismatch
                scheduleReset();
                break;
            }
            if (miss < 0) {
                if (answerChars.length == inputChars.length) {
                    onCorrect();
                    return;
                }
                // Input longer than the answer with no mismatch still schedules a reset, so the
                // extra character is removed 100 ms later.
                if (inputChars.length > answerChars.length) {
                    //more text
                    scheduleReset();
                }
                // After typing at the end, placeholders that come next are filled in. Continuing
                // the example, "ab" grows to "ab•" and stops at 'c', which is not a placeholder,
                // and the loop re-reads the text after each append.
                if (appended) {
                    //append text
                    for (; inputChars.length < answerChars.length; inputChars = editable.toString().toCharArray()) {
                        char ca = answerChars[inputChars.length];
                        if (!isPlaceholder(ca)) {
                            break;
                        }
                        ignoreChange = true;
                        editable.append(ca);
                    }
                    if (inputChars.length == answerChars.length) {
                        onCorrect();
                        return;
                    }
                }
                // With no miss, the correct color covers everything matched so far, for example 4
                // characters when "ab•c" is checked against "ab•cd".
                int matchLen = Math.min(answerChars.length, inputChars.length);
                displayText.setSpan(correctSpan, 0, matchLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                // Characters before the miss get the correct color and the missed position gets
                // the wrong color; miss is never beyond the answer's length minus one, so miss + 1
                // stays in range.
                displayText.setSpan(correctSpan, 0, miss, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                displayText.setSpan(wrongSpan, miss, miss + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            setDisplayText(displayText);
        }

        /**
         * Same walk as markTypedText but on a StringBuilder copy: the edit field is not touched,
         * no reset is scheduled, and the answer is not completed even on a full match.
         */
        private void markSequence(@NonNull CharSequence inputSequence) {
            char[] answerChars = answer.toCharArray();
            String seq = inputSequence.toString();
            char[] inputChars = seq.toCharArray();
            StringBuilder dbr = new StringBuilder(seq);
            int miss = -1;
            for (int i = 0; i < answerChars.length && i < inputChars.length; i++) {
                char ac = answerChars[i];
                char ic = inputChars[i];
                if (isPlaceholder(ac)) {
                    if (ac != ic) {
                        dbr.insert(i, ac);
                        seq = dbr.toString();
                        inputChars = seq.toCharArray();
                    }
                    continue;
                }
                if (isCharMatch(ac, ic)) {
                    continue;
                }
                miss = i;
                break;
            }
            if (miss < 0) {
                int matchLen = Math.min(answerChars.length, inputChars.length);
                displayText.setSpan(correctSpan, 0, matchLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                displayText.setSpan(correctSpan, 0, miss, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                displayText.setSpan(wrongSpan, miss, miss + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            setDisplayText(displayText);
        }

        private void onCorrect() {
            // Marking completion here is what lets ListenSpellFragment.retryInput accept the copy.
            completed = true;
            setIconRes(R.mipmap.e1);
            setWrongVisibility(View.VISIBLE);
            displayText.setSpan(correctSpan, 0, displayText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            setDisplayText(displayText);
        }

        private boolean isPlaceholder(char c) {
            return CollectionUtils2.indexOf(placeholders, c) >= 0;
        }

        /**
         * Only one reset is pending at a time, since a new mismatch cancels the previous one; the
         * post is bound to the host's lifecycle.
         */
        private void scheduleReset() {
            cancelReset();
            delayPending = true;
            XLExecutor.postDelayedWithLifecycle(this,
                    100L, host);
        }

        private void cancelReset() {
            if (delayPending) {
                XLExecutor.removeCallbacks(this);
                delayPending = false;
            }
        }

        @Override
        public void run() {
            // remove the illegal character after answer error
            ignoreChange = false;
            onDelayedReset();
        }

        protected abstract void onDelayedReset();

        /**
         * Overridable comparison hooks; the defaults are exact and case-sensitive.
         */
        protected boolean isAnswerMatch(@NonNull String answer, @NonNull String input) {
            return answer.equals(input);
        }

        protected boolean isCharMatch(char ac, char ic) {
            return ac == ic;
        }

        protected abstract void setWrongVisibility(int visibility);

        protected abstract void setDisplayText(CharSequence text);

        protected abstract CharSequence getHintText();

        protected abstract void setIconRes(@DrawableRes int res);

    }
}
