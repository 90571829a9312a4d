/*
 * Runs a timed word test in one of two modes: an answering mode that collects answers and submits
 * them, and a review mode that shows an earlier result read-only with correct and wrong marks. The
 * static start methods put a SmartTestParams into the launch intent, initView reads it back, and
 * initData wires the views and pager before loadQuestions fills the list and initQuestionPanel
 * positions the pager, seeds answers and starts the countdown. The questions field is the same
 * list handed to the pager adapter, and later checks read it after adapter additions. answerMap
 * holds one entry per word id: fragments update it through onAnswerChanged, and both the answer
 * card and the submission list read from it.
 */
package net.fenrezo.xuelec2.words.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.fenrezo.android.common.audio.MediaPlayerManager;
import net.fenrezo.android.common.audio.PcmAudioPlayer;
import net.fenrezo.android.common.base.BaseFragmentPagerAdapter;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.component.ActivityStarter;
import net.fenrezo.android.common.component.SaveInstance;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.CountdownTimer;
import net.fenrezo.android.common.tools.DateUtil;
import net.fenrezo.android.common.tools.ReleaseUtil;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.widget.LoadingIndicatorView;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.extension.component.LayoutResizer;
import net.fenrezo.android.ui.answercard.CircleNumberGridLayout;
import net.fenrezo.android.ui.answercard.M_CircleNumberGrid;
import net.fenrezo.android.ui.question.AnswerStates;
import net.fenrezo.android.ui.question.NumberProgressLayout;
import net.fenrezo.android.ui.question.QuestionExtras;
import net.fenrezo.android.ui.question.view.AnswerCardView;
import net.fenrezo.android.ui.widget.custom.NoScrollViewPager;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.words.helper.WordHelper;
import net.fenrezo.xuelec2.words.model.RE_SmartTestQues;
import net.fenrezo.xuelec2.words.model.RE_SmartTestResult;
import net.fenrezo.xuelec2.words.model.TestQuesDTO;
import net.fenrezo.xuelec2.words.model.TestWordSubmitDTO;
import net.fenrezo.xuelec2.words.question.BaseQuestionFragment;
import net.fenrezo.xuelec2.words.question.ChoiceQuestionFragment;
import net.fenrezo.xuelec2.words.question.DictationQuestionFragment;
import net.fenrezo.xuelec2.words.question.WordDictationFragment;

/**
 * 智能测试
 */
public class SmartTestActivity extends XLBaseActivity implements LoadingIndicatorView.RetryListener, BaseQuestionFragment.QuestionCallback {

    /**
     * Bound to the pager, progress bar, submit and answer views; because this activity is passed
     * as its retry listener, retry taps come back to onRetry.
     */
    private LoadingIndicatorView loadingView;

    private NoScrollViewPager viewPager;

    /**
     * Creates one question fragment per entry of the shared questions list, choosing the fragment
     * type by the task mode.
     */
    private BaseFragmentPagerAdapter<TestQuesDTO, BaseQuestionFragment> pagerAdapter;
    private NumberProgressLayout progressLayout;
    private AnswerCardView answerCard;

    private TextView bookNameView;
    private TextView timeView;

    /**
     * Null when the intent carries no usable parameters; canAnswer dereferences it, so every path
     * after initData's early return assumes it is set.
     */
    private SmartTestParams params;

    /**
     * Saved with the instance state; when it comes back non-empty, loadQuestions does not add the
     * launch questions a second time.
     */
    @SaveInstance
    private List<TestQuesDTO> questions = new ArrayList<>();
    /**
     * Kept in step with the pager by onPageSelected, and clamped to 0 in showCurrentQuestion when
     * out of range.
     */
    @SaveInstance
    private int currentIndex;
    /**
     * Keyed by word id in question order; built lazily by showQuestions or initAnswerMap, and an
     * entry is replaced whenever a fragment reports a changed answer.
     */
    @SaveInstance
    private LinkedHashMap<String, QuestionExtras> answerMap;

    /**
     * Created on the first startCountdown call only; a restart after a failed submission reuses
     * the same instance.
     */
    private CountdownTimer countDownTimer;
    /**
     * Set when the countdown ends or when there is no time limit, so a failed submission does not
     * start the countdown again.
     */
    private boolean autoSubmitted = false;

    /**
     * A null or empty question wrapper is accepted; loadQuestions then fetches the questions from
     * the server instead.
     */
    public static void startWithQuestions(@NonNull Context context,
                                          @NonNull WordHelper.SmartWordArgs task,
                                          RE_SmartTestQues.WrapperDTO ques) {
        SmartTestParams launcher = new SmartTestParams(task);
        launcher.isQuestionMode = true;
        launcher.quesWrapper = ques;
        launcher.launch(context);
    }

    /**
     * Opens the review mode; a startIndex outside the question range is reset to 0 once the
     * questions are shown.
     */
    public static void startWithResult(@NonNull Context context,
                                       @NonNull WordHelper.SmartWordArgs task,
                                       @NonNull RE_SmartTestResult.WrapperDTO result,
                                       int startIndex) {
        SmartTestParams launcher = new SmartTestParams(task);
        launcher.isQuestionMode = false;
        launcher.resultWrapper = result;
        launcher.startIndex = startIndex;
        launcher.launch(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucent(this);
        setContentView(R.layout.be);
        LayoutResizer.install(this);
    }

    @Override
    protected void initView() {
        params = SmartTestParams.fromIntent(getIntent());
    }

    @Override
    protected void initData() {
        //校验数据
        if (params == null) {
            ToastUtils.createSnackbar("无效参数，请重试");
            // finishWithResult is used rather than finish, because finish calls canAnswer, which
            // would dereference the null params.
            finishWithResult();
            return;
        }

        // Launches in answering mode leave startIndex at 0, so those tests start at the first
        // question.
        currentIndex = params.startIndex;

        findClickableView(R.id.z8);
        TextView titleView = findView(R.id.zc);
        titleView.setText(params.getTitle());
        View answerView = findClickableView(R.id.za);
        progressLayout = findView(R.id.so);
        viewPager = findView(R.id.a8e);
        answerCard = findView(R.id.bj);
        answerCard.setSubmitBtnEnable(true);
        answerCard.getTvSecondTitle().setVisibility(View.GONE);
        answerCard.getTvTitle().setText("交卷");

        View submitView = findView(R.id.vz);
        bookNameView = findView(R.id.a56);
        timeView = findView(R.id.a5_);

        loadingView = findView(R.id.ow);
        loadingView.bindViews(this, viewPager, progressLayout, submitView, answerView);

        //预览时隐藏部分View
        if (!canAnswer()) {
            answerView.setVisibility(View.GONE);
            submitView.setVisibility(View.GONE);
        }

        progressLayout.setProgressListener(new NumberProgressLayout.ProgressListener() {
            @Override
            public void onPrevClick() {
                viewPager.setCurrentItem(getCurrentIndex() - 1);
            }

            @Override
            public void onNextClick() {
                onNextQuestion();
            }

            @Override
            public void onPageClick() {
                showAnswerCard();
            }
        });
        // The activity is passed for the remaining listeners; its onClick handles the card's close
        // and submit button ids.
        answerCard.setListeners(new CircleNumberGridLayout.OnCircleClickListener() {
            @Override
            public void onCircleClick(int selectItem) {
                viewPager.setCurrentItem(selectItem);
                answerCard.hideCards();
            }
        }, this, this);

        pagerAdapter = new BaseFragmentPagerAdapter<TestQuesDTO, BaseQuestionFragment>(getSupportFragmentManager(), questions) {
            @Override
            @NonNull
            public BaseQuestionFragment createFragment(int position, TestQuesDTO quesDTO) {
                // Hands the stored answer for this word to the new fragment, so a recreated page
                // shows what was already entered.
                QuestionExtras _options = answerMap.get(getWordId(quesDTO));
                BaseQuestionFragment _fragment = null;
                // Mode 1 gives choice questions, 2 word dictation and 3 dictation, matching the
                // titles in getTitle; any other mode falls back to word dictation.
                switch (params.task.getMode()) {
                    case 1:
                        _fragment = ChoiceQuestionFragment.newInstance(position, quesDTO, _options);
                        break;
                    case 2:
                        _fragment = WordDictationFragment.newInstance(position, quesDTO, _options);
                        break;
                    case 3:
                        _fragment = DictationQuestionFragment.newInstance(position, quesDTO, _options);
                        break;
                    default:
                        _fragment = WordDictationFragment.newInstance(position, quesDTO, _options);
                }
                return _fragment;
            }

            @Override
            public long getItemId(int position) {
                //非答题时以序号作为id
                return canAnswer() ? super.getItemId(position) : position;
            }
        };
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeping currentIndex current matters because pauseTest, resumeCurrentPage and
                // onNextQuestion all look up the fragment or the next page by this index.
                currentIndex = position;
                updateProgress(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        viewPager.setAdapter(pagerAdapter);

        loadQuestions();
    }

    /**
     * Also reached from onRetry. Review mode never contacts the server: it only uses the list from
     * the result wrapper, and an empty list ends in an error message that retry cannot clear.
     */
    private void loadQuestions() {
        if (canAnswer()) {
            // Questions handed over at launch are shown directly, and are added only once when the
            // screen is recreated with its saved questions. A missing or empty list triggers a
            // fetch from the server.
            if (params.quesWrapper == null || CollectionUtils2.isEmpty(params.quesWrapper.allQueList)) {
                loadingView.showLoading();
                fetchQuestions();
            } else {
                if (CollectionUtils2.isEmpty(questions)) {
                    pagerAdapter.addAll(params.quesWrapper.allQueList);
                }
                initQuestionPanel();
            }
        } else {
            if (params.resultWrapper != null && params.resultWrapper.allQueList != null && CollectionUtils2.isEmpty(questions)) {
                pagerAdapter.addAll(params.resultWrapper.allQueList);
            }
            if (CollectionUtils2.isEmpty(questions)) {
                loadingView.showErrorMessage("无效数据，请返回重试");
            } else {
                initQuestionPanel();
            }
        }
    }

    /**
     * Sends the task's mode, type and resolved text to the server; the callback either shows the
     * questions or switches the loading view to its empty or error state.
     */
    private void fetchQuestions() {
        ApiService.api
                .startSmartTest(params.task.getMode(),
                        params.task.getType(),
                        params.task.resolveText()
                )
                .request(this, new HttpCallBack<RE_SmartTestQues>() {
                    @Override
                    public void onReqSuccess(RE_SmartTestQues result) {
                        handleQuestions(result);
                    }

                    // A missing wrapper goes through onReqFailed with a null message, so the
                    // default failure text is shown; an empty list shows the server message, or a
                    // default empty text when the server sent none.
                    public void handleQuestions(RE_SmartTestQues result) {
                        if (result.wrapper == null) {
                            onReqFailed(null, null);
                            return;
                        }

                        if (CollectionUtils2.isEmpty(result.wrapper.allQueList)) {
                            String text = TextUtils.isEmpty(result.getMessage()) ? "暂无题目" : result.getMessage();
                            loadingView.setEmptyText(text);
                            loadingView.showEmpty();
                        } else {
                            showQuestions(result.wrapper);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg, String errorDetail) {
                        loadingView.showErrorMessage(TextUtils.isEmpty(errorMsg) ? "获取题目列表失败" : errorMsg);
                    }
                });
    }

    /**
     * Storing the wrapper in params is what later gives the book name, the countdown length and
     * the test id used on submit. Clearing first keeps a retry from duplicating pages, and an
     * answerMap that already exists, such as one restored from saved state, is kept rather than
     * rebuilt.
     */
    private void showQuestions(@NonNull RE_SmartTestQues.WrapperDTO wrapperDTO) {
        params.quesWrapper = wrapperDTO;
        pagerAdapter.clear();
        if (answerMap == null) {
            answerMap = buildAnswerMap(wrapperDTO.allQueList);
        }
        pagerAdapter.addAll(wrapperDTO.allQueList);
        loadingView.showSuccess();
        initQuestionPanel();
    }

    /**
     * Shared last step of every loading path: it requires a non-empty list, then positions the
     * pager, sets the card's submit button and title mode, starts the countdown and shows the book
     * name.
     */
    private void initQuestionPanel() {
        if (CollectionUtils2.isEmpty(questions) || params == null) {
            loadingView.showErrorMessage("题目不存在");
            return;
        }

        showCurrentQuestion();

        //显示交卷按钮
        answerCard.setSubmitBtnVisible(canAnswer());

        answerCard.setTitleMode(!canAnswer());

        startCountdown();

        //显示课本名称
        if (canAnswer() && bookNameView != null && params.quesWrapper != null) {
            bookNameView.setText(params.quesWrapper.bookName);
        }
    }

    /**
     * The length comes from autoSubmitSeconds in milliseconds, so 600 seconds gives 600000 ms with
     * a tick every 1000 ms. A missing wrapper or a zero value means no timer runs; autoSubmitted
     * is then set so a failed submission does not try to start one.
     */
    private void startCountdown() {
        if (canAnswer() && timeView != null) {
            long delta = params.quesWrapper != null ? params.quesWrapper.autoSubmitSeconds * 1000 : 0;
            if (countDownTimer == null) {
                countDownTimer = new CountdownTimer(delta, 1000) {
                    @Override
                    public void onTick(long totalMilli, long remainingMilli) {
                        // The remaining milliseconds are narrowed to int before being formatted
                        // for display.
                        timeView.setText(DateUtil.formatDuration((int) remainingMilli));
                    }

                    @Override
                    public void onFinish() {
                        // The flag is raised before submitting so that, if the request fails,
                        // onReqFailed does not restart the countdown.
                        autoSubmitted = true;
                        timeView.setText("00:00:00");
                        ToastUtils.createSnackbar("计时结束，自动提交");
                        submitAnswers();
                    }
                };
            }

            if (delta > 0) {
                countDownTimer.start();
            } else {
                autoSubmitted = true;
            }
        }
    }

    /**
     * Runs before the submission list is built: it stops any audio, asks the visible fragment to
     * submit its answer and cancels the countdown. In review mode it does nothing.
     */
    private void pauseTest() {
        if (canAnswer()) {
            BaseQuestionFragment fragment = pagerAdapter.getFragment(currentIndex);
            if (fragment != null) {
                MediaPlayerManager.getInstance().releasePlayer();
                PcmAudioPlayer.getInstance().releaseTrack();
                fragment.submitAnswer();
            }

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    /**
     * Used after a failed submission so the visible question's answer timer runs again.
     */
    private void resumeCurrentPage() {
        BaseQuestionFragment fragment = pagerAdapter.getFragment(currentIndex);
        if (fragment != null) {
            fragment.startAnswerTimer();
        }
    }


    /**
     * The answer map must exist before the pager moves to a page. An index out of range, such as a
     * start index of 12 with 10 questions, falls back to the first question.
     */
    private void showCurrentQuestion() {
        initAnswerMap();

        if (currentIndex < 0 || currentIndex >= questions.size()) {
            currentIndex = 0;
        }
        viewPager.setCurrentItem(currentIndex);
        updateProgress(currentIndex);
    }

    /**
     * Covers the paths that skip showQuestions, namely questions handed over at launch and review
     * results, by seeding the map from the answers stored in each question.
     */
    private void initAnswerMap() {
        if (answerMap == null) {
            answerMap = new LinkedHashMap<>(questions.size());
            //添加初始作答内容
            answerMap.putAll(buildAnswerMap(questions));
        }
    }

    /**
     * Null entries are skipped, and an empty userAnswerContent leaves fillAnswers empty. If two
     * questions share a word id, the later entry replaces the earlier one but keeps the earlier
     * position in the map's order.
     */
    private LinkedHashMap<String, QuestionExtras> buildAnswerMap(List<TestQuesDTO> questionList) {
        LinkedHashMap<String, QuestionExtras> _answerMap = new LinkedHashMap<>(questionList.size());
        for (TestQuesDTO _dto : questionList) {
            //有可能为空
            if (_dto == null) {
                continue;
            }

            QuestionExtras _option = new QuestionExtras();
            if (!TextUtils.isEmpty(_dto.userAnswerContent)) {
                _option.fillAnswers.add(_dto.userAnswerContent);
            }
            _option.id = getWordId(_dto);
            _answerMap.put(_option.id, _option);
        }
        return _answerMap;
    }

    private String getWordId(@NonNull TestQuesDTO dto) {
        return dto.wordId;
    }

    private int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * The display is 1-based, so index 0 of 20 questions shows 1 of 20.
     */
    private void updateProgress(int currentIndex) {
        progressLayout.setProgress(currentIndex + 1, questions.size());
    }

    /**
     * Stops audio before moving on. On the last question, review mode closes the screen, while
     * answering mode opens the answer card so the user can submit.
     */
    @Override
    public void onNextQuestion() {
        MediaPlayerManager.getInstance().releasePlayer();
        PcmAudioPlayer.getInstance().releaseTrack();
        if (isLastQuestion(getCurrentIndex())) {
            if (!canAnswer()) {
                finish();
            } else {
                showAnswerCard();
            }
        } else {
            viewPager.setCurrentItem(getCurrentIndex() + 1);
        }
    }

    /**
     * With an empty list the comparison is against -1, so no valid index counts as last.
     */
    private boolean isLastQuestion(int currentIndex) {
        return currentIndex == questions.size() - 1;
    }

    private void showAnswerCard() {
        if (!CollectionUtils2.isEmpty(questions)) {
            answerCard.showCards(buildAnswerCardGrids());
        }
    }

    /**
     * A question counts as answered when any fill answer is non-empty, or when it has resources or
     * analysis resources; fill answers ["", ""] count as unanswered. Answered questions show as
     * Selected while answering. In review they follow rw: 1 gives Correct, 0 gives Wrong, and any
     * other value gives Empty.
     */
    private List<M_CircleNumberGrid> buildAnswerCardGrids() {
        int size = questions.size();
        M_CircleNumberGrid grid;
        List<M_CircleNumberGrid> data = new ArrayList<>(size);
        QuestionExtras options;
        for (int i = 0; i < size; i++) {
            options = answerMap.get(getWordId(questions.get(i)));
            grid = new M_CircleNumberGrid();
            grid.setText(String.valueOf(i + 1));
            if (options == null) {
                grid.setOptionStateEnum(AnswerStates.OptionState.Empty);
            } else {
                //判断是否作答
                boolean hasFilled = false;
                if (!CollectionUtils2.isEmpty(options.fillAnswers)) {
                    for (String _str : options.fillAnswers) {
                        if (!TextUtils.isEmpty(_str)) {
                            hasFilled = true;
                            break;
                        }
                    }
                }
                boolean hasAnswer = hasFilled || !CollectionUtils2.isEmpty(options.resources) || !CollectionUtils2.isEmpty(options.analysisResources);

                //按照作答内容赋予状态
                if (!hasAnswer) {
                    grid.setOptionStateEnum(AnswerStates.OptionState.Empty);
                } else {
                    if (!canAnswer()) {
                        int rw = questions.get(i).rw;
                        if (rw == 1) {
                            grid.setOptionStateEnum(AnswerStates.OptionState.Correct);
                        } else if (rw == 0) {
                            grid.setOptionStateEnum(AnswerStates.OptionState.Wrong);
                        } else {
                            grid.setOptionStateEnum(AnswerStates.OptionState.Empty);
                        }
                    } else {
                        grid.setOptionStateEnum(AnswerStates.OptionState.Selected);
                    }
                }
            }
            data.add(grid);
        }
        return data;
    }

    /**
     * The back button goes through finish, so while answering the user is asked to confirm; the
     * answer-card button opens the card only when it is not already visible.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.z8:
                finish();
                break;
            case R.id.za:
                if (answerCard != null && !answerCard.isShown()) {
                    showAnswerCard();
                }
                break;
            case R.id.btn_close_answer_card:
                answerCard.hideCards();
                break;
            case R.id.btn_submit_answer_card:
                confirmSubmit();
                break;
        }
    }

    /**
     * Submits straight away without a confirmation prompt; the card is hidden first so it does not
     * stay over the loading dialog.
     */
    private void confirmSubmit() {
        if (answerCard != null && answerCard.isShown()) {
            answerCard.hideCards();
        }

        submitAnswers();
    }

    /**
     * Shared by the submit button and the countdown. The test id is null when no question wrapper
     * was stored, and pauseTest must run before buildSubmitList so the current page's answer is
     * handed in.
     */
    private void submitAnswers() {
        String testId = params.quesWrapper != null ? params.quesWrapper.testId : null;

        pauseTest();

        showLoading("提交中", false, true);
        List<TestWordSubmitDTO> items = buildSubmitList();
        ApiService.api
                .submitSmartTest(items, testId)
                .request(this, new HttpCallBack<RE_SmartTestResult>() {
                    @Override
                    public void onReqSuccess(RE_SmartTestResult result) {
                        handleResult(result);
                    }

                    // A missing wrapper goes through the failure path. On success the result
                    // screen opens and this screen closes through finishWithResult, which skips
                    // the exit confirmation.
                    public void handleResult(RE_SmartTestResult result) {
                        if (result.wrapper == null) {
                            onReqFailed(null, null);
                            return;
                        }
                        //关闭进度框
                        dismissLoading();
                        //打开结果页面
                        SubmitResultActivity.start(SmartTestActivity.this, params.task, result.wrapper);
                        //关闭当前页面
                        finishWithResult();
                    }

                    // Restores the test so the user can try again: the current page's answer timer
                    // restarts, and the countdown restarts only when this submission was not
                    // triggered by the countdown ending.
                    @Override
                    public void onReqFailed(String errorMsg, String errorDetail) {
                        //关闭进度框
                        dismissLoading();

                        ToastUtils.createSnackbarOrDefault(errorMsg, "提交失败，请重试");

                        //恢复页面
                        resumeCurrentPage();

                        //未自动提交时，重新开始计时器
                        if (!autoSubmitted) {
                            startCountdown();
                        }
                    }
                });
    }

    @Nullable
    private List<TestWordSubmitDTO> buildSubmitList() {
        List<TestWordSubmitDTO> result = new ArrayList<>();
        if (!CollectionUtils2.isEmpty(questions)) {

            for (TestQuesDTO _dto : questions) {
                QuestionExtras _options = answerMap.get(getWordId(_dto));
                TestWordSubmitDTO _item = new TestWordSubmitDTO();
                _item.wordId = _dto.wordId;
                _item.testWordId = _dto.testWordId;
                _item.wordType = _dto.wordType;
                if (_options != null && !CollectionUtils2.isEmpty(_options.fillAnswers)) {
                    _item.content = _options.joinFillAnswers();
                    _item.useTime = _options.timestamp;
                }
                result.add(_item);
            }
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        if (answerCard != null && answerCard.isShown()) {
            answerCard.hideCards();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        if (canAnswer()) {
            new AlertPopup.AlertBuilder(this, answerCard)
                    .setContent("还未交卷，确定退出?")
                    .setPositiveText("取消")
                    .setNegativeText("退出")
                    .setDismissOnTouch(true)
                    .setButtonListener(new AlertPopup.ButtonClickListener() {
                        @Override
                        public void onButtonClick(View v, boolean isPositive) {
                            if (!isPositive) {
                                finishWithResult();
                            }
                        }
                    })
                    .build()
                    .show();
        } else {
            finishWithResult();
        }
    }

    /**
     * Every exit, including successful submission, reports RESULT_OK, and calling super.finish
     * here skips the confirmation in the overridden finish.
     */
    private void finishWithResult() {
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    public void onRetry() {
        if (canAnswer()) {
            loadQuestions();
        }
    }

    @Override
    protected void onDestroy() {
        ReleaseUtil.release(this);
        MediaPlayerManager.getInstance().releasePlayer();
        PcmAudioPlayer.getInstance().releaseTrack();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        super.onDestroy();
    }

    //region QuestionCallback

    @Override
    public boolean canAnswer() {
        //只有答题模式启动时, 才能作答
        return params.isQuestionMode;
    }

    @Override
    public void onAnswerChanged(int requestCode, QuestionExtras preOption) {
        answerMap.put(preOption.id, preOption);
    }

    //endregion

    private static class SmartTestParams implements Serializable {
        /**
         * Intent extra key under which the whole parameter object, wrappers included, is passed to
         * the activity.
         */
        private static final String PARAM_KEY = "PARAM_KEY";

        @NonNull
        public final WordHelper.SmartWordArgs task;

        /**
         * Chooses between answering mode and review mode; canAnswer returns this value.
         */
        public boolean isQuestionMode = false;
        public RE_SmartTestQues.WrapperDTO quesWrapper;
        public RE_SmartTestResult.WrapperDTO resultWrapper;

        /**
         * Only set by startWithResult; answering launches keep 0.
         */
        public int startIndex = 0;

        public SmartTestParams(@NonNull WordHelper.SmartWordArgs task) {
            super();

            this.task = task;
        }

        /**
         * Returns null when the intent is null, when the extra is missing or when it has another
         * type; initData treats null as invalid and closes the screen.
         */
        public static SmartTestParams fromIntent(Intent intent) {
            if (intent != null) {
                Serializable ser = intent.getSerializableExtra(PARAM_KEY);
                if (ser instanceof SmartTestParams) {
                    return (SmartTestParams) ser;
                }
            }
            return null;
        }

        /**
         * Mode 1, 2 and 3 each add their own prefix to the base title; any other mode keeps the
         * base title unchanged.
         */
        String getTitle() {
            String title = "智能测试";
            switch (task.getMode()) {
                case 1:
                    title = "智能记忆" + title;
                    break;
                case 2:
                    title = "智能默写" + title;
                    break;
                case 3:
                    title = "智能听写" + title;
                    break;
            }
            return title;
        }

        /**
         * The parameters go into the intent inside the putLandscapeExtra override, after the
         * superclass has added its own extras.
         */
        private void launch(Context context) {
            new ActivityStarter(context) {
                @Override
                protected Class<? extends Activity> defaultTargetClass() {
                    return SmartTestActivity.class;
                }

                @Override
                protected void putLandscapeExtra(Intent mIntent) {
                    super.putLandscapeExtra(mIntent);
                    mIntent.putExtra(PARAM_KEY, SmartTestParams.this);
                }
            }.start();
        }
    }

}
