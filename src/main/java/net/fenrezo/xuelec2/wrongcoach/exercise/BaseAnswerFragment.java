/*
 * Shared base for the answer pages of a question list: it reads the question and the saved answer
 * from the fragment arguments, builds the common layout and lets a subclass supply the content
 * view and the right-answer text. The host activity must implement AnswerCallback to receive
 * answer changes and reports; without it, answers stay read-only. In edit mode, an answer timer
 * runs while the page is visible. Each time the page is hidden, the elapsed time is written into
 * userAnswer and the answer is sent to the host. In pre-test mode, the right answer and the result
 * are shown instead.
 */
package net.fenrezo.xuelec2.wrongcoach.exercise;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.android.common.audio.MediaPlayerManager;
import net.fenrezo.android.common.audio.PcmAudioPlayer;
import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.component.SaveInstance;
import net.fenrezo.android.common.tools.KeyboardUtils;
import net.fenrezo.android.common.tools.NumberUtils;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.StopWatch;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.question.AnswersBean;
import net.fenrezo.android.ui.question.QuestionExtras;
import net.fenrezo.android.ui.question.ReportDialogBuilder;
import net.fenrezo.android.ui.question.answer.M_UserAnswerOption;
import net.fenrezo.android.ui.question.view.QuestionAnswerResultView;
import net.fenrezo.android.ui.question.view.QuestionAnswerView;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.wrongcoach.model.M_LearnQuestion;
import net.fenrezo.xuelec2.wrongcoach.view.RequireView;

public abstract class BaseAnswerFragment extends XLBaseFragment {
    /**
     * Argument keys written by the subclasses' newInstance and read back in onHandleArguments;
     * both sides use these constants, so they always match.
     */
    protected static final String KEY_QUESTION_INDEX = "PARAM_QUESTION_INDEX";
    protected static final String KEY_QUESTION = " PARAM_QUESTION";
    protected static final String KEY_USER_ANSWER = "PARAM_USER_ANSWER";

    @SaveInstance
    protected StopWatch answerTimer;
    @SaveInstance
    protected QuestionExtras userAnswer;

    /**
     * Built in initViews for subclasses that have a single text answer; ShortAnswerFragment
     * attaches it to its EditText.
     */
    protected TextWatcher textWatcher;
    protected AnswerCallback answerCallback;
    protected int questionIndex = -1;
    protected M_LearnQuestion question;

    private boolean hasSolution = false;
    @ColorInt
    protected int answerColor;
    protected View contentView;
    protected ScrollView scrollView;
    protected TextView typeText;
    protected RequireView requireView;
    protected QuestionAnswerView answerView;
    protected QuestionAnswerResultView resultView;
    protected List<AnswersBean> serverAnswers;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AnswerCallback) {
            answerCallback = ((AnswerCallback) context);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        answerTimer = new StopWatch();
    }

    @Override
    protected void onHandleArguments(@Nullable Bundle arguments) {
        if (arguments != null) {
            questionIndex = arguments.getInt(KEY_QUESTION_INDEX);
            question = (M_LearnQuestion) arguments.getSerializable(KEY_QUESTION);
            userAnswer = (QuestionExtras) arguments.getSerializable(KEY_USER_ANSWER);
            serverAnswers = question.getServerAnswerList();
            if (userAnswer == null) {
                userAnswer = new QuestionExtras();
            }
            userAnswer.id = question.getQuestionId();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ef;
    }

    @Override
    protected void initViews() {
        scrollView = findView(R.id.ya);
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // isAnswerEditable() also guarantees answerCallback is non-null, so the call below
                // needs no separate check.
                if (s != null && isAnswerEditable()) {
                    String textString = s.toString();
                    // Both lists are cleared first, so a single-text answer always holds exactly
                    // one entry in each.
                    userAnswer.fillAnswers.clear();
                    userAnswer.userAnswerOptions.clear();
                    userAnswer.fillAnswers.add(textString);
                    userAnswer.userAnswerOptions.add(new M_UserAnswerOption("", textString));
                    answerCallback.onAnswerChanged(questionIndex, userAnswer);
                }
            }
        };
        answerColor = getResources().getColor(R.color.l0);
        // initContentView must run first: it sets contentView and typeText, which the padding and
        // type-label steps read, and it may leave them null, in which case those steps do nothing.
        initContentView();
        adjustContentPadding();
        showTypeText();
        bindAnswerView();
    }

    private void adjustContentPadding() {
        if (contentView != null && answerCallback != null && answerCallback.isPreTestMode()) {
            contentView.setPadding(0, ScreenUtils.dpToPx(20.0f), 0, 0);
        }
    }

    private void showTypeText() {
        if (typeText != null) {
            // Shows the question number starting at one: questionIndex 0 and type "X" give "1.X".
            typeText.setText(String.format("%d.%s", questionIndex + 1, question.getTypeString()));
        }
    }

    protected void bindAnswerView() {
        answerView = findView(R.id.u8);
        resultView = findView(R.id.u9);
        // Layouts without these two views get no answer or result area at all.
        if (answerView == null || resultView == null) {
            return;
        }

        // Teachers get the solution button whenever the question has a video or a solution text;
        // onClick opens it. hasSolution later decides whether the report dialog offers the
        // analysis-wrong option.
        if (answerCallback != null && answerCallback.isTeacherView() && (!TextUtils.isEmpty(question.getVideoUrl()) || !TextUtils.isEmpty(question.getSolution()))) {
            findClickableView(R.id.pc).setVisibility(View.VISIBLE);
            hasSolution = true;
        }

        if (answerCallback != null && answerCallback.isPreTestMode()) {
            String rightAnswer = getAnswerText();
            if (TextUtils.isEmpty(rightAnswer)) {
                rightAnswer = "暂无答案";
            }
            // Use time is passed only when answers are not being shown.
            answerView.setData(null, rightAnswer, question.getqTags(), null, null, answerCallback.isShowAnswer() ? null : question.getUseTime());
            answerView.setVisibility(View.VISIBLE);

            if (answerCallback.isTeacherView()) {
                answerView.setReportQuesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showReportDialog(v);
                    }
                });
            }

            String videoUrl = null;
            String content = null;
            // Only students take the solution from the solution bean. A teacher with show-answer
            // on gets no result view; any other teacher falls through with both values null, so no
            // solution link is set and setResult gets nulls.
            if (!answerCallback.isTeacherView()) {
                if (question.getSolutionBean() != null) {
                    videoUrl = question.getSolutionBean().videoUrl;
                    content = question.getSolutionBean().content;
                }
            } else {
                if (answerCallback.isShowAnswer()) {
                    resultView.setVisibility(View.GONE);
                    return;
                }
            }

            // The solution link is added when at least one of video or text is present.
            if (!(TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(content))) {
                hasSolution = true;
                resultView.setSolutionText("题目解析");
                final String finalVideoUrl = videoUrl;
                final String finalContent = content;
                resultView.setOnSolutionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resultView.showSolutionDialog(finalVideoUrl, finalContent);
                    }
                });
            }
            resultView.setResult(question.isRw(), videoUrl, content);
            resultView.setVisibility(View.VISIBLE);
        } else {
            // Outside pre-test mode, neither the right answer nor the result is shown.
            answerView.setVisibility(View.GONE);
            resultView.setVisibility(View.GONE);
        }
    }

    private void showReportDialog(View clickView) {
        ReportDialogBuilder.create(ViewUtils.getViewContext(clickView), clickView)
                .setAudioWrong(false)
                .setAnalysisWrong(hasSolution)
                .setQuestionType(NumberUtils.parseIntOrZero(question.getQType()))
                .setAcceptAnswer(true)
                .setCallback(new ReportDialogBuilder.ReportCallback() {
                    @Override
                    public void onReportSubmitted(ReportDialogBuilder dialog, String reportType, String desc) {
                        if (answerCallback != null) {
                            answerCallback.onReportQuestion(question, desc, reportType);
                        }
                    }
                }).show();
    }

    @Override
    protected void onVisibleLoad() {
        KeyboardUtils.hideSoftKeyboard(getActivity());
        // The keyboard is hidden here; subclasses that want it open must call super first and then
        // show it.
        startAnswerTimer();
    }

    @Override
    protected void onInvisible() {
        // Leaving the page saves the answer first, then stops the page's own audio and the shared
        // players, so nothing keeps playing on the next page.
        saveAnswer();
        if (requireView != null) {
            requireView.stopAudio();
        }
        MediaPlayerManager.getInstance().stop();
        PcmAudioPlayer.getInstance().releaseTrack();
    }

    @Override
    public boolean onEvent(String event, Object msgObj) {
        return false;
    }

    /**
     * Does nothing in read-only mode. Otherwise it records the time and pushes the answer to the
     * host.
     */
    public void saveAnswer() {
        if (isAnswerEditable()) {
            // The elapsed time is read before the watch is stopped. With the start in
            // startAnswerTimer(), only time while the page is visible is counted.
            userAnswer.timestamp = answerTimer.getElapsedTime();
            answerTimer.stop();
            if (answerCallback != null) {
                answerCallback.onAnswerChanged(questionIndex, userAnswer);
            }
        }
    }

    public void startAnswerTimer() {
        if (isAnswerEditable()) {
            answerTimer.start();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pc) {
            // The solution button is the one shown in bindAnswerView for teachers.
            resultView.showSolution(question.getVideoUrl(), question.getSolution());
        } else
            super.onClick(v);
    }

    protected boolean isAnswerEditable() {
        // Editing needs an attached host that is not in pre-test mode; with no host, everything is
        // read-only.
        return answerCallback != null && !answerCallback.isPreTestMode();
    }

    protected abstract void initContentView();

    protected abstract String getAnswerText();

    /**
     * Implemented by the host activity. isPreTestMode() true means answers are read-only.
     */
    public interface AnswerCallback {
        boolean isPreTestMode();

        void onReportQuestion(M_LearnQuestion question, String desc, String reportType);

        void onAnswerChanged(int questionIndex, QuestionExtras extras);

        void onAnswerRefresh();

        boolean isTeacherView();

        boolean isShowAnswer();
    }

}
