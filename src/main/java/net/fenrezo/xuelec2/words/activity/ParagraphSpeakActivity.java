/*
 * Runs a paragraph recitation screen. It loads an article for the unit named in the launch intent,
 * lets the user hold a button to read it aloud for speech evaluation, then shows a score breakdown
 * and submits the score. The SpeechEvaluator built in initView drives the flow through its
 * listener: onStart starts the wave animation, onPartialResult recolours and scrolls the text
 * while the user reads, and onScore fills in the result panel and switches to it. Engine setup in
 * prepareRecorder and the article request in onViewsReady both report through one loading
 * indicator, and onRetry tells their failures apart by its error text. One audio player plays both
 * the original audio and the user's recording, and isPlayingOriginal tracks which one it holds.
 */
package net.fenrezo.xuelec2.words.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.permission.PermissionRequester;
import net.fenrezo.android.common.tools.CommonUtil;
import net.fenrezo.android.common.tools.NumberUtils;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.StringUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.widget.LoadingIndicatorView;
import net.fenrezo.android.core.concurrent.XLTask;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.evaluation.EvalListener;
import net.fenrezo.android.evaluation.FluencyResult;
import net.fenrezo.android.evaluation.IntegrityResult;
import net.fenrezo.android.evaluation.PronResult;
import net.fenrezo.android.evaluation.ResultFormatter;
import net.fenrezo.android.evaluation.SpeechEvaluator;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.view.AudioPlayHorizontalProgressLayout;
import net.fenrezo.xuelec2.view.AutoTickTextView;
import net.fenrezo.xuelec2.view.MultiRoundRectWaveView;
import net.fenrezo.xuelec2.view.WaveAnimator;
import net.fenrezo.xuelec2.words.helper.WordDialogs;
import net.fenrezo.xuelec2.words.model.ParagraphSubmitDTO;
import net.fenrezo.xuelec2.words.model.RE_ParagraphQuestion;
import net.fenrezo.xuelec2.words.model.RE_ParagraphSubmit;
import net.fenrezo.xuelec2.words.view.RoundAnalysisResultLayout;

import org.json.JSONObject;

/**
 * Description:  短文背诵
 */
public class ParagraphSpeakActivity extends XLBaseActivity implements CompoundButton.OnCheckedChangeListener, LoadingIndicatorView.RetryListener {

    public static final String EXTRA_UNIT_ID = "PARAM_UNIT_ID";
    private String unitId;
    /**
     * Engine-failure text shown by prepareRecorder. onRetry compares the indicator's error text
     * with it to choose between re-initialising the engine and reloading the article.
     */
    private String errorMessage;

    /**
     * Launches this screen. The unit id travels as the EXTRA_UNIT_ID extra and is read back in
     * initView.
     */
    public static void start(Context context, String unitId) {

        Intent intent = new Intent(context, ParagraphSpeakActivity.class);
        intent.putExtra(EXTRA_UNIT_ID, unitId);
        context.startActivity(intent);
    }

    private TextView contentTextView;
    private TextView bestScoreText;
    private FrameLayout audioLayout;
    private AutoTickTextView tickTextView;
    private CheckBox recordCheckBox;
    private ScrollView contentScrollView;

    private ViewGroup resultContainer;
    private ViewGroup articleContainer;

    private TextView scoreText;
    private RoundAnalysisResultLayout fluencyLayout;
    private RoundAnalysisResultLayout accuracyLayout;
    private RoundAnalysisResultLayout completenessLayout;
    private AudioPlayHorizontalProgressLayout audioPlayer;
    private ImageView speakerIcon;

    private LoadingIndicatorView loadingIndicator;

    private SpeechEvaluator recorder;
    private WaveAnimator waveAnimator;
    /**
     * Audio key of the article's original recording. When it is empty, the play-original control
     * stays hidden.
     */
    private String audioKey;

    private String bookName, unitName;
    /**
     * articleContent is the plain text that is both evaluated and rendered. articleId is sent as a
     * number when a score is submitted.
     */
    private String articleContent, articleId;

    /**
     * True while the shared player was last started on the original audio, false when it was
     * started on the user's recording. The media callback and the click toggles depend on this
     * flag.
     */
    private boolean isPlayingOriginal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g4);
        StatusBarUtil.setTranslucentDefault(this);
    }

    @Override
    protected void initView() {
        this.unitId = getIntent().getStringExtra(EXTRA_UNIT_ID);
        this.errorMessage = getResources().getString(R.string.bh);
        // The listener callbacks use waveAnimator, contentScrollView and the result views, which
        // are assigned in initData. Those fields must already be set before the evaluator fires
        // any event.
        recorder = new SpeechEvaluator(this, new EvalListener() {
            @Override
            public void onStart() {
                waveAnimator.start();
            }

            @Override
            public void onScore(int score, JSONObject result) {

                // A score without a JSON result is treated like an engine error: a snackbar
                // appears and the article panel stays in place.
                if (result == null) {
                    onError();
                } else {
                    waveAnimator.hide();
                    showResult(score, result);
                    showResultPanel();
                }
            }

            @Override
            public void onError() {
                waveAnimator.hide();
                ToastUtils.createSnackbar(R.string.ag);
            }

            @Override
            public void onPartialResult(JSONObject result) {

                // Half the viewport height is used as the scroll offset, so the line being read
                // sits around the middle of the view. A height of 0 means the view has not been
                // laid out yet, so the update is skipped.
                int maxHeight = contentScrollView.getHeight() / 2;

                if (maxHeight == 0) {
                    return;
                }

                String content = ResultFormatter.formatResult(
                        result,
                        "#fffd5a",
                        "#ffffff"
                );

                setContentHtml(content);

                try {

                    // 滑
                    int count = ResultFormatter.getCharCount(result);
                    // For example, with a viewport of 800 px, maxHeight is 400. If the last
                    // evaluated character ends on a line whose bottom is at 1200 px, the view
                    // scrolls to 800. Lookup failures are swallowed, so the text is still
                    // recoloured but not scrolled.
                    int bottom = ViewUtils.getLineBottom(contentTextView, count);
                    int target = bottom - maxHeight;
                    contentScrollView.smoothScrollTo(0, target);
                } catch (Exception e) {
                }

            }
        });

        prepareRecorder();
    }

    private void setContentHtml(String content) {
        // Html.fromHtml collapses raw newlines the way HTML treats whitespace. Turning them into
        // <br/> keeps the article's line breaks.
        contentTextView.setText(Html.fromHtml(content.replaceAll("\n", "<br/>")));
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        loadingIndicator.showLoading();
        ApiService.api.startParagraph(unitId).request(this, new HttpCallBack<RE_ParagraphQuestion>() {
            @Override
            public void onReqSuccess(RE_ParagraphQuestion result) {
                // A response without a wrapper goes down the failure path with a null message and
                // code. That path treats it as not a network error, so the empty state is shown.
                if (result.wrapper == null) {
                    onReqFailed(null, null);
                    return;
                }
                loadingIndicator.showSuccess();
                articleId = result.wrapper.articleId;
                unitName = result.wrapper.unitName;
                bookName = result.wrapper.bookName;
                // The timer starts only once the article has loaded, so time spent loading or
                // after a failure is not counted.
                tickTextView.startTick();

                // The HTML paragraph is flattened to text before it is stored. Both the evaluator
                // and ResultFormatter then work on the same string the user sees.
                result.wrapper.content = WordDialogs.htmlParagraphToText(result.wrapper.content);

                showArticle(result.wrapper.content, result.wrapper.audioKey);
            }

            @Override
            public void onReqFailed(String errorMsg, String code) {
                // A network error shows the indicator's error state, whose retry calls onRetry.
                // Any other failure shows the empty state with the server message instead.
                if (CommonUtil.isNetworkError(code)) {
                    loadingIndicator.showErrorMessage(errorMsg);
                } else {
                    loadingIndicator.setEmptyText(errorMsg);
                    loadingIndicator.showEmpty();
                }
            }
        });
    }

    private void showArticle(String content, String audioKey) {
        this.articleContent = content;
        this.audioKey = audioKey;

        setContentHtml(articleContent);
        audioLayout.setVisibility(TextUtils.isEmpty(this.audioKey) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initData() {
        recordCheckBox = (CheckBox) findView(R.id.e4);
        loadingIndicator = (LoadingIndicatorView) findView(R.id.px);

        tickTextView = (AutoTickTextView) findView(R.id.a3p);
        contentScrollView = (ScrollView) findView(R.id.yd);
        speakerIcon = (ImageView) findView(R.id.kt);
        contentTextView = (TextView) findView(R.id.a3o);
        audioPlayer = (AudioPlayHorizontalProgressLayout) findView(R.id.c7);
        audioLayout = (FrameLayout) findClickableView(R.id.hw);

        articleContainer = (ViewGroup) findView(R.id.vs);
        resultContainer = (ViewGroup) findView(R.id.ps);
        scoreText = (TextView) findView(R.id.a3m);
        bestScoreText = (TextView) findView(R.id.a3n);
        accuracyLayout = (RoundAnalysisResultLayout) findView(R.id.pr);
        fluencyLayout = (RoundAnalysisResultLayout) findView(R.id.pu);
        completenessLayout = (RoundAnalysisResultLayout) findView(R.id.pw);


        findViewById(R.id.p3).setOnClickListener(this);
        findViewById(R.id.mg).setOnClickListener(this);
        findViewById(R.id.mh).setOnClickListener(this);
        recordCheckBox.setOnCheckedChangeListener(this);

        MultiRoundRectWaveView waveLeft = (MultiRoundRectWaveView) findViewById(R.id.a7v);
        MultiRoundRectWaveView waveRight = (MultiRoundRectWaveView) findViewById(R.id.a7w);
        waveAnimator = new WaveAnimator(6, 1000, waveLeft, waveRight);


        // Holding this view records: pressing down closes any playback and starts evaluation of
        // the article text, and lifting the finger or a cancelled gesture stops both the recorder
        // and the wave animation. Returning false leaves the view's own touch handling in effect.
        findViewById(R.id.mi).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:

                        if (audioPlayer.getVisibility() == View.VISIBLE) {
                            audioPlayer.close();
                        }
                        recorder.evaluatePred(articleContent, true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        waveAnimator.hide();
                        recorder.stop();
                        break;
                }

                return false;
            }
        });

        // These views are handed to the loading indicator together with the activity, which is
        // passed as the retry listener, so a retry reaches onRetry.
        loadingIndicator.addHookViews(this, this.contentScrollView, this.articleContainer, findViewById(R.id.hx));
        // The player's own callback object, so its onStop is not the activity's lifecycle onStop.
        audioPlayer.setMediaCallBack(new AudioPlayHorizontalProgressLayout.MediaCallback() {
            @Override
            public void onPreparing() {
                // Only playback of the user's recording changes the speaker icon. Playing the
                // original leaves it unchanged.
                if (!isPlayingOriginal) {
                    speakerIcon.setImageResource(R.mipmap.ck);
                }
            }

            @Override
            public void onStop() {
                if (!isPlayingOriginal) {
                    speakerIcon.setImageResource(R.mipmap.bq);
                }
            }
        });

        // Permission is requested when the record checkbox is set up. A refusal only shows a
        // snackbar, so pressing the record button later still calls the evaluator.
        PermissionRequester.requestAudio(recordCheckBox, new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (!granted) {
                    ToastUtils.createSnackbar("请开启录音、麦克风权限");
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.hw:
                // Toggle for the original audio. If the player is visible and holds the original,
                // it is closed; otherwise, including when it holds the user's recording, it
                // switches to the original and plays it.
                if (isPlayingOriginal && audioPlayer.getVisibility() == View.VISIBLE) {
                    audioPlayer.close();
                } else {
                    isPlayingOriginal = true;
                    audioPlayer.play(audioKey);
                }
                break;
            case R.id.p3:
                // Toggle for the user's recording, played through the recorder's session id. It
                // starts playing when the player is hidden or holds the original, and closes the
                // player only when it is already showing the recording.
                if (isPlayingOriginal || audioPlayer.getVisibility() != View.VISIBLE) {
                    isPlayingOriginal = false;
                    audioPlayer.play(recorder.getSessionId());
                } else {
                    audioPlayer.close();
                }
                break;
            case R.id.mg:
                showArticlePanel();
                break;
            case R.id.mh:
            case R.id.z8:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onRetry() {
        // The error text tells the two failures apart: the engine message means prepareRecorder
        // failed, so it runs again. Any other text came from the article request, so onViewsReady
        // runs again.
        if (TextUtils.equals(loadingIndicator.getErrorText().getText().toString(), errorMessage)) {
            prepareRecorder();
        } else {
            onViewsReady();
        }
    }

    private void prepareRecorder() {
        new XLTask() {

            @Override
            protected Object doInBackground() throws Throwable {
                return runCheck();
            }

            @Override
            protected void onPostExecute(Object o) {
                onCheckResult((Boolean) o);
            }

            protected Boolean runCheck() {
                // initEngine runs on the background thread. Its Boolean result is unboxed on the
                // UI thread in onCheckResult.
                return recorder.initEngine();
            }

            protected void onCheckResult(Boolean aBoolean) {
                if (aBoolean) {
                    loadingIndicator.showSuccess();
                } else {
                    loadingIndicator.showErrorMessage(errorMessage);
                }
            }
        }.execute();
    }

    private void showResult(int score, JSONObject result) {

        // The score is submitted before anything is rendered. The best-score line is reset to a
        // placeholder with no icon until the submit callback fills it in.
        submitScore(score);

        // The article is redrawn with per-sentence colours from the final result, using a
        // threshold of 60 and three colours. This replaces the partial colouring.
        setContentHtml(
                ResultFormatter.formatSentence(
                        articleContent,
                        result,
                        60,
                        "#26FFB5",
                        "#EE5D75",
                        "#c3dfff"
                )
        );

        scoreText.setText("" + score);

        bestScoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        bestScoreText.setText("历史最高分： 获取中...");

        // Each sub-score comes from its own parser of the same JSON result. The word lists are
        // joined with spaces for display, and their sizes give the counts.
        IntegrityResult integrityResult = IntegrityResult.parseSentences(result);
        completenessLayout.setTitleAndScore("完整度", integrityResult.integrity);
        completenessLayout.setFirstAnalysis(
                "遗漏词汇",
                "" + integrityResult.omittedWords.size(),
                StringUtils.joinStrings(integrityResult.omittedWords, " ")
        );
        completenessLayout.setSecondAnalysis("复读词汇", "" + integrityResult.addedWords.size(), StringUtils.joinStrings(integrityResult.addedWords, " "));

        FluencyResult fluencyResult = FluencyResult.parseDetails(result);
        fluencyLayout.setTitleAndScore("流利度", fluencyResult.overall);
        fluencyLayout.setFirstAnalysis("平均语速", FluencyResult.speedLabel(fluencyResult.speed), null);
        fluencyLayout.setSecondAnalysis("停顿过长", "" + fluencyResult.pause, null);

        PronResult pronResult = PronResult.parseSentences(result);

        accuracyLayout.setTitleAndScore("准确度", pronResult.pronunciation);
        accuracyLayout.setFirstAnalysis("错词统计", "" + pronResult.errorChars.size(), StringUtils.joinStrings(pronResult.errorChars, " "));
    }

    /**
     * 分数上传
     *
     * @param score
     */
    private void submitScore(int score) {
        ParagraphSubmitDTO dto = new ParagraphSubmitDTO();
        // The article id arrives as a string. parseLongSafe converts it for the DTO, together with
        // item type 8 and the score.
        dto.articleId = NumberUtils.parseLongSafe(articleId);
        dto.itemType = 8;
        dto.score = score;

        ApiService.api.submitParagraph(dto, unitId).request(this, new HttpCallBack<RE_ParagraphSubmit>() {
            @Override
            public void onReqSuccess(RE_ParagraphSubmit result) {

                if (result.wrapper == null) {
                    onReqFailed("", "");
                    return;
                }

                bestScoreText.setText(String.format("历史最高分： %d分", result.wrapper.maxScore));

                Drawable right = null;
                // The icon beside the best score appears only when the server marks the unit as
                // passed. Otherwise the drawable slot is cleared.
                if (CommonUtil.isTrue(result.wrapper.pass)) {
                    right = getResources().getDrawable(R.mipmap.l2);
                }

                bestScoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
            }

            @Override
            public void onReqFailed(String errorMsg, String requestUrl) {

                // The second callback argument goes to isNetworkError. Network failures get a
                // fixed message, while other failures show the server message, falling back to the
                // same fixed text.
                if (CommonUtil.isNetworkError(requestUrl)) {
                    ToastUtils.createSnackbar("分数提交失败，请检查网络连接");
                } else {
                    ToastUtils.createSnackbarOrDefault(errorMsg, "分数提交失败，请检查网络连接");
                }

                bestScoreText.setText("历史最高分： 获取失败");
            }
        });
    }


    /**
     * 显示评分界面
     */
    public void showResultPanel() {
        articleContainer.setVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);
        ((ViewGroup.MarginLayoutParams) contentScrollView.getLayoutParams()).height = ViewGroup.LayoutParams.MATCH_PARENT;
    }


    /**
     * 显示短文界面
     */
    public void showArticlePanel() {
        // Playback is closed first, so audio from the result panel does not keep playing over the
        // article view.
        if (audioPlayer.getVisibility() == View.VISIBLE) {
            audioPlayer.close();
        }

        articleContainer.setVisibility(View.VISIBLE);
        ((ViewGroup.MarginLayoutParams) contentScrollView.getLayoutParams()).height = getResources().getDimensionPixelSize(R.dimen.bh);
        resultContainer.setVisibility(View.GONE);

        // The plain article is rendered again to clear the score colouring, and the view returns
        // to the top for the next attempt.
        setContentHtml(articleContent);
        contentScrollView.scrollTo(0, 0);
    }


    @Override
    protected void onDestroy() {
        // The timer, animation, player and evaluator are released before the base class tears down
        // the activity.
        tickTextView.stopTick();
        waveAnimator.stop();
        audioPlayer.release();
        recorder.finishRecording();
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            // The popup needs the book and unit names from the article response. Until they
            // arrive, checking the box is undone at once.
            if (TextUtils.isEmpty(bookName) || TextUtils.isEmpty(unitName)) {
                recordCheckBox.setChecked(false);
            } else {
                WordDialogs.showTipPopup(recordCheckBox, String.format("%s  |  %s", bookName, unitName), null);
            }
        }
    }

}
