/*
 * Runs a hold-to-speak sentence pronunciation exercise. It shows the sentence, its joined
 * translations and optional reference audio, then runs a record, evaluate and submit cycle through
 * the host activity. Pressing the record button starts evaluation of the sentence text. Releasing
 * it switches to the analyzing view and arms a 20-second timeout. The first score delivered to
 * onRawResult shows the result view and submits silently. analysisEntity is shared by the touch
 * handler, the timeout and the callbacks, and its hasAnalysis flag decides whether a score, a skip
 * or a timeout may still act. Submit results then fill in the best-score label and the pass badge.
 */
package net.fenrezo.xuelec2.words.question;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.view.AudioPlayRoundLayout;
import net.fenrezo.xuelec2.words.model.AnalysisResultEntity;
import net.fenrezo.xuelec2.words.model.RE_SentenceQues;
import net.fenrezo.xuelec2.words.model.RE_SentenceSubmit;
import net.fenrezo.xuelec2.words.model.SentenceSubmitDTO;
import net.fenrezo.xuelec2.words.model.WordTranslationDTO;
import net.fenrezo.xuelec2.words.view.AudioSpeakerAnimView;

import org.json.JSONObject;

public class SentencePracticeFragment extends SentenceQuesFragment {

    /**
     * Per-attempt evaluation state: init() is called on each press, success(score) on the first
     * score, fail() on cancel, timeout or skip; fillSubmitDto reads its score.
     */
    private final AnalysisResultEntity analysisEntity = new AnalysisResultEntity();

    private TextView sentenceText;
    private TextView translationText;
    private AudioSpeakerAnimView audioView;
    private RelativeLayout resultLayout;
    private RelativeLayout promptLayout;
    private ImageView recordingIcon;
    private TextView scoreText;
    private TextView maxScoreText;
    private TextView passBadge;
    private ImageView recordButton;
    private AudioPlayRoundLayout recordRoundLayout;
    private TextView analyzingText;

    /**
     * Set by onInputChanged once the recorder reports input and cleared by stopRecording; a
     * release starts analysis only when it is true, so a tap with no captured input stays on the
     * prompt without arming the timeout.
     */
    private boolean isRecording = false;

    /**
     * The question is packed into the arguments by the inherited putQuesArgs, which is where
     * getQues() in bindQuestion reads it back from.
     */
    public static SentencePracticeFragment newInstance(@NonNull RE_SentenceQues.WrapperDTO question) {
        SentencePracticeFragment fragment = new SentencePracticeFragment();
        fragment.setArguments(putQuesArgs(question, new Bundle()));
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.c2;
    }


    @Override
    protected void initViews() {
        sentenceText = findView(R.id.a6o);
        translationText = findView(R.id.a6n);
        scoreText = findView(R.id.a6k);
        maxScoreText = findView(R.id.a6g);
        passBadge = findView(R.id.a6h);

        audioView = findView(R.id.a6l);
        resultLayout = findView(R.id.w3);
        promptLayout = findView(R.id.w2);
        recordingIcon = findView(R.id.nr);
        recordButton = findView(R.id.nq);
        recordRoundLayout = findView(R.id.cw);
        analyzingText = findView(R.id.a6i);

        findClickableView(R.id.no);
        findClickableView(R.id.np);

        // Returning true consumes the gesture, so the UP or CANCEL of the same press is delivered
        // to this listener as well.
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecording();
                        break;
                    case MotionEvent.ACTION_UP:
                        // beginAnalysis must run before stopRecording, because stopRecording
                        // clears isRecording.
                        if (isRecording) {
                            beginAnalysis();
                        }
                        stopRecording();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        cancelRecording();
                        break;
                }
                return true;
            }
        });

        bindQuestion();
    }

    private void bindQuestion() {

        // Always resets to the prompt view; the reference speaker is hidden when the question has
        // no audio key.
        showState(STATE_PROMPT);
        if (TextUtils.isEmpty(getQues().audioKey)) {
            audioView.setVisibility(View.GONE);
        } else {
            audioView.setAudioUrl(getQues().audioKey);
            audioView.setVisibility(View.VISIBLE);
        }
        sentenceText.setText(getQues().content);
        translationText.setText(joinTranslations(getQues().translationList));
        // Lets a long joined translation scroll inside its text view.
        translationText.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * Builds one line per translation, with the word type directly followed by the translation:
     * entries ("n.", "cat") and ("v.", "to pet") give "n.cat\nv.to pet", and a null or empty list
     * gives "".
     */
    private String joinTranslations(@Nullable List<WordTranslationDTO> translationList) {
        if (CollectionUtils2.isEmpty(translationList)) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < translationList.size(); i++) {
                WordTranslationDTO next = translationList.get(i);
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(next.wordTypeKey).append(next.transContent);
            }
            return sb.toString();
        }
    }

    /**
     * Pauses reference playback before recording, then resets the attempt and asks the host
     * activity to evaluate the sentence text; with no activity attached, a press only pauses
     * playback.
     */
    private void startRecording() {
        audioView.pause();
        if (activity != null) {
            analysisEntity.init();
            activity.startEvaluation(getQues().content);
        }
    }

    private void stopRecording() {
        recordingIcon.setVisibility(View.GONE);
        if (activity != null) {
            activity.stopRecording();
        }
        isRecording = false;
    }

    /**
     * Shared by gesture cancel, timeout and skip: it marks an attempt without a result as failed,
     * removes any pending timeout, stops the recorder and returns to the prompt view.
     */
    private void cancelRecording() {
        if (!analysisEntity.hasAnalysis) {
            analysisEntity.fail();
        }
        cancelTimeout();
        stopRecording();
        showState(STATE_PROMPT);
    }

    private void beginAnalysis() {
        showState(STATE_ANALYZING);
        startTimeout();
    }

    /**
     * Runs 20 seconds after a release with input; if no score has been recorded by then, the
     * attempt is cancelled and a snackbar message is shown.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!analysisEntity.hasAnalysis) {
                cancelRecording();
                ToastUtils.createSnackbar(R.string.ag);
            }
        }
    };

    private static final long ANALYSIS_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(20L);

    private void startTimeout() {
        // Posted with this fragment as lifecycle owner; cancelTimeout removes it when a score or a
        // cancel comes first.
        XLExecutor.postDelayedWithLifecycle(timeoutRunnable, ANALYSIS_TIMEOUT_MILLIS, this);
    }

    private void cancelTimeout() {
        XLExecutor.removeCallbacks(timeoutRunnable);
    }

    private static final int STATE_PROMPT = 1;
    private static final int STATE_ANALYZING = 2;
    private static final int STATE_RESULT = 3;

    /**
     * STATE_ANALYZING leaves recordingIcon untouched; on release, stopRecording hides it right
     * afterwards.
     */
    private void showState(int state) {
        switch (state) {
            case STATE_PROMPT:
                promptLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                recordingIcon.setVisibility(View.GONE);
                analyzingText.setVisibility(View.GONE);
                break;
            case STATE_ANALYZING:
                promptLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                analyzingText.setVisibility(View.VISIBLE);
                break;
            case STATE_RESULT:
                promptLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                analyzingText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The score comes from analysisEntity as set by the evaluation callbacks.
     */
    @Override
    protected void fillSubmitDto(@NonNull SentenceSubmitDTO dto) {
        dto.content = "";
        dto.score = analysisEntity.score;
    }

    /**
     * Calls super first, then fills the labels: a null wrapper shows a fetch-failure text in the
     * best-score label and hides the badge; otherwise the badge is shown only when pass equals 1.
     */
    @Override
    protected void onSubmitResult(boolean succeeded, RE_SentenceSubmit.WrapperDTO wrapper) {
        super.onSubmitResult(succeeded, wrapper);
        if (wrapper == null) {
            maxScoreText.setText("历史最高分：获取失败");
            passBadge.setVisibility(View.GONE);
        } else {
            maxScoreText.setText(String.format("历史最高分：%s分", wrapper.maxScore));
            if (wrapper.pass == 1) {
                passBadge.setVisibility(View.VISIBLE);
            } else {
                passBadge.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The first button calls markUnsubmitted and returns to the prompt so another recording
        // can be made; the second submits with both flags true, unlike the silent submit after
        // scoring.
        switch (v.getId()) {
            case R.id.no:
                markUnsubmitted();
                showState(STATE_PROMPT);
                break;
            case R.id.np:
                submitAnswer(true, true);
                break;
        }
    }

    @Override
    public void onInputChanged() {
        super.onInputChanged();
        // Reported input marks the press as live and shows the recording icon, which is what lets
        // the next release start analysis.
        recordingIcon.setVisibility(View.VISIBLE);
        isRecording = true;
    }

    /**
     * The timeout is removed and the recording is attached to the playback view before the flag
     * check. The rest runs only when no result exists yet: it stores the score, shows the result
     * view, puts a loading text in the best-score label until onSubmitResult replaces it, and
     * submits with both flags false.
     */
    @Override
    public void onRawResult(int score, JSONObject bundle) {
        super.onRawResult(score, bundle);
        cancelTimeout();
        if (activity != null) {
            recordRoundLayout.setAudioUrl(activity.getRecordedText());
        }
        if (!analysisEntity.hasAnalysis) {
            analysisEntity.success(score);
            showState(STATE_RESULT);
            scoreText.setText(String.valueOf(analysisEntity.score));
            passBadge.setVisibility(View.GONE);
            maxScoreText.setText("历史最高分：获取中...");
            submitAnswer(false, false);
        }
    }

    /**
     * A skip is handled like a timeout: unless a score already arrived, the attempt is cancelled
     * and the same snackbar is shown.
     */
    @Override
    public void onSkipped() {
        super.onSkipped();
        if (!analysisEntity.hasAnalysis) {
            cancelRecording();
            ToastUtils.createSnackbar(R.string.ag);
        }
    }
}
