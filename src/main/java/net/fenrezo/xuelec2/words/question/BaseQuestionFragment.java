/*
 * Base class for the word-test question pages. It restores a question, its index, the user's
 * answer and a type label from a bundle, builds the shared layout, and lets a subclass add its own
 * views through inflateContent. The page then either takes answers or shows a graded result.
 * Answering is allowed only when the host context implements QuestionCallback and its canAnswer
 * returns true; without a callback the page is read-only. Answers reach the host through
 * notifyAnswer, either on each text edit via answerWatcher or when the page turns invisible and
 * submitAnswer stamps the timer's elapsed time.
 */
package net.fenrezo.xuelec2.words.question;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.android.common.audio.MediaPlayerManager;
import net.fenrezo.android.common.audio.PcmAudioPlayer;
import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.component.SaveInstance;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.KeyboardUtils;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.StopWatch;
import net.fenrezo.android.ui.question.QuestionExtras;
import net.fenrezo.android.ui.question.answer.M_UserAnswerOption;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.model.TestQuesDTO;

public abstract class BaseQuestionFragment extends XLBaseFragment {
    /**
     * Bundle keys shared with the subclasses' newInstance factories. They are matched as exact
     * strings, including the leading space in two of them, so readers and writers must use these
     * constants rather than retyped literals.
     */
    protected final static String PARAM_QUESTION_INDEX = "PARAM_QUESTION_INDEX";
    protected final static String PARAM_USER_ANSWER = "PARAM_USER_ANSWER";
    protected final static String PARAM_QUESTION = " PARAM_QUESTION";
    protected final static String PARAM_QUESTION_TYPE_STR = " PARAM_QUESTION_TYPE_STR";
    /**
     * Stays -1 until a bundle supplies the index. The title shows questionIndex + 1, so index 0
     * displays as 1.
     */
    protected int questionIndex = -1;
    protected String typeName;
    protected List<String> options;
    @SaveInstance
    protected QuestionExtras userAnswer;
    protected TestQuesDTO question;
    protected TextWatcher answerWatcher;
    protected TextView titleView;
    protected NestedScrollView scrollView;
    @SaveInstance
    protected StopWatch answerTimer;
    @ColorInt
    protected int answerColor;
    private TextView statusView;
    protected View contentView;
    @Nullable
    private QuestionCallback callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof QuestionCallback) {
            callback = (QuestionCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new timer is built on each creation; it only runs once onVisibleLoad starts it while
        // the page is answerable.
        answerTimer = new StopWatch();
    }

    @Override
    protected void onHandleArguments(@Nullable Bundle savedInstanceState) {
        super.onHandleArguments(savedInstanceState);
        if (savedInstanceState != null) {
            questionIndex = savedInstanceState.getInt(PARAM_QUESTION_INDEX);
            question = (TestQuesDTO) savedInstanceState.getSerializable(PARAM_QUESTION);
            userAnswer = (QuestionExtras) savedInstanceState.getSerializable(PARAM_USER_ANSWER);
            typeName = savedInstanceState.getString(PARAM_QUESTION_TYPE_STR);
            options = question.options;
            if (userAnswer == null) {
                userAnswer = new QuestionExtras();
            }
            userAnswer.id = question.testWordId;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bv;
    }

    @Override
    protected void initViews() {
        statusView = (TextView) findView(R.id.a58);

        scrollView = (NestedScrollView) findView(R.id.ya);
        answerWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                if (isAnswerable()) {
                    String text = s.toString();

                    userAnswer.fillAnswers.clear();
                    userAnswer.userAnswerOptions.clear();
                    userAnswer.fillAnswers.add(text);
                    userAnswer.userAnswerOptions.add(new M_UserAnswerOption("", text));
                    notifyAnswer(questionIndex, userAnswer);
                }

            }
        };
        answerColor = getResources().getColor(R.color.l0);
        inflateContent();
        applyTopPadding();
        updateTitle();

        // Read-only mode picks the banner from question.rw: CollectionUtils2.isTrue gives true,
        // isFalse gives false, and any other value leaves null.
        if (!isAnswerable()) {
            // null 表示未作答
            Boolean isRight = null;
            if (CollectionUtils2.isTrue(question.rw)) {
                isRight = true;
            } else if (CollectionUtils2.isFalse(question.rw)) {
                isRight = false;
            }
            showResult(isRight);
        }
    }

    /**
     * The extra 20 dp top padding applies only in read-only mode, the same mode in which
     * showResult makes statusView visible.
     */
    private void applyTopPadding() {
        if (contentView != null && !isAnswerable()) {
            contentView.setPadding(0, ScreenUtils.dpToPx(20.0F), 0, 0);
        }
    }

    protected abstract void inflateContent();

    /**
     * Example: questionIndex 2 with typeName "听写题" gives "3.听写题". This is skipped when the
     * subclass did not assign titleView.
     */
    private void updateTitle() {
        if (titleView != null) {
            titleView.setText(String.format("%d.%s", questionIndex + 1, typeName));
        }
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onVisibleLoad() {
        KeyboardUtils.hideSoftInput(getActivity());
        startAnswerTimer();
    }

    @Override
    protected void onInvisible() {
        submitAnswer();
        MediaPlayerManager.getInstance().stop();
        PcmAudioPlayer.getInstance().releaseTrack();
    }

    /**
     * Public so the host can force a submission; it does nothing when the page is read-only. The
     * elapsed time is copied into timestamp before the timer is stopped.
     */
    public void submitAnswer() {
        if (isAnswerable()) {
            userAnswer.timestamp = answerTimer.getElapsedTime();
            answerTimer.stop();
            notifyAnswer(questionIndex, userAnswer);
        }
    }

    public void startAnswerTimer() {
        if (isAnswerable()) {
            answerTimer.start();
        }
    }

    /**
     * Every value other than true, including null, uses the second style; null only swaps the text
     * for the unanswered label.
     */
    private void showResult(@Nullable Boolean isRight) {
        statusView.setVisibility(View.VISIBLE);
        if (isRight != null && isRight) {
            statusView.setBackgroundColor(0xFFD6F2DF);
            statusView.setTextColor(0xff36BB5E);
            statusView.setText("回答正确");
            statusView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.df, 0, 0, 0);
        } else {
            statusView.setBackgroundColor(0xFFFFEDEB);
            statusView.setTextColor(0xffe1606b);
            statusView.setText(isRight == null ? "未作答" : "回答错误");
            statusView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.dg, 0, 0, 0);
        }
    }

    @Override
    public boolean onEvent(String eventKey, Object object) {
        return false;
    }

    /**
     * canAnswer is queried on every call rather than cached, so the host's current answer mode
     * always applies.
     */
    protected boolean isAnswerable() {
        return callback != null && callback.canAnswer();
    }

    protected void notifyAnswer(int questionIndex, QuestionExtras userAnswer) {
        if (callback != null) {
            callback.onAnswerChanged(questionIndex, userAnswer);
        }
    }

    protected void requestNext() {
        if (callback != null) {
            callback.onNextQuestion();
        }
    }

    /**
     * Implemented by the host context. onAnswerChanged receives every answer update,
     * onNextQuestion is triggered by subclasses through requestNext, and canAnswer chooses between
     * answer mode and review mode.
     */
    public interface QuestionCallback {
        void onNextQuestion();

        void onAnswerChanged(int questionIndex, QuestionExtras userAnswer);

        boolean canAnswer();
    }
}
