/*
 * Runs a timed "say the meaning" word exercise. The word, its phonetic symbol and its audio are
 * shown, and a 5-second countdown starts when the page becomes visible. The learner holds a button
 * while speaking, and the word's translation words are handed to recordWords. state only moves
 * forward from prompt to analyzing to result. A release, the countdown ending or the start button
 * ends the prompt; waitForResult then polls every 300 ms, for up to 20 seconds, until the analysis
 * callbacks store the first AnalysisResult. The result view reveals the translations and sample
 * sentence and submits silently. A failed or missing score makes the learner go through two
 * read-aloud stages before the final submit.
 */
package net.fenrezo.xuelec2.words.question;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.CountdownTimer;
import net.fenrezo.android.common.tools.HtmlTextUtils;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.core.ui.Logger2;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.helper.WordDialogs;
import net.fenrezo.xuelec2.words.helper.WordHelper;
import net.fenrezo.xuelec2.words.model.SmartWordSubmitDTO;
import net.fenrezo.xuelec2.words.model.WordDTO;
import net.fenrezo.xuelec2.words.model.WordTranslationDTO;
import net.fenrezo.xuelec2.words.view.AudioSpeakerAnimView;

import org.json.JSONObject;

public class WordPracticeFragment extends SmartWordFragment {

    /**
     * Upper bound on how long waitForResult keeps polling before it falls back to an empty result.
     */
    private static final long ANALYSIS_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(20L);
    /**
     * Length of the prompt countdown; when it runs out, the prompt ends as if the hold button had
     * been released.
     */
    private static final long COUNTDOWN_MILLIS = TimeUnit.SECONDS.toMillis(5L);

    /**
     * Moves only forward through the three STATE constants; no method in this class sets it back
     * to STATE_PROMPT.
     */
    private int state = STATE_PROMPT;
    /**
     * Set once hints are shown for the current hold, so repeated touches don't resend them.
     * Cleared by cancelPendingSubmit, onAnalysisFail and onAnalysisScore.
     */
    private boolean wordsSent;

    private View startButton;
    private CountdownTimer recordTimer;

    private AudioSpeakerAnimView wordAudioView;
    private View contentLayout;
    /**
     * Kept so bindWordData can set the weight from the question's degree.
     */
    private LinearLayout.LayoutParams contentLayoutParams;
    private TextView resultText;
    private View sampleSentenceLayout;
    private AudioSpeakerAnimView sampleAudioView;
    private TextView sampleSentenceText;
    private ImageView playButton;
    private TextView phoneticText;
    private TextView hintText;
    private TextView countdownText;
    private TextView statusText;
    private View recordingHint;
    private View holdToSpeakButton;

    /**
     * Last totalMillis passed to the countdown's onTick; it is sent as useTime by fillSubmitDTO.
     */
    private long useTimeMillis;

    /**
     * Null until an outcome is known. The analysis callbacks fill it only while it is null;
     * onRecordingFinished and the start button may set an empty result; waitForResult polls it and
     * fillSubmitDTO reads its pass flag.
     */
    private AnalysisResult analysisResult;

    /**
     * True between onAnalysisStart and onAnalysisFail or onAnalysisScore.
     */
    private boolean analysisRunning;

    /**
     * One of the STAGE constants: chosen in setResultData from the pass check and advanced by
     * play-button clicks.
     */
    private int replayStage;

    public static WordPracticeFragment newInstance(WordDTO question) {
        WordPracticeFragment fragment = new WordPracticeFragment();
        fragment.setArguments(putQuestion(question, new Bundle()));
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.c0;
    }

    @Override
    protected void initViews() {
        phoneticText = findView(R.id.a70);
        wordAudioView = findView(R.id.nx);
        findClickableView(R.id.ii);
        contentLayout = findView(R.id.uk);
        contentLayoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        resultText = findView(R.id.a6t);
        sampleSentenceLayout = findView(R.id.qz);
        sampleAudioView = findView(R.id.nt);
        sampleSentenceText = findView(R.id.a6x);
        playButton = findClickableView(R.id.nu);
        hintText = findView(R.id.a6y);

        countdownText = findView(R.id.a6u);
        statusText = findView(R.id.a6z);
        recordingHint = findView(R.id.nw);
        holdToSpeakButton = findView(R.id.nv);
        // Both UP and CANCEL end the prompt; returning true keeps the rest of the gesture coming
        // to this listener.
        holdToSpeakButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        onHoldStart();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        onRecordingFinished();
                        break;
                }
                return true;
            }
        });
        startButton = findClickableView(R.id.ny);

        // Ticks once a second from 5 seconds down; each tick shows the remaining whole seconds,
        // e.g. 3400 ms left shows "3", because toSeconds truncates.
        recordTimer = new CountdownTimer(COUNTDOWN_MILLIS, TimeUnit.SECONDS.toMillis(1L)) {
            @Override
            public void onTick(long totalMillis, long leftMillis) {
                countdownText.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(leftMillis)));
                useTimeMillis = totalMillis;

            }

            @Override
            public void onFinish() {
                onRecordingFinished();
            }
        };

        bindWordData();
    }

    private void bindWordData() {
        WordDTO question = getQuestion();
        if (!TextUtils.isEmpty(question.standardPhoneticSymbol)) {
            phoneticText.setText(question.standardPhoneticSymbol);
        }
        if (TextUtils.isEmpty(question.standardAudioKey)) {
            wordAudioView.setVisibility(View.GONE);
        } else {
            wordAudioView.setAudioUrl(question.standardAudioKey);
            wordAudioView.setVisibility(View.VISIBLE);
        }
        // The question's degree becomes the content layout's weight, so its share of the parent
        // layout's space depends on the degree.
        contentLayoutParams.weight = question.degree;
        contentLayout.setLayoutParams(contentLayoutParams);

        if (!TextUtils.isEmpty(question.content)) {
            resultText.setText(question.content);
        }
        // A fresh fragment is still in STATE_PROMPT, so this normally lays out the prompt view.
        updateViewsForState();
    }

    private void updateViewsForState() {
        // STATE_RESULT leaves the views as setResultData arranged them; any other value falls
        // through to the prompt layout.
        switch (state) {
            case STATE_ANALYZING:
                resultText.setVisibility(View.INVISIBLE);
                sampleSentenceLayout.setVisibility(View.GONE);
                countdownText.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("处理中...");
                recordingHint.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                hintText.setVisibility(View.GONE);
                holdToSpeakButton.setVisibility(View.GONE);
                startButton.setVisibility(View.GONE);
                break;
            case STATE_RESULT:
                break;
            default:
                resultText.setVisibility(View.VISIBLE);
                sampleSentenceLayout.setVisibility(View.GONE);
                countdownText.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("请说出词义");
                recordingHint.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                hintText.setVisibility(View.GONE);
                holdToSpeakButton.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onVisibleLoad() {
        super.onVisibleLoad();
        // Autoplays the word audio only if bindWordData left the speaker visible, and starts the
        // countdown only while still prompting.
        if (wordAudioView != null && wordAudioView.getVisibility() == View.VISIBLE) {
            wordAudioView.play();
        }
        if (state == STATE_PROMPT) {
            recordTimer.start();
        }
    }

    /**
     * Ignored once the prompt has ended, so a press during analysis or on the result view starts
     * nothing.
     */
    private void onHoldStart() {
        if (state != STATE_PROMPT) {
            return;
        }
        recordingHint.setVisibility(View.VISIBLE);
        if (wordAudioView != null) {
            wordAudioView.pause();
        }
        submitWords();
    }

    private void submitWords() {
        // Skips when an analysis is already running or words were already sent during this hold,
        // so repeated presses hand the list to recordWords at most once per cycle.
        if (analysisRunning || wordsSent) {
            return;
        }
        wordsSent = true;
        recordWords(getTranslationWords());
    }

    /**
     * Splits each translation into separate meanings. Parenthesised notes, in ASCII or full-width
     * brackets, are removed; the greedy pattern spans from the first opening bracket to the last
     * closing one. The rest is split on ASCII or full-width semicolons and commas and trimmed,
     * e.g. "apple (fruit); apple tree" gives ["apple", "apple tree"]. Null or empty entries add
     * nothing, so the list may be empty.
     */
    @NonNull
    private List<String> getTranslationWords() {
        List<String> wordList = new ArrayList<>();
        WordDTO question = getQuestion();
        if (CollectionUtils2.isEmpty(question.translationList)) {
            return wordList;
        }
        for (WordTranslationDTO translation : question.translationList) {
            if (translation == null || TextUtils.isEmpty(translation.transContent)) {
                continue;
            }
            String content = translation.transContent.replaceAll("\\(.*\\)|（.*）", "");
            if (TextUtils.isEmpty(content)) {
                continue;
            }
            String[] words = content.split("[;；,，]");
            if (CollectionUtils2.isEmpty(words)) {
                continue;
            }
            for (String word : words) {
                String trimmed = word.trim();
                if (!TextUtils.isEmpty(trimmed)) {
                    wordList.add(trimmed);
                }
            }
        }
        return wordList;
    }

    /**
     * Acts only while prompting; it stops the recorder only if words were actually sent, and
     * clears wordsSent so a later hold can send them again.
     */
    private void cancelPendingSubmit() {
        if (state != STATE_PROMPT) {
            return;
        }
        recordingHint.setVisibility(View.GONE);
        if (wordsSent) {
            wordsSent = false;
            stopRecording();
        }
    }

    private void onRecordingFinished() {
        if (state != STATE_PROMPT) {
            return;
        }
        // Read before cancelPendingSubmit, which may stop the recorder, so the check below uses
        // whether an analysis had started during the hold.
        boolean wasRunning = analysisRunning;
        cancelPendingSubmit();
        state = STATE_ANALYZING;
        recordTimer.cancel();
        updateViewsForState();
        // When no analysis started and no result exists, an empty result is stored, so
        // waitForResult shows the result on its first run instead of polling for up to 20 seconds,
        // e.g. when the countdown runs out without a hold.
        if (!wasRunning && analysisResult == null) {
            analysisResult = AnalysisResult.empty();
        }
        waitForResult();
    }

    private static final int STATE_PROMPT = 1;
    private static final int STATE_ANALYZING = 2;
    private static final int STATE_RESULT = 3;

    // Read-aloud stages of the play button once the result is shown
    private static final int STAGE_READ = 1;
    private static final int STAGE_REREAD = 2;
    private static final int STAGE_PASS = 3;

    /**
     * The first check runs at once (delay 0). While analysisResult is null, the check re-posts
     * itself every 300 ms, and once more than 20 seconds have passed since this call it shows an
     * empty result; a result stored at 1.1 s is picked up by the check at about 1.2 s.
     */
    private void waitForResult() {
        Logger2.debugMessage("showResult");
        if (state != STATE_ANALYZING) {
            return;
        }
        final long startTime = System.currentTimeMillis();
        runDelayed(new Runnable() {
            @Override
            public void run() {
                AnalysisResult result = analysisResult;
                if (result == null) {
                    if (System.currentTimeMillis() - startTime <= ANALYSIS_TIMEOUT_MILLIS) {
                        runDelayed(this, 300);
                        return;
                    }
                    result = AnalysisResult.empty();
                }
                showResultData(result);
            }
        }, 0);
    }

    /**
     * Posts only while analyzing, which also ends the polling loop once state has moved on; posts
     * are tied to this fragment's lifecycle.
     */
    private void runDelayed(@NonNull Runnable runnable, int delayMillis) {
        if (state != STATE_ANALYZING) {
            return;
        }
        XLExecutor.postDelayedWithLifecycle(runnable, delayMillis, this);
        Logger2.debugMessage("showResultRun" + " : " + "delay" + delayMillis);
    }

    /**
     * The state check and the switch to STATE_RESULT make this run once, so the appended text and
     * the silent submit are not repeated.
     */
    private void showResultData(@NonNull AnalysisResult result) {
        Logger2.debugMessage("showResultData");
        if (state != STATE_ANALYZING) {
            return;
        }
        state = STATE_RESULT;
        setResultData(result);
    }

    private void setResultData(@NonNull AnalysisResult result) {
        Logger2.debugMessage("setResultData");
        // Appends to the word text that bindWordData put in resultText, in the highlight colour.
        resultText.setVisibility(View.VISIBLE);
        int resColor = getResources().getColor(R.color.dq);
        resultText.setTextColor(resColor);
        String translationText = buildTranslationText();
        if (!TextUtils.isEmpty(translationText)) {
            resultText.append("\n");
            resultText.append(HtmlTextUtils.buildSuffixSpan("", translationText, resColor, ScreenUtils.spToPx(18f)));
        }
        WordDTO question = getQuestion();
        if (!TextUtils.isEmpty(question.sampleSentence)) {
            sampleSentenceLayout.setVisibility(View.VISIBLE);
            // The sentence and its translation are joined with an HTML break, parsed by fromHtml,
            // and the word's content is then highlighted within them.
            String sampleSentence = String.format("例句：%s", question.sampleSentence);
            if (!TextUtils.isEmpty(question.sampleSentenceTrans)) {
                sampleSentence = String.format("%s<br/>翻译：%s", sampleSentence, question.sampleSentenceTrans);
            }
            CharSequence spanned = HtmlTextUtils.fromHtml(sampleSentence);
            sampleSentenceText.setText(HtmlTextUtils.highlightKeyword(spanned, question.content, resColor, true));
            if (TextUtils.isEmpty(question.sampleSentenceAudioKey)) {
                sampleAudioView.setVisibility(View.GONE);
            } else {
                sampleAudioView.setAudioUrl(question.sampleSentenceAudioKey);
                sampleAudioView.setVisibility(View.VISIBLE);
            }
        }
        playButton.setVisibility(View.VISIBLE);
        // A pass goes straight to the final stage; otherwise the play button must be clicked
        // through the read and reread stages before it submits.
        if (AnalysisResult.isPassed(result)) {
            hintText.setVisibility(View.GONE);
            playButton.setImageResource(R.mipmap.ci);
            replayStage = STAGE_PASS;
        } else {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText("请读一遍 单词+词义");
            playButton.setImageResource(R.mipmap.cg);
            replayStage = STAGE_READ;
        }
        countdownText.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        statusText.setText("");
        recordingHint.setVisibility(View.GONE);
        holdToSpeakButton.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);
        // Silent submit of the outcome right away; the submit with both flags true comes from the
        // play button at STAGE_PASS.
        submitAnswer(false, false);
    }

    /**
     * Uses the same word-type-then-content format as above, skipping null entries and empty parts.
     * A newline is added only when this is not the first index and something is already written,
     * e.g. [null, ("n.", "cat")] gives "n.cat" with no leading newline.
     */
    private String buildTranslationText() {
        WordDTO wordDTO = getQuestion();
        StringBuilder sb = new StringBuilder();
        if (!CollectionUtils2.isEmpty(wordDTO.translationList)) {
            for (int i = 0; i < wordDTO.translationList.size(); i++) {
                WordTranslationDTO next = wordDTO.translationList.get(i);
                if (next == null) {
                    continue;
                }
                if (i != 0 && sb.length() > 0) {
                    sb.append('\n');
                }
                if (!TextUtils.isEmpty(next.wordTypeKey)) {
                    sb.append(next.wordTypeKey);
                }
                if (!TextUtils.isEmpty(next.transContent)) {
                    sb.append(next.transContent);
                }
            }
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ii:
                onHintClicked();
                break;
            // The start button ends the prompt with an empty result, so the outcome counts as not
            // passed and the read-aloud stages follow.
            case R.id.ny:
                analysisResult = AnalysisResult.empty();
                onRecordingFinished();
                break;
            case R.id.nu:
                // Each click moves READ to REREAD to PASS and updates the hint and icon; only a
                // click at PASS submits.
                switch (replayStage) {
                    case STAGE_READ:
                        replayStage = STAGE_REREAD;
                        hintText.setVisibility(View.VISIBLE);
                        hintText.setText("请再读一遍 单词+词义");
                        playButton.setVisibility(View.VISIBLE);
                        playButton.setImageResource(R.mipmap.ch);
                        break;
                    case STAGE_REREAD:
                        replayStage = STAGE_PASS;
                        hintText.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                        playButton.setImageResource(R.mipmap.ci);
                        break;
                    case STAGE_PASS:
                        submitAnswer(true, true);
                        break;
                }
                break;
        }
    }

    @Override
    protected void fillSubmitDTO(@NonNull SmartWordSubmitDTO dto) {
        // For example, an analyzed score of 60 sends 1, while 59, an empty result or a missing
        // result sends 0.
        dto.rw = AnalysisResult.getPassFlag(analysisResult);
        dto.useTime = useTimeMillis;
    }

    private void onHintClicked() {
        WordHelper.showMemoryStrength(findView(R.id.r0), getQuestion().degree);
    }

    @Override
    public boolean onEvent(String eventKey, Object eventData) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recordTimer.cancel();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Leaving the page stops both audio players, withdraws a hold in progress and stops the
        // countdown; onVisibleLoad starts the countdown again if the fragment is still prompting.
        wordAudioView.pause();
        wordAudioView.stop();
        sampleAudioView.pause();
        sampleAudioView.stop();
        cancelPendingSubmit();
        recordTimer.cancel();
    }

    @Override
    public void onAnalysisFail() {
        Logger2.debugMessage("onAnalysisFail");
        super.onAnalysisFail();
        analysisRunning = false;
        wordsSent = false;
        // Only the first outcome is kept; a failure stores a result with analyzed false, which
        // counts as not passed.
        if (analysisResult == null) {
            analysisResult = AnalysisResult.empty();
        }
    }

    @Override
    public void onAnalysisScore(int score, JSONObject result) {
        super.onAnalysisScore(score, result);
        analysisRunning = false;
        wordsSent = false;
        // A score never replaces a result stored earlier, including an empty one set by the start
        // button or a finished countdown.
        if (analysisResult == null) {
            analysisResult = AnalysisResult.withScore(score);
        }
    }

    @Override
    public void onAnalysisStart() {
        Logger2.debugMessage("onAnalysisStart");
        super.onAnalysisStart();
        analysisRunning = true;
    }

    @Override
    public void showHelpDialog() {
        WordDialogs.showMessageDialog(getContext(), getString(R.string.word_memory_help));
    }

    /**
     * Immutable outcome: analyzed false means no score was obtained, and both static checks treat
     * null the same as not analyzed.
     */
    private static class AnalysisResult {
        /**
         * Scores at or above this value count as passed in isPassed and getPassFlag.
         */
        public static final int PASS_SCORE = 60;
        public final boolean analyzed;
        public final int score;

        private AnalysisResult(boolean analyzed, int score) {
            this.analyzed = analyzed;
            this.score = score;
        }

        static AnalysisResult empty() {
            return new AnalysisResult(false, 0);
        }

        static int getPassFlag(AnalysisResult result) {
            return result != null && result.analyzed && result.score >= PASS_SCORE ? 1 : 0;
        }

        static boolean isPassed(AnalysisResult result) {
            return result != null && result.analyzed && result.score >= PASS_SCORE;
        }

        static AnalysisResult withScore(int score) {
            return new AnalysisResult(true, score);
        }
    }

}
