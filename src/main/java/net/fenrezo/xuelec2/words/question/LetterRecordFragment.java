/*
 * Pronunciation page for one letter. While the user holds the button, the letter's lowercase form
 * is sent for evaluation; after release the page waits up to 20 seconds for a score. switchState
 * moves the page between STATE_INIT, STATE_PROCESSING and STATE_RESULT by toggling view
 * visibility. Evaluation runs in the host reached through the inherited activity field, and
 * results come back through the overridden callbacks. The timeout and getQuestion paths act only
 * while analysis.hasAnalysis is false. A received score is shown, then submitted to the server,
 * whose reply fills in the best score so far.
 */
package net.fenrezo.xuelec2.words.question;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.ui.Logger2;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.view.AudioPlayRoundLayout;
import net.fenrezo.xuelec2.words.model.AnalysisResultEntity;
import net.fenrezo.xuelec2.words.model.LetterBean;
import net.fenrezo.xuelec2.words.model.RE_LetterSubmit;

import org.json.JSONObject;

public class LetterRecordFragment extends SmartSentenceFragment {

    private static final String PARAM_DATA = "PARAM_DATA";

    public static LetterRecordFragment newInstance(LetterBean letter) {
        LetterRecordFragment fragment = new LetterRecordFragment();

        Bundle args = new Bundle();
        args.putSerializable(PARAM_DATA, letter);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * 20 seconds, i.e. 20000 ms, counted from the button release that starts processing.
     */
    private static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(20);
    private LetterBean letter;
    private TextView wordText;
    private TextView hintText;
    private TextView recordHint;
    private TextView scoreText;
    private TextView historyMaxText;
    private TextView passIcon;
    private TextView processingText;
    private RelativeLayout recordPanel;
    private RelativeLayout resultPanel;
    private ImageView recordIcon;
    private ImageView recordButton;
    private AudioPlayRoundLayout audioLayout;

    @Override
    protected void onHandleArguments(@Nullable Bundle savedInstanceState) {
        super.onHandleArguments(savedInstanceState);
        // If no letter is found, an empty LetterBean is created so later reads of its fields do
        // not hit null. The user then sees a snackbar and the activity is finished.
        letter = (LetterBean) savedInstanceState.getSerializable(PARAM_DATA);
        if (letter == null) {
            letter = new LetterBean();
            ToastUtils.createSnackbar("数据错误，请重试");
            finishActivity();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bs;
    }

    @Override
    protected void initViews() {
        super.initViews();
        wordText = (TextView) findView(R.id.a6o);
        hintText = (TextView) findView(R.id.a6j);
        recordHint = (TextView) findView(R.id.a6m);
        scoreText = (TextView) findView(R.id.a6k);
        historyMaxText = (TextView) findView(R.id.a6g);
        passIcon = (TextView) findView(R.id.a6h);
        recordPanel = (RelativeLayout) findView(R.id.w3);
        resultPanel = (RelativeLayout) findView(R.id.w2);
        recordIcon = (ImageView) findView(R.id.nr);
        recordButton = (ImageView) findView(R.id.nq);
        audioLayout = (AudioPlayRoundLayout) findView(R.id.cw);
        processingText = (TextView) findView(R.id.a6i);


        findClickableView(R.id.no);
        findClickableView(R.id.np);

        // 按住录音，松开后开始评分
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        break;
                    // A release moves to processing only if recording actually started (see
                    // getQuestionType). In every case, recording is then stopped and the flag
                    // cleared.
                    case MotionEvent.ACTION_UP:
                        if (recording) {
                            finishRecord();
                        }
                        stopRecord();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        cancelRecord();
                        break;
                }
                // Consuming every event keeps the later UP and CANCEL events of the gesture coming
                // to this listener.
                return true;
            }
        });

        setupWord();
    }

    /**
     * Set by getQuestionType and cleared by stopRecord. It decides whether a release is scored or
     * only stops recording.
     */
    private boolean recording;

    private void startRecord() {
        Logger2.debugMessage("startRecord");
        // analysis.init() runs before each evaluation starts. Without a host activity, a press
        // starts nothing.
        if (activity != null) {
            analysis.init();
            activity.startEvaluation(letter.lowerCase);
        }
    }

    private void stopRecord() {
        recordIcon.setVisibility(View.GONE);

        if (activity != null) {
            activity.stopRecording();
        }

        recording = false;
    }

    /**
     * Shared by touch cancel, the timeout and getQuestion. It fails the analysis only if no result
     * arrived, cancels any pending timeout, stops recording and returns to STATE_INIT.
     */
    private void cancelRecord() {
        if (!analysis.hasAnalysis) {
            analysis.fail();
        }
        cancelTimeout();
        stopRecord();
        switchState(STATE_INIT);
    }

    /**
     * Runs before stopRecord on release, so the processing view and the 20-second timeout are in
     * place when recording stops.
     */
    private void finishRecord() {
        Logger2.debugMessage("startProcess");
        switchState(STATE_PROCESSING);
        scheduleTimeout();
    }

    private void scheduleTimeout() {
        XLExecutor.postDelayedWithLifecycle(timeoutTask, TIMEOUT_MILLIS, this);
    }

    private void cancelTimeout() {
        XLExecutor.removeCallbacks(timeoutTask);
    }

    /**
     * One analysis object for the page's lifetime; its hasAnalysis flag gates the timeout, result
     * and getQuestion paths.
     */
    private final AnalysisResultEntity analysis = new AnalysisResultEntity();
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // 超时
            if (!analysis.hasAnalysis) {
                // On timeout with no result, the attempt is cancelled and a snackbar is shown. A
                // result that has already arrived leaves the screen alone.
                cancelRecord();
                ToastUtils.createSnackbar(R.string.ag);
            }
        }
    };

    private void submitScore() {
        // Sends the lowercase letter and the score as a string, e.g. score 87 becomes "87".
        // Success and failure both update the history line.
        ApiService.api.submitLetter(letter.lowerCase, String.valueOf(analysis.score)).request(this, new HttpCallBack() {
            @Override
            public void onReqSuccess(Object o) {
                handleSubmitResult((RE_LetterSubmit) o);
            }

            public void handleSubmitResult(RE_LetterSubmit result) {
                showHistoryBest(result.wrapper);
            }

            @Override
            public void onReqFailed(String errorMessage, String errorCode) {
                showHistoryBest(null);
            }
        });
    }

    /**
     * The parameter is the response wrapper and shadows the letter field. Null, from a failed
     * request, shows the failure text and hides the pass icon. Otherwise, e.g. maxScore 92 shows
     * "历史最高分：92分", and the icon appears only when pass equals 1.
     */
    private void showHistoryBest(RE_LetterSubmit.WrapperBean letter) {
        if (letter == null) {
            historyMaxText.setText("历史最高分：获取失败");
            passIcon.setVisibility(View.GONE);
        } else {
            historyMaxText.setText(String.format("历史最高分：%s分", letter.maxScore));
            if (letter.pass == 1) {
                passIcon.setVisibility(View.VISIBLE);
            } else {
                passIcon.setVisibility(View.GONE);
            }
        }
    }

    private void setupWord() {
        // Starts in STATE_INIT. Both text views show the two cases, e.g. upperCase "B" and
        // lowerCase "b" give "B b".
        switchState(STATE_INIT);
        String title = String.format("%s %s", letter.upperCase, letter.lowerCase);
        wordText.setText(title);
        hintText.setText(title);
    }

    private static final int STATE_INIT = 1;
    private static final int STATE_PROCESSING = 2;
    private static final int STATE_RESULT = 3;

    /**
     * INIT and PROCESSING keep the hint and the word visible. INIT also shows resultPanel,
     * PROCESSING shows processingText instead, and RESULT shows only recordPanel. Any other value
     * changes nothing.
     */
    private void switchState(int state) {
        switch (state) {
            case STATE_INIT:
                recordHint.setVisibility(View.VISIBLE);
                wordText.setVisibility(View.VISIBLE);
                recordPanel.setVisibility(View.GONE);
                resultPanel.setVisibility(View.VISIBLE);
                processingText.setVisibility(View.GONE);
                break;
            case STATE_PROCESSING:
                recordHint.setVisibility(View.VISIBLE);
                wordText.setVisibility(View.VISIBLE);
                recordPanel.setVisibility(View.GONE);
                resultPanel.setVisibility(View.GONE);
                processingText.setVisibility(View.VISIBLE);
                break;
            case STATE_RESULT:
                recordHint.setVisibility(View.GONE);
                wordText.setVisibility(View.GONE);
                recordPanel.setVisibility(View.VISIBLE);
                resultPanel.setVisibility(View.GONE);
                processingText.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // R.id.no returns the page to STATE_INIT; R.id.np hands over to the inherited
            // finishSentence.
            case R.id.no:
                switchState(STATE_INIT);
                break;
            case R.id.np:
                finishSentence();
                break;
        }
    }

    @Override
    public void getQuestionType() {
        // Marks recording as started and shows the recording icon; only after this does a release
        // lead to processing.
        super.getQuestionType();
        recordIcon.setVisibility(View.VISIBLE);
        recording = true;
    }

    @Override
    public void onResultReceived(int result, JSONObject json) {
        // Every result cancels the timeout and passes activity.getRecordedText() to the playback
        // view. Only a result arriving while hasAnalysis is false is scored, shown and submitted.
        super.onResultReceived(result, json);
        cancelTimeout();

        if (activity != null) {
            audioLayout.setAudioUrl(activity.getRecordedText());
        }

        if (!analysis.hasAnalysis) {
            analysis.success(result);

            switchState(STATE_RESULT);
            scoreText.setText(String.valueOf(analysis.score));
            passIcon.setVisibility(View.GONE);
            // This loading text stays until submitScore's callback replaces it.
            historyMaxText.setText("历史最高分：获取中...");

            submitScore();
        }
    }

    @Override
    public void getQuestion() {
        // If this runs before any result, the attempt is treated like a timeout: it is cancelled
        // and a snackbar is shown.
        super.getQuestion();
        if (!analysis.hasAnalysis) {
            cancelRecord();
            ToastUtils.createSnackbar(R.string.ag);
        }
    }
}
