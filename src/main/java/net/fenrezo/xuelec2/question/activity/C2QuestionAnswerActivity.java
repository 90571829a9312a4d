/*
 * Runs a paged quiz screen in two modes: answering a unit's exercise, or reviewing a graded
 * challenge, with showAnswer fixed by the launching intent. Questions come from the intent or are
 * fetched in loadQuestions, fed to the pager adapter, and refreshViews builds the answer map keyed
 * by question id, which fragments read back through the AnswerProvider methods. Page changes keep
 * questionIndex in step and post AnswerIndex on RxBus. Submitting sends the answers, marks each
 * question right or wrong from the server's check, opens the result screen and finishes; a failed
 * submit restarts the timers and offers a retry or an exit. ExpandAnimController plays the opening
 * and closing animation, and the clock starts when that animation reports it has finished.
 */
package net.fenrezo.xuelec2.question.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fenrezo.android.common.audio.MediaPlayerManager;
import net.fenrezo.android.common.audio.PcmAudioPlayer;
import net.fenrezo.android.common.base.BaseFragmentPagerAdapter;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.bus.RxBus;
import net.fenrezo.android.common.component.SaveInstance;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.KeyboardUtils;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.widget.LoadingIndicatorView;
import net.fenrezo.android.common.widget.XLActionbarLayout;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.ui.answercard.CircleNumberGridLayout;
import net.fenrezo.android.ui.answercard.M_CircleNumberGrid;
import net.fenrezo.android.ui.question.AnswerIndex;
import net.fenrezo.android.ui.question.AnswerStates;
import net.fenrezo.android.ui.question.NumberProgressLayout;
import net.fenrezo.android.ui.question.answer.M_AnswerServerCheck;
import net.fenrezo.android.ui.question.view.AnswerCardView;
import net.fenrezo.android.ui.tools.ActivityBitmapCache;
import net.fenrezo.android.ui.widget.RippleAnimationView;
import net.fenrezo.android.ui.widget.custom.CircleClockTimerView;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.common.ExpandAnimController;
import net.fenrezo.xuelec2.question.fragment.BaseQuestionFragment;
import net.fenrezo.xuelec2.question.fragment.FillBlankQuestionFragment;
import net.fenrezo.xuelec2.question.fragment.QuestionOptionFragment;
import net.fenrezo.xuelec2.question.cover.AnswerProvider;
import net.fenrezo.xuelec2.question.cover.AnswerUtils;
import net.fenrezo.xuelec2.question.model.C2QuestionDetailDTO;
import net.fenrezo.xuelec2.question.model.M_C2UserAnswer;
import net.fenrezo.xuelec2.question.model.Re_C2Question;
import net.fenrezo.xuelec2.question.model.Re_DetailAnswer;
import net.fenrezo.xuelec2.question.model.Re_SubmitAnswer;

public class C2QuestionAnswerActivity extends XLBaseActivity implements LoadingIndicatorView.RetryListener, AnswerProvider {
    /**
     * Keys of the intent extras read in initView; each start helper sets only the keys its mode
     * needs.
     */
    public static final String EXTRA_UNIT_ID = "PARAM_UNIT_ID";
    public static final String EXTRA_EXERCISE_ID = "PARAM_EXERCISE_ID";
    public static final String EXTRA_CHALLENGE_ID = "PARAM_CHALLENGE_ID";
    public static final String EXTRA_QUESTION_LIST = "PARAM_QUESTION_LIST";
    public static final String EXTRA_QUESTION_INDEX = "PARAM_QUESTION_INDEX";
    public static final String EXTRA_IS_SHOW_ANSWER = "PARAM_IS_SHOW_ANSWER";
    public static final String EXTRA_ACTIVITY_IDENTITY = "PARAM_ACTIVITY_IDENTITY";

    /**
     * Class name of the context that launched this screen, handed to ExpandAnimController.
     */
    private String activityIdentity;
    /**
     * Set to true only after a successful submit, just before finish, so finish keeps the normal
     * exit transition in that case.
     */
    private boolean submitted;      //是否提交成功

    private boolean showAnswer;// 是否只展示答案

    /**
     * Passed to the pager adapter's constructor; the other methods read it for the question count
     * and for lookups by position or id.
     */
    @SaveInstance
    private ArrayList<C2QuestionDetailDTO> questions;

    /**
     * Keyed by queId, with insertion order following question order, which is also the order
     * buildAnswerList sends. A repeated queId keeps a single entry, the last one put.
     */
    @SaveInstance
    private LinkedHashMap<String, M_C2UserAnswer> userAnswers;
    // currentPage
    @SaveInstance
    private int questionIndex;

    private XLActionbarLayout titleBar;
    private NumberProgressLayout progressLayout;
    private ViewPager viewPager;
    private AnswerCardView answerCard;
    private CircleClockTimerView clockTimer;

    private BaseFragmentPagerAdapter<C2QuestionDetailDTO, BaseQuestionFragment> pagerAdapter;

    private View submitBar;

    private String challengeId, unitId, exerciseId;

    /**
     * Kept so exitActivity can cancel a submit that is still in flight.
     */
    private XLCall submitCall;
    /**
     * Created in initData and used without a null check in onDestroy and exitActivity, so initData
     * must have run first.
     */
    private ExpandAnimController presenter;

    /**
     * 闯关 开始做题
     *
     * @param context
     * @param exerciseId
     * @param unitId
     */
    public static void start(Context context, String exerciseId, String unitId) {
        // Answering mode; the challenge id is not known yet and is taken from the server response
        // in loadQuestions.
        Intent intent = new Intent(context, C2QuestionAnswerActivity.class);
        intent.putExtra(EXTRA_EXERCISE_ID, exerciseId);
        intent.putExtra(EXTRA_UNIT_ID, unitId);
        intent.putExtra(EXTRA_IS_SHOW_ANSWER, false);// 不是显示答案
        launch(context, intent);
    }

    /**
     * 查看答案
     *
     * @param context
     * @param challengeId
     */
    public static void startChallenge(Context context, String challengeId) {
        Intent intent = new Intent(context, C2QuestionAnswerActivity.class);
        intent.putExtra(EXTRA_CHALLENGE_ID, challengeId);
        intent.putExtra(EXTRA_IS_SHOW_ANSWER, true);
        launch(context, intent);
    }

    /**
     * 查看答案 某一题
     *
     * @param context
     * @param challengeId
     * @param index
     */
    public static void startChallengeAt(Context context, String challengeId, int index) {
        // The index is clamped to 0 in initView when negative; no upper bound is checked here.
        Intent intent = new Intent(context, C2QuestionAnswerActivity.class);
        intent.putExtra(EXTRA_CHALLENGE_ID, challengeId);
        intent.putExtra(EXTRA_QUESTION_INDEX, index);
        intent.putExtra(EXTRA_IS_SHOW_ANSWER, true);
        launch(context, intent);
    }

    /**
     * Records the caller's class name under EXTRA_ACTIVITY_IDENTITY and, when the caller is an
     * Activity, captures it in ActivityBitmapCache before starting this screen.
     */
    private static void launch(Context context, Intent intent) {
        intent.putExtra(EXTRA_ACTIVITY_IDENTITY, ActivityBitmapCache.getContextClassName(context));
        if (context instanceof Activity) {
            ActivityBitmapCache.getInstance().captureActivity((Activity) context);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentDefault(this);
        setContentView(R.layout.ac);
    }

    @Override
    protected void onDestroy() {
        // The players come from getInstance and are not owned by this activity's views, so they
        // are released explicitly here.
        KeyboardUtils.hideSoftInput(this);
        MediaPlayerManager.getInstance().releasePlayer();
        PcmAudioPlayer.getInstance().releaseTrack();
        if (clockTimer != null) {
            clockTimer.stop();
        }
        // presenter is dereferenced unconditionally, which relies on initData having created it.
        presenter.cancelPendingFinish();
        super.onDestroy();
    }

    @Override
    protected void initView() {
        exerciseId = getIntent().getStringExtra(EXTRA_EXERCISE_ID);
        unitId = getIntent().getStringExtra(EXTRA_UNIT_ID);
        challengeId = getIntent().getStringExtra(EXTRA_CHALLENGE_ID);
        // A missing list gives null here; it is replaced by an empty list below, and an empty list
        // makes onViewsReady fetch questions from the server.
        questions = (ArrayList<C2QuestionDetailDTO>) getIntent().getSerializableExtra(EXTRA_QUESTION_LIST);
        showAnswer = getIntent().getBooleanExtra(EXTRA_IS_SHOW_ANSWER, false);
        questionIndex = getIntent().getIntExtra(EXTRA_QUESTION_INDEX, 0);
        activityIdentity = getIntent().getStringExtra(EXTRA_ACTIVITY_IDENTITY);
        // Only negative values are corrected; a value past the last question is left for ViewPager
        // to clamp.
        if (questionIndex < 0) {
            questionIndex = 0;
        }
        // The adapter built in initData and the isEmpty check in onViewsReady both need a non-null
        // list.
        if (questions == null) {
            questions = new ArrayList<>();
        }
    }

    @Override
    protected void initData() {
        // These views are handed to ExpandAnimController, which runs the opening and closing
        // animation over them.
        View background = findView(R.id.vk);
        RippleAnimationView animationView = (RippleAnimationView) findView(R.id.l7);
        View content = findView(R.id.ik);
        ImageView displayImage = (ImageView) findView(R.id.l4);
        presenter = new ExpandAnimController(this, activityIdentity, background, animationView, content, displayImage);

        titleBar = (XLActionbarLayout) findView(R.id.vm);
        submitBar = findView(R.id.l6);
        progressLayout = (NumberProgressLayout) findView(R.id.sm);
        viewPager = (ViewPager) findView(R.id.a88);
        answerCard = (AnswerCardView) findView(R.id.hf);
        clockTimer = (CircleClockTimerView) findView(R.id.a0o);

        // With a translucent status bar the timer would sit under it, so a status-bar margin is
        // applied.
        if (StatusBarUtil.supportsTranslucent()) {
            StatusBarUtil.applyStatusBarMargin(clockTimer);
        }

        titleBar.getTitleLeftImageView().setVisibility(View.VISIBLE);
        titleBar.getTitleLeftImageView().setImageResource(R.mipmap.h);

        progressLayout.setProgressListener(new NumberProgressLayout.ProgressListener() {
            @Override
            public void onPrevClick() {
                // At index 0 this asks for -1; ViewPager clamps negative positions to 0, so the
                // page stays put.
                viewPager.setCurrentItem(questionIndex - 1);
            }

            @Override
            public void onNextClick() {
                nextQuestion();
            }

            @Override
            public void onPageClick() {
                onPreparing();
            }
        });
        //设置答题卡点击监听
        answerCard.setListeners(new CircleNumberGridLayout.OnCircleClickListener() {
            @Override
            public void onCircleClick(int position) {
                viewPager.setCurrentItem(position);
                answerCard.hideCards();
            }
        }, this, this);

        pagerAdapter = new BaseFragmentPagerAdapter<C2QuestionDetailDTO, BaseQuestionFragment>(getSupportFragmentManager(), questions) {

            @NonNull
            @Override
            public BaseQuestionFragment createFragment(int position, C2QuestionDetailDTO item) {
                // Only in answering mode are saved answers written into the options before the
                // fragment is built, so a re-created page shows earlier choices. item.answers is
                // changed in place.
                if (!showAnswer && userAnswers.containsKey(item.queId)) {
                    item.answers = mergeUserAnswers(userAnswers.get(item.queId), item.answers);
                }
                BaseQuestionFragment fragment;
                // Type 3 is the fill-in-the-blank case; every other type uses the option fragment.
                switch (item.type) {
                    case 3:
                        fragment = FillBlankQuestionFragment.newInstance(item, position, showAnswer);
                        break;
                    default:
                        fragment = QuestionOptionFragment.newInstance(item, position, showAnswer);
                        break;
                }
                return fragment;
            }

            @Override
            public long getItemId(int position) {
                // Item ids follow the position, not the question, so a new question list placed at
                // the same positions reuses the same ids.
                return position;
            }
        };

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The single place where swipes and setCurrentItem calls update questionIndex and
                // the progress display.
                questionIndex = position;
                updateProgress(questionIndex);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onViewsReady() {
        //如果没有问题，先发请求，获取问题列表
        if (CollectionUtils2.isEmpty(questions)) {
            loadQuestions();
        } else {
            refreshViews();
        }
    }

    private List<C2QuestionDetailDTO.AnswerOption> mergeUserAnswers(M_C2UserAnswer userAns, List<C2QuestionDetailDTO.AnswerOption> answers) {
        // A null userAns leaves the options untouched. For each option, every saved option with an
        // equal answerId copies its text into scontent and sets isstuans; options with no match
        // keep their current values. Example: option answerId "2" with a saved option answerId "2"
        // and userAnswer "x" ends with scontent "x" and isstuans true.
        if (userAns != null) {
            for (C2QuestionDetailDTO.AnswerOption ans : answers) {
                if (!CollectionUtils2.isEmpty(userAns.answers)) {
                    for (M_C2UserAnswer.UserAnswerOption qua : userAns.answers) {
                        if (CollectionUtils2.isEqual(qua.answerId, ans.answerId)) {
                            ans.scontent = qua.userAnswer;
                            ans.isstuans = true;
                        }
                    }
                }
            }
        }
        return answers;
    }

   /**************************************** logic ***********************************************/

    private void loadQuestions() {
        // The expand animation starts before the request. Success ends it after 800 ms in review
        // mode or 1000 ms in answering mode; failure shows a toast and closes the screen.
        presenter.startExpand();
        if (showAnswer) {
            //请求问题
            ApiService.api.getMissionDetailAnswers(challengeId)
                    .execute(this, new HttpCallBack<Re_C2Question>() {
                        @Override
                        public void onReqSuccess(Re_C2Question result) {
                            applyQuestions(result.wrapper.questionList);
                            presenter.finishAfterDelay(800);
                        }

                        @Override
                        public void onReqFailed(String errorCode, String errorMessage) {
                            ToastUtils.showErrorToast(errorCode, errorMessage);
                            finish();
                        }
                    });
        } else {
            //请求题目
            ApiService.api.getMissionChallenge(exerciseId, unitId)
                    .execute(this, new HttpCallBack<Re_DetailAnswer>() {
                        @Override
                        public void onReqSuccess(Re_DetailAnswer result) {
                            // The challenge id exists only after this response and is sent later
                            // with the submit.
                            challengeId = result.challengeId;
                            applyQuestions(result.wrapper);
                            presenter.finishAfterDelay(1000);
                        }

                        @Override
                        public void onReqFailed(String errorCode, String errorMessage) {
                            ToastUtils.showErrorToast(errorCode, errorMessage);
                            finish();
                        }
                    });
        }
    }

    /**
     * 应用服务端信息
     *
     * @param questions
     */
    private void applyQuestions(List<C2QuestionDetailDTO> questions) {
        // Replaces the adapter's content with the server list, then builds the answer map and
        // mode-specific views.
        pagerAdapter.clear();
        pagerAdapter.addAll(questions);
        refreshViews();
    }

    /**
     * 刷新title 答题卡标题模式,提交按钮
     */
    private void refreshViews() {
        // The answer map is built first because the page move and progress update inside it, and
        // fragment creation, read from it.
        initAnswerMap();
        updateTitleBar();
        answerCard.setSubmitBtnVisible(!showAnswer);
        answerCard.setTitleMode(showAnswer);
    }

    private void updateTitleBar() {
        // Review mode has no clock and no submit bar; answering mode swaps the left icon for an
        // "end exercise" text and adds a right "submit" text, both routed to onClick.
        if (showAnswer) {
            titleBar.setTitle("答题情况");
            titleBar.updateTitleLayout();
            clockTimer.setVisibility(View.GONE);
            submitBar.setVisibility(View.GONE);
        } else {
            titleBar.getTitleLeftImageView().setVisibility(View.GONE);
            titleBar.getTitleLeftTextView().setVisibility(View.VISIBLE);
            titleBar.getTitleLeftTextView().setText("结束练习");
            titleBar.getTitleLeftTextView().setOnClickListener(this);
            titleBar.getTitleLeftTextView().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.iu, 0, 0, 0);
            titleBar.getTitleLeftTextView().setCompoundDrawablePadding(ScreenUtils.dpToPx(5.0F));
            titleBar.getTitleRightTextView().setVisibility(View.VISIBLE);
            titleBar.getTitleRightTextView().setText("提交");
            titleBar.getTitleRightTextView().setOnClickListener(this);
        }
    }

    /**
     * 初始化答题映射
     */
    private void initAnswerMap() {
        boolean needReboot = false;
        // The first call builds one default entry per question. In review mode the entry is filled
        // from the question's own data; in answering mode it starts empty.
        if (userAnswers == null) {
            userAnswers = new LinkedHashMap<>(questions.size());
            for (C2QuestionDetailDTO question : questions) {
                M_C2UserAnswer userAnswer = new M_C2UserAnswer();
                userAnswer.queId = question.queId;
                userAnswer.parentId = question.parentId;
                userAnswer.sort = question.sort;
                userAnswer.wrappedQID = question.wrappedQID;
                userAnswer.type = question.type;
                if (showAnswer) {
                    userAnswer.initAnswer(question);//用题目数据初始化答案
                } else {
                    userAnswer.initAnswer();//加载默认
                }
                userAnswers.put(question.queId, userAnswer);
            }
            // On this first build the timer is not started here; handleEvent starts it when the
            // expand animation finishes.
            needReboot = false;
        } else {
            // A map that already exists is kept as is, not rebuilt. The presenter's views are
            // reset and its bitmap prepared, and the timer is started directly below.
            needReboot = true;
            presenter.resetViews();
            presenter.prepareBitmap();
        }
        // Moves the pager to the stored index and refreshes the progress for it.
        viewPager.setCurrentItem(questionIndex);
        updateProgress(questionIndex);
        if (needReboot) {
            startTimer();
        }
    }

    private void updateProgress(int index) {
        // Progress is shown one-based: index 2 of 5 questions shows 3 of 5. The AnswerIndex event
        // carries the zero-based index.
        progressLayout.setProgress(index + 1, questions.size());
        RxBus.getInstance().post(new AnswerIndex(index));
    }

    /**
     * Does nothing when there are no questions. Submit is enabled only when every answer is
     * complete, and hidden in review mode.
     */
    public void onPreparing() {
        //准备答题卡 设置答题卡
        if (!CollectionUtils2.isEmpty(questions)) {
            answerCard.setSubmitBtnEnable(allAnswered());
            answerCard.setSubmitBtnVisible(!isShowAnswer());
            answerCard.showCards(buildAnswerGrids());
        }
    }

    /**
     * 检测是否回答完成
     *
     * @return
     */
    private boolean allAnswered() {
        // An empty or null map counts as not answered; any null entry or incomplete entry stops
        // the scan with false.
        if (!CollectionUtils2.isEmpty(userAnswers)) {
            for (Map.Entry<String, M_C2UserAnswer> item : userAnswers.entrySet()) {
                M_C2UserAnswer answer = item.getValue();
                if (answer == null) {
                    return false;
                }
                if (!isAnswerComplete(answer)) {
                    return false;
                }

            }
            return true;
        }
        return false;
    }

    /**
     * An entry with no options is incomplete. Each option needs an answerId, and for type 3 also
     * non-empty text. Example: a type 3 question with two blanks where only one has text returns
     * false at the second option.
     */
    private boolean isAnswerComplete(M_C2UserAnswer answer) {
        if (!CollectionUtils2.isEmpty(answer.answers)) {
            for (M_C2UserAnswer.UserAnswerOption ans : answer.answers) {
                if (TextUtils.isEmpty(ans.answerId)) {
                    return false;
                }
                // 填空题还需要填写内容
                if (answer.type == 3) {
                    if (!TextUtils.isEmpty(ans.userAnswer)) {
                        continue;
                    }
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public List<M_CircleNumberGrid> buildAnswerGrids() {
        // One cell per question, labelled i + 1. A missing or incomplete answer is Empty; a
        // complete one is Correct or Wrong by rw in review mode, and Selected in answering mode.
        int size = questions.size();
        List<M_CircleNumberGrid> grids = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            M_C2UserAnswer userAnswer = userAnswers.get(questions.get(i).queId);
            M_CircleNumberGrid grid = new M_CircleNumberGrid();
            grid.setText(String.valueOf(i + 1));
            grids.add(grid);
            if (userAnswer == null) {
                grid.setOptionStateEnum(AnswerStates.OptionState.Empty);
            } else if (!isAnswerComplete(userAnswer)) {
                grid.setOptionStateEnum(AnswerStates.OptionState.Empty);
            } else if (isShowAnswer()) {
                grid.setOptionStateEnum(CollectionUtils2.isTrue(questions.get(i).rw) ?
                        AnswerStates.OptionState.Correct :
                        AnswerStates.OptionState.Wrong);
            } else {
                grid.setOptionStateEnum(AnswerStates.OptionState.Selected);
            }
        }
        return grids;
    }

    private void checkAndSubmit() {
        // Submitting is blocked with a toast until every question passes isAnswerComplete.
        if (!allAnswered()) {
            ToastUtils.showBottomToast(this, "请回答完所有题目");
            return;
        }

        //提交答案
        submitAnswers();
    }

    /**
     * 查找id相同的问题
     *
     * @param id
     * @return
     */
    private C2QuestionDetailDTO findQuestion(String id) {
        // Linear scan returning the first question with the given id; null entries are skipped and
        // no match gives null.
        for (C2QuestionDetailDTO question : questions) {
            if (question != null && CollectionUtils2.isEqual(question.queId, id)) {
                return question;
            }
        }
        return null;
    }

    /**
     * 根据提交回来的答案 标记对错
     *
     * @param correctingQuestions
     */
    private void markCorrectness(List<M_AnswerServerCheck> correctingQuestions) {
        // rw becomes 1 for a result code that isSuccess accepts and 0 otherwise; entries with an
        // empty or unknown id are skipped. The questions passed to the result screen carry these
        // marks.
        for (M_AnswerServerCheck answerCheck : correctingQuestions) {
            String qid = answerCheck.questionId;
            if (!TextUtils.isEmpty(qid)) {
                C2QuestionDetailDTO question = findQuestion(qid);
                if (question != null) {
                    question.rw = CollectionUtils2.isSuccess(answerCheck.resultCode) ? 1 : 0;
                }
            }
        }
    }

    @Override
    public void submitAnswers() {
        // Before sending, audio is released and the current page records its time, then the clock
        // is paused so time stops counting while grading.
        BaseQuestionFragment currentFragment = currentFragment();
        //停用设备，停止录音，停止播放
        if (currentFragment != null) {
            MediaPlayerManager.getInstance().releasePlayer();
            PcmAudioPlayer.getInstance().releaseTrack();
            currentFragment.saveQuestionTime();
        }
        pauseTimer();

        showLoading("批改中...");
        // Built before the call, so the answers sent are fixed at this moment.
        List<M_C2UserAnswer> answer = buildAnswerList();
        submitCall = ApiService.api.submitMissionAnswers(answer, exerciseId, unitId, challengeId)
                .execute(this, new HttpCallBack<Re_SubmitAnswer>() {
                    @Override
                    public void onReqSuccess(Re_SubmitAnswer result) {
                        // A response without a wrapper is handled exactly like a failed request,
                        // with empty error strings, which leads to the retry dialog.
                        if (result.wrapper == null) {
                            onReqFailed("", "");
                            return;
                        }
                        dismissLoading();
                        answerCard.hideCards();
                        markCorrectness(result.wrapper.correctingQuestions);
                        C2QuestionResultActivity.start(C2QuestionAnswerActivity.this, questions, result.wrapper.challengeId,
                                exerciseId, unitId, result.wrapper.score, result.wrapper.useTime, result.wrapper.rightNum, result.wrapper.wrongNum,
                                result.wrapper.scoreContext, result.wrapper.scoreAbstract, result.wrapper.goldenCoin);
                        // Set before finish so finish keeps the exit transition while the result
                        // screen opens.
                        submitted = true;
                        finish();// 提交完销毁此页面，返回上一页
                    }

                    @Override
                    public void onReqFailed(String errorCode, String errorMessage) {
                        // On failure the screen clock and the current page's timer restart, since
                        // the user may keep answering. Retry calls submitAnswers again; giving up
                        // goes to exitActivity.
                        dismissLoading();
                        //重新开始计时
                        startTimer();
                        BaseQuestionFragment currentFragment = currentFragment();
                        if (currentFragment != null) {
                            currentFragment.startTimer();
                        }
                        new AlertPopup.AlertBuilder(C2QuestionAnswerActivity.this, viewPager)
                                .setIconRes(R.mipmap.n)
                                .setContent("提交失败，是否再次提交？")
                                .setNegativeText("放弃做题")
                                .setPositiveText("再次提交")
                                .setButtonListener(new AlertPopup.ButtonClickListener() {
                                    @Override
                                    public void onButtonClick(View anchor, boolean positive) {
                                        if (positive) {
                                            submitAnswers();
                                        } else {
                                            exitActivity();
                                        }
                                    }
                                })
                                .build()
                                .show();
                    }
                });
    }

    /**
     * 生产答案列表
     *
     * @return
     */
    private List<M_C2UserAnswer> buildAnswerList() {
        // Each entry is passed through copy() and refreshLatexAnswer is called on the result, not
        // on the map's value; the list follows the map's order.
        List<M_C2UserAnswer> answers = new ArrayList<>();
        Set<Map.Entry<String, M_C2UserAnswer>> entrySet = userAnswers.entrySet();
        for (Map.Entry<String, M_C2UserAnswer> entry : entrySet) {
            M_C2UserAnswer userAnswer = entry.getValue().copy();
            userAnswer.refreshLatexAnswer();
            answers.add(userAnswer);
        }
        return answers;
    }

    private BaseQuestionFragment currentFragment() {
        // Null before the adapter exists; otherwise the adapter's fragment at the current index.
        return pagerAdapter != null ? pagerAdapter.getFragment(questionIndex) : null;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Both left title views lead to the exit confirmation; the other ids open the answer card,
        // submit from it, or close it.
        if (vid == R.id.z8 || vid == R.id.z9) {
            KeyboardUtils.hideSoftInput(this);
            //返回
            confirmExit();
        } else if (vid == R.id.za) {
            //答题卡
            KeyboardUtils.hideSoftInput(this);
            onPreparing();
        } else if (vid == R.id.btn_submit_answer_card) {
            //提交答案
            checkAndSubmit();
        } else if (vid == R.id.btn_close_answer_card) {
            //答题卡里点击返回
            answerCard.hideCards();
        }
    }

    @Override
    public void onBackPressed() {
        // An open answer card is closed first; only a second back press reaches the exit
        // confirmation.
        if (answerCard != null && answerCard.isShown()) {
            answerCard.hideCards();
        } else {
            confirmExit();
        }
    }

    private void confirmExit() {
        // The warning appears only in answering mode once at least one answer exists; otherwise,
        // and always in review mode, the screen exits at once. The negative button only dismisses
        // the dialog.
        if (!showAnswer && userAnswers != null && AnswerUtils.hasAnyUserAnswer(userAnswers.values())) {
            new AlertPopup.AlertBuilder(this, viewPager)
                    .setTitle("退出答题则成绩无效")
                    .setContent("答完所有题目，提交后才会获得成绩")
                    .setNegativeText("继续挑战")
                    .setPositiveText("退出")
                    .setButtonListener(new AlertPopup.ButtonClickListener() {
                        @Override
                        public void onButtonClick(View anchor, boolean positive) {
                            if (positive) {
                                exitActivity();
                            }
                        }
                    })
                    .build()
                    .show();
        } else {
            exitActivity();
        }
    }

    private void exitActivity() {
        // Ignored while the presenter is animating, so repeated taps do not start a second close.
        // Otherwise the pending delayed finish is cancelled, the collapse is shown and any running
        // submit is cancelled.
        if (presenter.isAnimating()) {
            return;
        }
        presenter.cancelPendingFinish();
        presenter.showCollapsedResult();
        if (submitCall != null) {
            submitCall.cancel();
        }
        endExercise();
    }

    private void endExercise() {
        if (!showAnswer) {
            // In answering mode the server is told the exercise was left, with no callback for the
            // result.
            ApiService.api.exitMission(exerciseId, unitId)
                    .enqueue((HttpCallBack) null);
        }
    }

    @Override
    public void nextQuestion() {
        // Audio from the page being left is released. On the last page, review mode goes to
        // confirmExit, which exits at once in that mode, while answering mode opens the answer
        // card.
        MediaPlayerManager.getInstance().releasePlayer();
        PcmAudioPlayer.getInstance().releaseTrack();
        if (!isLastPage(questionIndex)) {
            viewPager.setCurrentItem(questionIndex + 1);
        } else {
            //最后一题下一个是答题卡报告:除了查看答案都是答题卡报告
            if (isShowAnswer()) {
                confirmExit();
            } else {
                onPreparing();
            }
        }
    }

    public void startTimer() {
        // No-op in review mode or before clockTimer has been found.
        if (!isShowAnswer() && clockTimer != null) {
            clockTimer.start();
        }
    }

    private void pauseTimer() {
        if (!isShowAnswer() && clockTimer != null) {
            clockTimer.cancelTask();
        }
    }

    @Override
    public boolean isCurrentPage(int position) {
        return position == questionIndex;
    }

    @Override
    public boolean isLastPage(int position) {
        // With no questions this compares against -1, so no position counts as last.
        return position == questions.size() - 1;
    }

    @Override
    public M_C2UserAnswer getUserAnswer(String id) {
        // Returns null for an id that has no entry.
        return userAnswers.get(id);
    }

    public boolean isShowAnswer() {
        return showAnswer;
    }

    @Override
    public void onRetry() {
        onViewsReady();
    }

    @Override
    public void finish() {
        super.finish();
        // Without a submit the exit transition is switched off.
        if (!submitted) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void handleEvent(String tag, Object message) {
        // The clock starts only once this event arrives.
        if (CollectionUtils2.isEqual(tag, "PARAM_ON_EXPAND_ANIM_FINISH")) {
            startTimer();
        }
    }

}
