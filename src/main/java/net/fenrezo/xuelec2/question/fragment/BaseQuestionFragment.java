/*
 * Base for one question page inside an answering or review host. Arguments give the index, the
 * question and a showAnswer flag; initViews fills a ViewStub with the subclass body layout, then
 * sets the title and the answer and knowledge point section. While the page is answerable, a
 * StopWatch runs from onVisibleLoad until onInvisible and the elapsed time is written into the
 * host's answer for the question. Subclasses supply the body layout, the body views and the answer
 * text.
 */
package net.fenrezo.xuelec2.question.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.common.audio.MediaPlayerManager;
import net.fenrezo.android.common.audio.PcmAudioPlayer;
import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.component.SaveInstance;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.KeyboardUtils;
import net.fenrezo.android.common.tools.StopWatch;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.question.view.KnowledgePointLayout;
import net.fenrezo.android.ui.widget.custom.RoundCheckBox;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.question.cover.AnswerProvider;
import net.fenrezo.xuelec2.question.model.C2QuestionDetailDTO;
import net.fenrezo.xuelec2.question.view.C2QuestionAnswerBottomView;
import net.fenrezo.xuelec2.question.view.C2QuestionAnswerTopView;

public abstract class BaseQuestionFragment extends XLBaseFragment {

    protected static final String KEY_QUESTION_INDEX = "PARAM_QUESTION_INDEX";
    protected static final String KEY_IS_SHOW_ANSWER = "PARAM_IS_SHOW_ANSWER";
    protected static final String KEY_QUESTION = "PARAM_QUESTION";
    @SaveInstance
    protected StopWatch timer;
    /**
     * Set only when the attaching context implements AnswerProvider; while null, isAnswerable is
     * false and nothing is timed or recorded.
     */
    protected AnswerProvider answerHost;
    protected C2QuestionDetailDTO question;
    protected boolean showAnswer;
    protected TextView indexView;
    @ColorInt
    protected int answerColor;
    protected ImageView questionImage;
    protected LinearLayout bottomLayout;
    protected RoundCheckBox checkBox;
    protected int questionIndex = 0;
    private View knowledgeContainer;
    private KnowledgePointLayout knowledgePointLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timer = new StopWatch();
    }

    @Override
    protected void onVisibleLoad() {
        super.onVisibleLoad();
        KeyboardUtils.hideKeyboard(getActivity());
        // Review pages do not start the timer here.
        if (isAnswerable()) {
            timer.start();
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Leaving the page hides the image and bottom bar, records the page time and stops both
        // audio players.
        questionImage.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        saveQuestionTime();
        MediaPlayerManager.getInstance().stop();
        PcmAudioPlayer.getInstance().clearListener();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AnswerProvider) {
            answerHost = (AnswerProvider) context;
        }
    }

    @Override
    protected void onHandleArguments(@Nullable Bundle arguments) {
        if (arguments != null) {
            // Missing values leave index 0, question null and showAnswer false.
            questionIndex = arguments.getInt(KEY_QUESTION_INDEX);
            question = (C2QuestionDetailDTO) arguments.getSerializable(KEY_QUESTION);
            showAnswer = arguments.getBoolean(KEY_IS_SHOW_ANSWER);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.e4;
    }

    @Override
    protected void initViews() {
        answerColor = getResources().getColor(R.color.l0);
        knowledgeContainer = findView(R.id.hh);
        knowledgePointLayout = findView(R.id.p7);
        questionImage = findView(R.id.l5);
        bottomLayout = findView(R.id.p8);
        checkBox = findView(R.id.uh);
        ViewStub vsBody = findView(R.id.a8h);
        // The stub's layout must be set before inflate, and initBodyViews runs after it so the
        // subclass can find its views; initTitle reads question, so arguments must be handled
        // before initViews.
        vsBody.setLayoutResource(getLayoutResId());
        vsBody.inflate();
        initBodyViews();
        initTitle();
        bindAnswerViews();
    }


    private void initTitle() {
        indexView = findView(R.id.a0l);
        if (indexView != null) {
            // The 0-based index is shown 1-based, so index 0 gives 1. followed by the type string.
            indexView.setText(String.format("%d.%s", questionIndex + 1, question.getTypeString()));
        }
        //修改标题距离与bottom的距离
        int answerSheetMargin = showAnswer ? R.dimen.bk : R.dimen.bj;
        ViewUtils.setTopMargin(findView(R.id.vl), getResources().getDimensionPixelSize(answerSheetMargin));
    }

    protected void bindAnswerViews() {
        // Knowledge points appear only in answer mode and only when isEmpty does not report the
        // tags empty.
        if (showAnswer && !CollectionUtils2.isEmpty(question.qTags)) {
            knowledgeContainer.setVisibility(View.VISIBLE);
            knowledgePointLayout.setKnowledgePoints(question.qTags);
        } else {
            knowledgeContainer.setVisibility(View.GONE);
        }

        C2QuestionAnswerTopView answerTopView = findView(R.id.p_);
        C2QuestionAnswerBottomView answerBottomView = findView(R.id.p6);
        View answerSeparator = findView(R.id.p5);

        int isShow = showAnswer ? View.VISIBLE : View.GONE;
        answerTopView.setVisibility(isShow);
        answerBottomView.setVisibility(isShow);
        answerSeparator.setVisibility(isShow);
        // getAnswerText is requested only in answer mode.
        if (showAnswer) {
            answerTopView.setData(CollectionUtils2.isTrue(question.rw), question.solution);
            answerBottomView.setAnswer(getAnswerText());
        }
    }

    protected abstract int getLayoutResId();

    protected abstract void initBodyViews();

    protected abstract String getAnswerText();

    @Override
    public boolean onEvent(String eventTag, Object eventObj) {
        return false;
    }

    /**
     * Stops the timer and stores the elapsed time on the host's answer for this question id; if
     * the host returns no answer the time is not saved. Called from onInvisible.
     */
    public void saveQuestionTime() {
        if (isAnswerable()) {
            timer.stop();
            if (answerHost != null && answerHost.getUserAnswer(question.queId) != null) {
                answerHost.getUserAnswer(question.queId).queTime = timer.getElapsedTime();
            }
        }
    }

    /**
     * Starts the timer without the answerable check that onVisibleLoad applies.
     */
    public void startTimer() {
        timer.start();
    }

    protected boolean isAnswerable() {
        return answerHost != null && !showAnswer;
    }
}
