/*
 * Speech-evaluation screen for one sentence question. Pressing the record button starts an
 * evaluation of the question text through the host activity, and releasing it stops recording.
 * When the raw result arrives, onRawResult stores the score, submits it, fills three analysis
 * panels, points the playback view at the recording, recolors the sentence and shows the score
 * view. onSubmitResult later fills in the best score and the pass badge from the server reply. The
 * review button returns to the plain sentence and marks the question unsubmitted so another
 * attempt can follow.
 */
package net.fenrezo.xuelec2.words.question;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.StringUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.evaluation.FluencyResult;
import net.fenrezo.android.evaluation.IntegrityResult;
import net.fenrezo.android.evaluation.PronResult;
import net.fenrezo.android.evaluation.ResultFormatter;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.view.AudioPlayRoundLayout;
import net.fenrezo.xuelec2.words.model.RE_SentenceQues;
import net.fenrezo.xuelec2.words.model.RE_SentenceSubmit;
import net.fenrezo.xuelec2.words.model.SentenceSubmitDTO;
import net.fenrezo.xuelec2.words.view.AudioSpeakerAnimView;
import net.fenrezo.xuelec2.words.view.RoundAnalysisResultLayout;

import org.json.JSONObject;

/**
 * 语音评测
 */
public class SentenceAnalysisFragment extends SentenceQuesFragment {
    private ScrollView scrollView;
    private AudioSpeakerAnimView audioView;
    private TextView sentenceView;
    private ViewGroup scoreContainer;
    private TextView scoreText;
    private TextView bestScoreText;
    /**
     * Filled in onRawResult with the integrity score and the omitted and repeated word counts.
     */
    private RoundAnalysisResultLayout fluencyLayout;
    /**
     * Filled in onRawResult with the fluency score, the speed label and the long-pause count.
     */
    private RoundAnalysisResultLayout speedLayout;
    /**
     * Filled in onRawResult with the pronunciation score and the error-word list.
     */
    private RoundAnalysisResultLayout accuracyLayout;
    private AudioPlayRoundLayout audioPlayLayout;

    private ImageView playIcon;
    private FrameLayout reviewContainer;
    /**
     * Score from the latest evaluation; fillSubmitDto reads it, so onRawResult sets it before
     * calling submitAnswer.
     */
    private int score;

    /**
     * Packs the question into the arguments with putQuesArgs so that getQues can read it back
     * after the fragment is recreated.
     */
    public static SentenceAnalysisFragment newInstance(@NonNull RE_SentenceQues.WrapperDTO wrapperDTO) {
        SentenceAnalysisFragment fragment = new SentenceAnalysisFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(putQuesArgs(wrapperDTO, bundle));
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.go;
    }

    @Override
    protected void initViews() {
        scrollView = findView(R.id.yf);
        audioView = findView(R.id.a4q);
        sentenceView = findView(R.id.a4p);
        scoreContainer = findView(R.id.qa);
        scoreText = findView(R.id.a4n);
        bestScoreText = findView(R.id.a4o);
        fluencyLayout = findView(R.id.qc);
        speedLayout = findView(R.id.qb);
        accuracyLayout = findView(R.id.q_);
        audioPlayLayout = findView(R.id.qd);

        findClickableView(R.id.n2);
        findClickableView(R.id.n1);

        playIcon = findView(R.id.n3);
        reviewContainer = findView(R.id.i2);
        final View recordButton = findView(R.id.n4);
        // Press starts evaluating the question text; release or cancel stops recording. Returning
        // false leaves each event to the button's own touch handling.
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        activity.startEvaluation(getQues().content);
                        break;
                    case MotionEvent.ACTION_UP:
                    // Cancel is handled like release, so recording still stops when the gesture is
                    // taken away, for example by the scroll view.
                    case MotionEvent.ACTION_CANCEL:
                        playIcon.setVisibility(View.GONE);
                        activity.stopRecording();
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        RE_SentenceQues.WrapperDTO wrapperDTO = getQues();
        audioView.setAudioUrl(wrapperDTO.audioKey);

        // Shows the plain HTML sentence; onRawResult later replaces it with the colored version.
        sentenceView.setText(Html.fromHtml(getQues().content));
    }

    /**
     * Pauses the prompt audio whenever the fragment leaves view, so it does not keep playing
     * behind another page.
     */
    @Override
    protected void onInvisible() {
        super.onInvisible();
        audioView.pause();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.n2) {
            showReviewView();
        } else if (viewId == R.id.n1) {
            finishQuestion();
        }
    }

    @Override
    protected void fillSubmitDto(@NonNull SentenceSubmitDTO dto) {
        dto.score = score;
    }

    /**
     * Shows the play icon when the parent reports new input. Release, a result or a skip hides it
     * again.
     */
    @Override
    public void onInputChanged() {
        super.onInputChanged();
        playIcon.setVisibility(View.VISIBLE);
    }


    /**
     * The score is stored before submitAnswer so that fillSubmitDto sends this result. Until
     * onSubmitResult answers, the best-score line shows a loading text with its badge cleared.
     * Each word list is shown as a count plus a space-joined string; for example, omitted words
     * ["the", "a"] give "2" and "the a".
     */
    @Override
    public void onRawResult(int score, JSONObject result) {
        super.onRawResult(score, result);
        playIcon.setVisibility(View.GONE);
        this.score = score;
        submitAnswer(false, false);

        scoreText.setText("" + score);
        bestScoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        bestScoreText.setText("历史最高分： 获取中...");
        IntegrityResult integrityResult = IntegrityResult.parse(result);
        fluencyLayout.setTitleAndScore("完整度", integrityResult.integrity);
        fluencyLayout.setFirstAnalysis("遗漏词汇", "" + integrityResult.omittedWords.size(),
                StringUtils.joinStrings(integrityResult.omittedWords, " "));
        fluencyLayout.setSecondAnalysis("复读词汇", "" + integrityResult.addedWords.size(),
                StringUtils.joinStrings(integrityResult.addedWords, " "));

        FluencyResult fluencyResult = FluencyResult.parse(result);
        speedLayout.setTitleAndScore("流利度", fluencyResult.overall);
        speedLayout.setFirstAnalysis("平均语速", FluencyResult.speedLabel(fluencyResult.speed), null);
        speedLayout.setSecondAnalysis("停顿过长", "" + fluencyResult.pause, null);

        PronResult pronResult = PronResult.parse(result);
        accuracyLayout.setTitleAndScore("准确度", pronResult.pronunciation);
        accuracyLayout.setFirstAnalysis("错词统计", "" + pronResult.errorChars.size(),
                StringUtils.joinStrings(pronResult.errorChars, " "));


        // The value from getRecordedText is used as the playback URL for the user's own recording.
        audioPlayLayout.setAudioUrl(activity.getRecordedText());

        // Replaces the sentence with the formatter's colored HTML built from the result;
        // showReviewView restores the plain text.
        sentenceView.setText(Html.fromHtml(ResultFormatter.formatDetails(getQues().content, result,
                60,
                "#26FFB5",
                "#EE5D75",
                "#b6b3ce")));
        showScoreView();

    }

    /**
     * Writes the historical maximum from the reply. The badge drawable is set at the end of the
     * text only when pass is true, and is cleared otherwise.
     */
    @Override
    protected void onSubmitResult(boolean success, RE_SentenceSubmit.WrapperDTO wrapperDTO) {
        super.onSubmitResult(success, wrapperDTO);
        bestScoreText.setText(String.format("历史最高分： %d分", wrapperDTO.maxScore));
        Drawable bg = null;
        if (CollectionUtils2.isTrue(wrapperDTO.pass)) {
            bg = getResources().getDrawable(R.mipmap.l2);
        }
        bestScoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, bg, null);
    }

    @Override
    public void onSkipped() {
        super.onSkipped();
        playIcon.setVisibility(View.GONE);
        // Hides the play icon and shows a snackbar; no score is submitted on this path.
        ToastUtils.createSnackbar(R.string.ag);
    }

    public void showScoreView() {
        reviewContainer.setVisibility(View.GONE);
        scoreContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps back to the review container, restores the plain sentence, scrolls to the top and
     * calls markUnsubmitted so a new recording can be submitted.
     */
    public void showReviewView() {
        reviewContainer.setVisibility(View.VISIBLE);
        scoreContainer.setVisibility(View.GONE);
        sentenceView.setText(Html.fromHtml(getQues().content));
        scrollView.scrollTo(0, 0);
        markUnsubmitted();
    }
}
