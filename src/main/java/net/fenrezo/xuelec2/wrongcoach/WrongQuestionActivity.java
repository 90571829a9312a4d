/*
 * Runs a paged question session that has three flows, chosen by the Params extra that the nested
 * Builder packs into the launching Intent. initView reads those Params into the mode flags and the
 * starting page, initData binds views and the fragment pager for the chosen mode, and onViewsReady
 * either shows the questions that were passed in or fetches them from the server. Each answer
 * fragment reports back through onAnswerChanged into the userAnswers map, keyed by question id.
 * Submission, the answer card, the progress views and the exit handling all read that map and
 * currentIndex. Every exit goes through finish, which reports RESULT_OK.
 */
package net.fenrezo.xuelec2.wrongcoach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.xuele.ui.basic.weiget.ProgressLoadingButton;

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
import net.fenrezo.android.common.tools.ActivityUtils;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.DateUtil;
import net.fenrezo.android.common.tools.HtmlTextUtils;
import net.fenrezo.android.common.tools.NumberUtils;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.widget.LoadingIndicatorView;
import net.fenrezo.android.common.widget.XLActionbarLayout;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.ui.answercard.CircleNumberGridLayout;
import net.fenrezo.android.ui.answercard.M_CircleNumberGrid;
import net.fenrezo.android.ui.question.NumberProgressLayout;
import net.fenrezo.android.ui.question.QuestionExtras;
import net.fenrezo.android.ui.question.answer.M_UserAnswerOption;
import net.fenrezo.android.ui.question.view.AnswerCardView;
import net.fenrezo.android.ui.widget.custom.CircleClockTimerView;
import net.fenrezo.android.ui.widget.custom.NoScrollViewPager;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.question.model.M_C2UserAnswer;
import net.fenrezo.xuelec2.question.model.Re_SubmitAnswer;
import net.fenrezo.xuelec2.wrongcoach.adapter.LearnQuestionConverter;
import net.fenrezo.xuelec2.wrongcoach.exercise.BaseAnswerFragment;
import net.fenrezo.xuelec2.wrongcoach.exercise.ChoiceAnswerFragment;
import net.fenrezo.xuelec2.wrongcoach.exercise.FillBlankFragment;
import net.fenrezo.xuelec2.wrongcoach.exercise.ShortAnswerFragment;
import net.fenrezo.xuelec2.wrongcoach.model.M_LearnQuestion;
import net.fenrezo.xuelec2.wrongcoach.model.RE_CoachQuestion;

import static net.fenrezo.android.ui.question.AnswerStates.OptionState.Correct;
import static net.fenrezo.android.ui.question.AnswerStates.OptionState.Empty;
import static net.fenrezo.android.ui.question.AnswerStates.OptionState.Selected;
import static net.fenrezo.android.ui.question.AnswerStates.OptionState.Wrong;

/**
 * Pages through a set of questions in one of three flows. In pre-test mode (isPreTestMode) the pages
 * swipe freely and the answer card shows right or wrong per question. Otherwise the submit button
 * drives paging: in review mode (isTeacherView) each question is sent on its own, and in student
 * mode all answers are sent together from the last page.
 */
public class WrongQuestionActivity extends XLBaseActivity implements LoadingIndicatorView.RetryListener, CircleClockTimerView.TimerListener, BaseAnswerFragment.AnswerCallback {

    private NumberProgressLayout progressLayout;
    private NoScrollViewPager viewPager;
    private CircleClockTimerView timer;
    private AnswerCardView answerCard;
    private LoadingIndicatorView loadingIndicator;

    private ProgressBar progressBar;
    private TextView timerText;
    private TextView countText;
    private ProgressLoadingButton submitButton;

    /**
     * The Params read from the launching Intent. When it is null, initView returns early and
     * onViewsReady shows an error instead of loading.
     */
    private Params params;
    /**
     * Copied from params in initView and returned by isTeacherView, so the fragments and this
     * class read the same flag.
     */
    private boolean reviewMode;
    private boolean preTestMode;

    /**
     * Challenge id taken from the server response in loadQuestions and sent with the bulk answer
     * submission. It stays null when the questions arrive through Params.
     */
    private String challengeId;

    /**
     * The selected pager page. onPageSelected keeps it current, and the submit, pause and
     * answer-card logic use it to find the active question.
     */
    @SaveInstance
    private int currentIndex;
    /**
     * Handed to pagerAdapter at construction. showQuestions fills the adapter, and showPager and
     * the other methods then read this list, so it must stay the list the adapter was built with.
     */
    @SaveInstance
    private ArrayList<M_LearnQuestion> questions = new ArrayList<>();
    /**
     * The user's answers keyed by question id, in question order. It stays null until
     * ensureAnswerMap runs from showPager, so it must be built before any lookup.
     */
    @SaveInstance
    private LinkedHashMap<String, QuestionExtras> userAnswers;
    private BaseFragmentPagerAdapter<M_LearnQuestion, BaseAnswerFragment> pagerAdapter;

    /**
     * Set only after a successful server submit. In review mode confirmExit checks it to decide
     * whether the challenge must be closed on the server before leaving.
     */
    private boolean submitted = false;

    /**
     * Entry point for callers. Chain the setters, then start through ActivityStarter; the Params
     * travel in the Intent under Params.PARAM_KEY.
     */
    public static Builder builderFrom(Context context) {
        return new Builder(context);
    }

    public static Builder builderFromFragment(Fragment fragment) {
        return new Builder(fragment);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bh);
    }

    @Override
    protected void initView() {
        // Returns null when the activity was started without Builder params. The early return then
        // leaves the mode flags false and the question list empty.
        params = (Params) getIntent().getSerializableExtra(Params.PARAM_KEY);
        if (params == null) {
            return;
        }

        // Questions passed in up front skip the network load in onViewsReady.
        if (!CollectionUtils2.isEmpty(params.questions)) {
            questions.addAll(params.questions);
        }
        reviewMode = params.reviewMode;
        preTestMode = params.preTest;

        // A negative start index is clamped to the first page. An index past the end is not
        // checked here.
        currentIndex = params.currentIndex;
        if (currentIndex < 0) {
            currentIndex = 0;
        }
    }

    @Override
    protected void initData() {
        XLActionbarLayout actionbarLayout = findView(R.id.a9e);
        actionbarLayout.getTitleLeftTextView().setText("结束练习");
        actionbarLayout.getTitleLeftTextView().setOnClickListener(this);
        actionbarLayout.getTitleLeftImageView().setImageResource(R.mipmap.h);
        actionbarLayout.getTitleLeftImageView().setOnClickListener(this);

        progressLayout = findView(R.id.sn);
        viewPager = findView(R.id.a89);
        // Swiping is disabled by default, so the submit button controls paging. Only the pre-test
        // branch below turns swiping back on.
        viewPager.setNoScroll(true);
        timer = findView(R.id.e9);
        answerCard = findView(R.id.bj);
        loadingIndicator = findView(R.id.ov);

        progressBar = findView(R.id.t9);
        timerText = findView(R.id.a0u);
        countText = findView(R.id.a0s);

        timer.setTimerListener(this);

        // Pre-test mode uses the numbered progress bar and the answer card, with no timer. The
        // other modes use the bottom bar with the submit button, and review mode adds the timer.
        if (isPreTestMode()) {
            actionbarLayout.getTitleTextView().setVisibility(View.VISIBLE);
            actionbarLayout.getTitleLeftImageView().setVisibility(View.VISIBLE);
            actionbarLayout.getTitleLeftTextView().setVisibility(View.GONE);

            progressLayout.setVisibility(View.VISIBLE);
            findView(R.id.hj).setVisibility(View.GONE);
            timer.setVisibility(View.GONE);

            // The loading indicator swaps between loading, error and content and is told which
            // views belong to the content. The view set differs per branch, so each mode binds its
            // own list.
            loadingIndicator.bindViews(this, viewPager, findView(R.id.hi), findView(R.id.a81));

            viewPager.setNoScroll(false);

            if (!isTeacherView()) {
                actionbarLayout.setTitleGravity(XLActionbarLayout.GRAVITY_CENTER);
                actionbarLayout.updateTitleLayout();
                actionbarLayout.setBackgroundResource(R.color.e7);

                findView(R.id.l9).setVisibility(View.VISIBLE);
                setStatusBarColor(getResources().getColor(R.color.e7));
            } else {
                actionbarLayout.setTitleGravity(XLActionbarLayout.GRAVITY_START);
                actionbarLayout.updateTitleLayout();
                findView(R.id.l9).setVisibility(View.GONE);
                setStatusBarColor(getResources().getColor(R.color.e0));
            }
            progressLayout.setProgressListener(new NumberProgressLayout.ProgressListener() {
                @Override
                public void onPrevClick() {
                    // At the first page this asks for -1, which ViewPager clamps to 0.
                    viewPager.setCurrentItem(currentIndex - 1);
                }

                @Override
                public void onNextClick() {
                    // Next shares the advance logic with the fragments. On the last page in
                    // pre-test mode this ends the activity.
                    onAnswerRefresh();
                }

                @Override
                public void onPageClick() {
                    // Rebuilds the card states on each open, so the card reflects answers made
                    // since it was last shown.
                    refreshAnswerCard();
                }
            });
            // Tapping a numbered circle jumps to that question and closes the card. This activity
            // is also passed in as click listener and answer callback.
            answerCard.setListeners(new CircleNumberGridLayout.OnCircleClickListener() {
                @Override
                public void onCircleClick(int index) {
                    viewPager.setCurrentItem(index);
                    answerCard.hideCards();
                }
            }, this, WrongQuestionActivity.this);
        } else {
            progressLayout.setVisibility(View.GONE);
            findView(R.id.hj).setVisibility(View.VISIBLE);

            // The submit button exists only outside pre-test mode. The methods that style it check
            // it for null so that they can run in both modes.
            submitButton = findClickableView(R.id.a0t);

            if (!isTeacherView()) {
                actionbarLayout.getTitleTextView().setVisibility(View.VISIBLE);
                actionbarLayout.getTitleTextView().setText("学前测试");
                actionbarLayout.setTitleGravity(XLActionbarLayout.GRAVITY_CENTER);
                actionbarLayout.updateTitleLayout();
                actionbarLayout.setBackgroundResource(R.color.e7);
                actionbarLayout.getTitleLeftImageView().setVisibility(View.VISIBLE);
                actionbarLayout.getTitleLeftTextView().setVisibility(View.GONE);

                findView(R.id.l9).setVisibility(View.GONE);
                timer.setVisibility(View.GONE);
                findView(R.id.vn).setVisibility(View.VISIBLE);

                setStatusBarColor(getResources().getColor(R.color.e7));


                loadingIndicator.bindViews(this, viewPager, findView(R.id.hi), findView(R.id.a81), findView(R.id.vn));
            } else {
                actionbarLayout.getTitleTextView().setVisibility(View.GONE);
                actionbarLayout.getTitleLeftImageView().setVisibility(View.GONE);
                actionbarLayout.getTitleLeftTextView().setVisibility(View.VISIBLE);
                actionbarLayout.getTitleLeftTextView().setCompoundDrawablesWithIntrinsicBounds(
                        R.mipmap.iu, 0, 0, 0);

                actionbarLayout.getTitleLeftTextView().setCompoundDrawablePadding(ScreenUtils.dpToPx(5.0F));

                findView(R.id.l9).setVisibility(View.VISIBLE);
                timer.setVisibility(View.VISIBLE);

                loadingIndicator.bindViews(this, viewPager, timer, findView(R.id.hi), findView(R.id.a81));

                setStatusBarColor(getResources().getColor(R.color.e0));
            }
        }

        // Picks the fragment for each question by its parsed type and hands it any saved answer.
        // Type 3 gets the fill-in page, type 52 the written page, and every other type the choice
        // page.
        pagerAdapter = new BaseFragmentPagerAdapter<M_LearnQuestion, BaseAnswerFragment>(getSupportFragmentManager(), questions) {
            @Override
            @NonNull
            public BaseAnswerFragment createFragment(int position, M_LearnQuestion question) {
                // Relies on userAnswers having been built already. A question with no recorded
                // answer gets null and starts empty.
                QuestionExtras answer = userAnswers.get(question.getQuestionId());
                BaseAnswerFragment fragment;
                switch (NumberUtils.parseIntOrZero(question.getQType())) {
                    case 3:
                        fragment = FillBlankFragment.newInstance(position, question, answer);
                        break;
                    case 52:
                        fragment = ShortAnswerFragment.newInstance(position, question, answer);
                        break;
                    default:
                        fragment = ChoiceAnswerFragment.newInstance(position, question, answer);
                        break;
                }
                return fragment;
            }

            // In pre-test mode the item id is the page position, so page 2 has id 2. Otherwise the
            // adapter's default id is kept.
            @Override
            public long getItemId(int position) {
                if (!isPreTestMode()) {
                    return super.getItemId(position);
                }
                return position;
            }
        };
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps currentIndex and the progress views in step with swipes, answer-card jumps and
            // programmatic moves alike.
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateProgress(currentIndex);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(pagerAdapter);

    }

    /**
     * Also runs again through onRetry. It shows the loading state, then shows the pager if the
     * questions are already known or pre-test mode is on, and otherwise fetches them.
     */
    @Override
    public void onViewsReady() {
        if (params == null) {
            loadingIndicator.showErrorMessage("题目信息不存在");
            return;
        }
        loadingIndicator.showLoading();
        // In pre-test mode nothing is ever fetched. With an empty list, showPager reports an error
        // instead.
        if (isPreTestMode() || !CollectionUtils2.isEmpty(questions)) {
            showPager();
        } else {
            loadQuestions();
        }
    }

    /**
     * Review mode fetches by sourceId and student mode fetches by taskId. Both feed the same
     * callback, which stores the challenge id and converts the response into pager items.
     */
    private void loadQuestions() {
        HttpCallBack<RE_CoachQuestion> callBack = new HttpCallBack<RE_CoachQuestion>() {
            @Override
            public void onReqSuccess(RE_CoachQuestion result) {
                handleQuestions(result);
            }

            private void handleQuestions(RE_CoachQuestion result) {
                // A response without a challenge id keeps any earlier value instead of clearing
                // it.
                if (!TextUtils.isEmpty(result.challengeId)) {
                    challengeId = result.challengeId;
                }
                ArrayList<M_LearnQuestion> questions = LearnQuestionConverter.toChallengeLearnQuestions(result.wrapper);
                // An empty result is shown as an empty state rather than an error. Review mode
                // uses a fixed text, and student mode prefers the server's message when there is
                // one.
                if (CollectionUtils2.isEmpty(questions)) {
                    String message;
                    if (isTeacherView()) {
                        message = "您已经订正所有错题";
                    } else {
                        message = TextUtils.isEmpty(result.getMessage()) ? "暂无题目" : result.getMessage();
                    }
                    loadingIndicator.setEmptyText(message);
                    loadingIndicator.showEmpty();
                } else {
                    showQuestions(questions);
                }
            }

            @Override
            public void onReqFailed(String errorMessage, String code) {
                // Uses the server's error text when there is one, otherwise a default text. Retry
                // calls onRetry.
                loadingIndicator.showErrorMessage(TextUtils.isEmpty(errorMessage) ? "获取题目列表失败" : errorMessage);
            }
        };

        if (isTeacherView()) {
            ApiService.api
                    .getCorrectChallenge(params.sourceId)
                    .request(WrongQuestionActivity.this, callBack);

        } else {
            ApiService.api
                    .getDiacrisisChallenge(params.taskId)
                    .request(WrongQuestionActivity.this, callBack);
        }
    }

    /**
     * Replaces the pager contents through the adapter, which also fills the questions list that
     * showPager checks next.
     */
    private void showQuestions(@NonNull List<M_LearnQuestion> questions) {
        pagerAdapter.clear();
        pagerAdapter.addAll(questions);
        showPager();
    }

    /**
     * Shared end of both load paths. It builds the answer map and progress views, sets up the
     * answer card for the mode and starts the timer.
     */
    private void showPager() {
        if (CollectionUtils2.isEmpty(questions)
                || params == null) {
            loadingIndicator.showErrorMessage("题目不存在");
        } else {
            loadingIndicator.showSuccess();
            updateProgressViews();
            // The answer card has a submit button only outside pre-test mode.
            answerCard.setSubmitBtnVisible(!isPreTestMode());
            answerCard.setTitleMode(isPreTestMode());
            // startTimer does nothing in pre-test mode, so only the other flows time the session.
            startTimer();
        }
    }

    /**
     * The answer map must exist before any fragment or card looks up answers, so it is built
     * first.
     */
    private void updateProgressViews() {
        ensureAnswerMap();

        // Only student mode shows the question count and the linear bar. Its maximum equals the
        // question count, so bar progress runs from 1 to size.
        if (!isPreTestMode() && !isTeacherView()) {
            countText.setText(HtmlTextUtils.buildColoredSpan(
                    "共", String.valueOf(questions.size()), getResources().getColor(R.color.mm), ScreenUtils.spToPx(17.0F), "题"));
            progressBar.setMax(questions.size());
        }
        // Moves to the restored or start page. The explicit updateProgress call covers page 0,
        // where setCurrentItem may not fire onPageSelected.
        viewPager.setCurrentItem(currentIndex);
        updateProgress(currentIndex);
    }

    /**
     * Shows one-based progress, so with 5 questions page index 4 shows 5 of 5. It also resets the
     * submit button's look and sets the last-page label.
     */
    private void updateProgress(int position) {
        if (isPreTestMode()) {
            progressLayout.setProgress(position + 1, questions.size());
        } else if (!isTeacherView()) {
            progressBar.setProgress(position + 1);
        }

        // Each page change resets the button to its not-ready style; updateSubmitButton switches
        // it back once the new page is answered.
        if (submitButton != null) {
            setSubmitButtonStyle(false);
            if (isLastIndex(position)) {
                submitButton.setNormalText("提交");
            }
        }
    }

    /**
     * True gives the ready look and false the not-ready look. Callers choose it from whether the
     * current question is answered.
     */
    private void setSubmitButtonStyle(boolean mode) {
        int colorId = mode ? R.color.dv : R.color.ek;
        submitButton.setDefaultBackgroundColor(getResources().getColor(colorId));
        submitButton.invalidate();
    }

    /**
     * Built only once. Later calls keep the existing map and its answers, and answers already
     * stored on the questions are seeded in.
     */
    private void ensureAnswerMap() {
        if (userAnswers == null) {
            userAnswers = new LinkedHashMap<>(questions.size());
            userAnswers.putAll(buildAnswerMap(questions));
        }
    }

    /**
     * Seeds entries only for questions that already carry user answers. It skips null questions,
     * and a repeated question id keeps only the last entry.
     */
    private LinkedHashMap<String, QuestionExtras> buildAnswerMap(List<M_LearnQuestion> questions) {
        LinkedHashMap<String, QuestionExtras> result = new LinkedHashMap<>(questions.size());
        for (M_LearnQuestion question : questions) {
            if (question == null
                    || CollectionUtils2.isEmpty(question.getUserAnswerList())) {
                continue;
            }
            QuestionExtras wrapper = new QuestionExtras();
            wrapper.fillAnswers.addAll(question.getUserAnswerList());
            wrapper.id = question.getQuestionId();
            result.put(wrapper.id, wrapper);
        }
        return result;
    }

    @Override
    public boolean isPreTestMode() {
        return preTestMode;
    }

    /**
     * The fragments report each edit here. The whole entry for that question id is replaced, then
     * the submit button's look is refreshed.
     */
    @Override
    public void onAnswerChanged(int position, QuestionExtras answers) {
        userAnswers.put(answers.id, answers);
        updateSubmitButton();
    }

    /**
     * Checks only the question on the current page, so an edit reported for another page still
     * styles the button by the visible question.
     */
    private void updateSubmitButton() {
        if (submitButton != null) {
            setSubmitButtonStyle(false);
            M_LearnQuestion question = CollectionUtils2.getItem(questions, currentIndex);
            if (question != null) {
                QuestionExtras answers = userAnswers.get(question.getQuestionId());
                if (answers != null
                        && isAnswered(answers, question.getQType())) {
                    setSubmitButtonStyle(true);
                }
            }
        }
    }

    /**
     * Type 3 needs every blank filled, so ["a", ""] is unanswered and ["a", "b"] is answered.
     * Every other type needs at least one entry in fillAnswers, even an empty string.
     */
    private boolean isAnswered(@NonNull QuestionExtras answers, String qType) {
        switch (NumberUtils.parseIntOrZero(qType)) {
            case 3:
                // 填空题 每个空都不为空 才算回答完成
                if (CollectionUtils2.isEmpty(answers.fillAnswers)) {
                    return false;
                }
                for (String answer : answers.fillAnswers) {
                    if (TextUtils.isEmpty(answer)) {
                        return false;
                    }
                }
                break;
            default:
                if (CollectionUtils2.isEmpty(answers.fillAnswers)) {
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * Stops any playing audio before leaving the page. It advances one page, and on the last page
     * it finishes only in pre-test mode, doing nothing otherwise.
     */
    @Override
    public void onAnswerRefresh() {
        MediaPlayerManager.getInstance().releasePlayer();
        PcmAudioPlayer.getInstance().releaseTrack();
        if (!isLastIndex(currentIndex)) {
            viewPager.setCurrentItem(currentIndex + 1);
        } else if (isPreTestMode()) {
            finish();
        }
    }

    @Override
    public boolean isTeacherView() {
        return reviewMode;
    }

    @Override
    public boolean isShowAnswer() {
        return false;
    }

    /**
     * Sends a problem report for one question together with params.challengeId. A blocking loader
     * is shown until either callback dismisses it.
     */
    @Override
    public void onReportQuestion(
            M_LearnQuestion question,
            String type,
            String content
    ) {
        showLoading();
        ApiService.api
                .submitFeedback(
                        question.getBookId(),
                        params.challengeId,
                        type,
                        content,
                        question.getQType(),
                        question.getQuestionId())
                .request(this, new HttpCallBack<RE_Result>() {
                    @Override
                    public void onReqSuccess(RE_Result result) {
                        handleResult(result);
                    }

                    private void handleResult(RE_Result result) {
                        dismissLoading();
                        ToastUtils.createActionSnackbar("反馈成功");
                    }

                    @Override
                    public void onReqFailed(String errorMessage, String requestUrl) {
                        dismissLoading();
                        ToastUtils.createSnackbarOrDefault(errorMessage, "提交失败");
                    }
                });
    }

    /**
     * Does nothing for an empty list. The card's submit button is enabled only when every card
     * state is non-empty.
     */
    private void refreshAnswerCard() {
        if (!CollectionUtils2.isEmpty(questions)) {
            answerCard.showCards(buildCardItems());
            answerCard.setSubmitBtnEnable(isAllAnswered());
        }
    }

    /**
     * Builds one numbered card per question, numbered from 1. A card is Empty when there is no
     * entry, or when the entry has only blank fill strings and no resources or analysis resources.
     */
    private List<M_CircleNumberGrid> buildCardItems() {
        int length = questions.size();
        List<M_CircleNumberGrid> result = new ArrayList<>(length);
        for (int index = 0; index < length; index++) {

            QuestionExtras answers = userAnswers.get(questions.get(index).getQuestionId());
            M_CircleNumberGrid card = new M_CircleNumberGrid();
            card.setText(String.valueOf(index + 1));
            if (answers == null) {
                card.setOptionStateEnum(Empty);
            } else {
                // Any non-empty fill string counts, so ["", "x"] has an answer. This is looser
                // than isAnswered's rule for type 3.
                boolean hasAnswer = false;
                if (!CollectionUtils2.isEmpty(answers.fillAnswers)) {
                    for (String answer : answers.fillAnswers) {
                        if (!TextUtils.isEmpty(answer)) {
                            hasAnswer = true;
                            break;
                        }
                    }
                }

                hasAnswer = hasAnswer
                        || !CollectionUtils2.isEmpty(answers.resources)
                        || !CollectionUtils2.isEmpty(answers.analysisResources);

                if (!hasAnswer) {
                    card.setOptionStateEnum(Empty);
                } else if (isPreTestMode()) {
                    // Pre-test cards show right or wrong from the question's own isRw flag, not
                    // from the answer entry. Other modes only mark the question as answered.
                    card.setOptionStateEnum(questions.get(index).isRw() ? Correct : Wrong);
                } else {
                    card.setOptionStateEnum(Selected);
                }
            }
            result.add(card);
        }
        return result;
    }

    /**
     * Rebuilds the card list just to read its states, so it uses the same answer rules as the card
     * display.
     */
    private boolean isAllAnswered() {
        List<M_CircleNumberGrid> cards = buildCardItems();
        for (M_CircleNumberGrid card : cards) {
            if (card.getOptionStateEnum() == null
                    || card.getOptionStateEnum() == Empty) {
                return false;
            }
        }
        return true;
    }

    /**
     * With an empty list the last index is -1, so no page counts as last.
     */
    private boolean isLastIndex(int index) {
        return index == questions.size() - 1;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.a0t) {
            submitCurrent();
        } else if (id == R.id.z8) {
            confirmExit();
        } else if (id == R.id.z9) {
            confirmExit();
        } else if (id == R.id.btn_close_answer_card) {
            answerCard.hideCards();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Refuses unanswered questions. In student mode every page but the last only advances; the
     * last page, and every page in review mode, sends to the server with the pager locked.
     */
    private void submitCurrent() {
        M_LearnQuestion question = CollectionUtils2.getItem(questions, currentIndex);
        if (question == null) {
            return;
        }
        QuestionExtras answers = userAnswers.get(question.getQuestionId());
        if (answers == null || !isAnswered(answers, question.getQType())) {
            ToastUtils.createSnackbar("请先回答题目");
            return;
        }

        //中途提交答案,若非提交按钮直接进入下一题
        if (!isTeacherView() && !isLastIndex(currentIndex)) {
            setSubmitButtonStyle(false);
            onAnswerRefresh();
            return;
        }

        // A request already in flight ignores further taps, so one answer is not sent twice.
        if (submitButton.isLoading()) {
            return;
        }

        // Stops audio, lets the fragment store its answer and cancels the timer before the request
        // goes out.
        pauseQuestion();

        if (submitButton != null) {
            submitButton.startLoading();
        }
        // Paging stays locked until moveToNext or restoreAfterFailure unlocks it.
        viewPager.setAllEnable(false);

        // Review mode sends only the current answer with the question's own challenge id. Student
        // mode sends every collected answer at once with taskId and the loaded challengeId.
        if (isTeacherView()) {
            ApiService.api
                    .submitCorrectQuestion(toUserAnswer(answers, question), question.mChallengeId)
                    .request(this, new HttpCallBack<RE_Result>() {
                        @Override
                        public void onReqSuccess(RE_Result result) {
                            handleResult(result);
                        }

                        // Records the question's challenge id in params so that the result screen
                        // and endCorrectChallenge get it. The last page opens the result, other
                        // pages advance.
                        private void handleResult(RE_Result result) {
                            submitButton.stopLoading();
                            submitted = true;
                            if (params != null) {
                                params.challengeId = question.mChallengeId;
                            }
                            if (isLastIndex(currentIndex)) {
                                openResult();
                            } else {
                                moveToNext();
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMessage, String requestUrl) {
                            submitButton.stopLoading();
                            ToastUtils.createSnackbarOrDefault(errorMessage, "提交失败，请重试");
                            restoreAfterFailure();
                        }
                    });
        } else {
            ApiService.api
                    .submitDiacrisisAnswers(collectAnswers(), params.taskId, challengeId)
                    .request(this, new HttpCallBack<Re_SubmitAnswer>() {
                        @Override
                        public void onReqSuccess(Re_SubmitAnswer result) {
                            handleAnswer(result);
                        }

                        // The success result goes to the diagnosis screen together with params.
                        // Only the last page can reach this request, so moveToNext would run only
                        // if the list changed during the request.
                        private void handleAnswer(@NonNull Re_SubmitAnswer answer) {
                            submitButton.stopLoading();
                            submitted = true;
                            if (isLastIndex(currentIndex)) {
                                DiagnoseResultActivity.start(WrongQuestionActivity.this, answer.wrapper, params);
                                finish();
                            } else {
                                moveToNext();
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMessage, String requestUrl) {
                            submitButton.stopLoading();
                            ToastUtils.createSnackbarOrDefault(errorMessage, "提交失败，请重试");
                            restoreAfterFailure();
                        }
                    });
        }
    }

    /**
     * Unlocks paging, restarts the timer and resets the button before advancing, so the next page
     * starts in the not-ready style.
     */
    private void moveToNext() {
        startTimer();

        viewPager.setAllEnable(true);
        if (submitButton != null) {
            submitButton.setNormalText("下一题");
            setSubmitButtonStyle(false);
        }
        onAnswerRefresh();
    }

    /**
     * Leaves the user on the same page with the answer intact. The timers restart and the button
     * keeps its ready style so the user can resend.
     */
    private void restoreAfterFailure() {
        startTimer();
        resumeCurrentQuestion();
        viewPager.setAllEnable(true);
        if (submitButton != null) {
            submitButton.setNormalText("下一题");
            setSubmitButtonStyle(true);
        }
    }

    /**
     * Without params only finish runs, and no result screen opens.
     */
    private void openResult() {
        if (params != null) {
            WrongCoachResultActivity.start(this, params);
        }
        finish();
    }

    /**
     * Keeps question order and skips null questions and those with no answer entry, so 5 questions
     * with 3 answered give 3 items.
     */
    @NonNull
    private List<M_C2UserAnswer> collectAnswers() {
        if (CollectionUtils2.isEmpty(questions)) {
            return new ArrayList<>(0);
        }

        List<M_C2UserAnswer> answers = new ArrayList<>(questions.size());
        for (M_LearnQuestion question : questions) {
            if (question == null) {
                continue;
            }
            QuestionExtras collected = userAnswers.get(question.getQuestionId());
            if (collected != null) {
                answers.add(toUserAnswer(collected, question));
            }
        }
        return answers;
    }

    /**
     * Maps one answer entry onto the submit model. Type and sort are parsed from their string
     * fields, and one answer item is added per selected option.
     */
    @NonNull
    private M_C2UserAnswer toUserAnswer(@NonNull QuestionExtras collected, @NonNull M_LearnQuestion question) {
        M_C2UserAnswer answer = new M_C2UserAnswer();
        answer.queId = question.getQuestionId();
        answer.queTime = collected.timestamp;
        answer.type = NumberUtils.parseIntOrZero(question.getQType());
        answer.wrappedQID = question.getWrappedQID();
        answer.parentId = question.getParentId();
        answer.sort = NumberUtils.parseIntOrZero(question.getSort());
        answer.answers = new ArrayList<>(collected.userAnswerOptions.size());
        for (M_UserAnswerOption option : collected.userAnswerOptions) {
            answer.addAnswerId(option.getAnswerId(), option.getUserAnswer());
        }
        return answer;
    }

    /**
     * Covers both non-pre-test flows. In student mode the timer view is hidden but is still
     * started.
     */
    private void startTimer() {
        if (!isPreTestMode() && timer != null) {
            timer.start();
        }
    }

    /**
     * Pre-test mode keeps no timer and skips this. A fragment that is not created yet is skipped,
     * but the timer is still cancelled.
     */
    private void pauseQuestion() {
        if (isPreTestMode()) {
            return;
        }
        BaseAnswerFragment f = pagerAdapter.getFragment(currentIndex);
        if (f != null) {
            MediaPlayerManager.getInstance().releasePlayer();
            PcmAudioPlayer.getInstance().releaseTrack();
            f.saveAnswer();
        }

        if (timer != null) {
            timer.cancelTask();
        }
    }

    /**
     * Restarts the fragment's own answer timer after a failed submit. If the fragment is not
     * created, nothing happens.
     */
    private void resumeCurrentQuestion() {
        BaseAnswerFragment f = pagerAdapter.getFragment(currentIndex);
        if (f != null) {
            f.startAnswerTimer();
        }
    }

    /**
     * Back closes an open answer card first; otherwise it follows the same exit path as the title
     * buttons.
     */
    @Override
    public void onBackPressed() {
        if (answerCard != null && answerCard.isShown()) {
            answerCard.hideCards();
        } else {
            confirmExit();
        }
    }

    /**
     * Pre-test mode and an empty list leave at once. Student mode asks for confirmation, and
     * review mode closes a submitted challenge on the server before leaving.
     */
    private void confirmExit() {
        if (isPreTestMode()
                || CollectionUtils2.isEmpty(questions)) {
            finish();
            return;
        }
        if (!isTeacherView()) {
            AlertPopup popup = new AlertPopup.AlertBuilder(this, viewPager)
                    .setIconRes(R.mipmap.k)
                    .setContent("确认退出吗？")
                    .setNegativeText("取消")
                    .setButtonListener(new AlertPopup.ButtonClickListener() {
                        @Override
                        public void onButtonClick(View sender, boolean buttonPositive) {
                            if (buttonPositive) {
                                finish();
                            }
                        }
                    })
                    .build();
            popup.show();
            ActivityUtils.hideKeyboard(this);
        } else {
            // Opens the result whether the end request succeeds or fails, so the user is never
            // kept on this screen by a network error.
            if (submitted && params != null) {
                showLoading();
                ApiService.api
                        .endCorrectChallenge(params.challengeId)
                        .request(this, new HttpCallBack<RE_Result>() {
                            @Override
                            public void onReqSuccess(RE_Result result) {
                                handleResult(result);
                            }

                            private void handleResult(RE_Result result) {
                                dismissLoading();
                                openResult();
                            }

                            @Override
                            public void onReqFailed(String errorMessage, String requestUrl) {
                                dismissLoading();
                                openResult();
                            }
                        });
            } else {
                finish();
            }
        }
    }

    /**
     * Every path out, including back and the confirm popup, reports RESULT_OK to the caller.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Releases the shared audio players and the timer, so nothing keeps playing or ticking after
     * the screen is gone.
     */
    @Override
    protected void onDestroy() {
        ActivityUtils.hideKeyboard(this);
        MediaPlayerManager.getInstance().releasePlayer();
        PcmAudioPlayer.getInstance().releaseTrack();
        if (timer != null) {
            timer.stop();
        }
        super.onDestroy();
    }

    /**
     * Reruns the full loading decision, so a failed fetch is requested again.
     */
    @Override
    public void onRetry() {
        onViewsReady();
    }

    /**
     * Updates the shown time on each tick, formatted from the elapsed seconds.
     */
    @Override
    public void onTick(CircleClockTimerView clockTimerView, long stepSenconds) {
        if (timerText != null) {
            timerText.setText(DateUtil.formatTime((int) stepSenconds));
        }
    }

    /**
     * Each setter creates the Params on first use. When no setter runs, no extra is attached and
     * the activity shows its missing-params error.
     */
    public static class Builder extends ActivityStarter {
        private Params params;

        private Builder(Context context) {
            super(context);
        }

        private Builder(Fragment fragment) {
            super(fragment);
        }

        @Override
        protected Class<? extends Activity> defaultTargetClass() {
            return WrongQuestionActivity.class;
        }

        @Override
        protected void putLandscapeExtra(Intent intent) {
            super.putLandscapeExtra(intent);
            if (params != null) {
                intent.putExtra(Params.PARAM_KEY, params);
            }
        }

        private void ensureParams() {
            if (this.params == null) {
                this.params = new Params();
            }
        }

        public Builder setPreTest(boolean preTest) {
            ensureParams();
            this.params.preTest = preTest;
            return this;
        }

        public Builder setCurrentIndex(int currentIndex) {
            ensureParams();
            this.params.currentIndex = currentIndex;
            return this;
        }

        public Builder setTaskId(String taskId) {
            ensureParams();
            this.params.taskId = taskId;
            return this;
        }

        public Builder setSourceId(String sourceId) {
            ensureParams();
            this.params.sourceId = sourceId;
            return this;
        }

        public Builder setReviewMode(boolean reviewMode) {
            ensureParams();
            this.params.reviewMode = reviewMode;
            return this;
        }

        public Builder setQuestions(ArrayList<M_LearnQuestion> questions) {
            ensureParams();
            this.params.questions = questions;
            return this;
        }

        /**
         * Copies nine of the eleven fields into a new Params, so showResult stays false and
         * sourceType stays null. The questions list is shared with the source, not duplicated.
         */
        public Builder copyFrom(Params params) {
            this.params = new Params(params);
            return this;
        }

        public Builder setGroupId(String groupId) {
            ensureParams();
            this.params.groupId = groupId;
            return this;
        }

        public Builder setShowResult(boolean showResult) {
            ensureParams();
            this.params.showResult = showResult;
            return this;
        }

        public Builder setExtraTitle(String extraTitle) {
            ensureParams();
            this.params.extraTitle = extraTitle;
            return this;
        }

        public Builder setSourceType(String sourceType) {
            ensureParams();
            this.params.sourceType = sourceType;
            return this;
        }
    }

    /**
     * Carried in the Intent as one Serializable extra. It holds the mode flags, ids and optional
     * preloaded questions that steer initView and loadQuestions.
     */
    public static class Params implements Serializable {
        /**
         * The same key is used to write the extra in Builder and to read it in initView.
         */
        private static final String PARAM_KEY = "Param_Key";
        private static final long serialVersionUID = 1856029762262255454L;

        public boolean preTest;
        public boolean reviewMode;
        public int currentIndex;
        public String challengeId;
        public String sourceId;
        public String taskId;
        public ArrayList<M_LearnQuestion> questions;
        public String groupId;
        public boolean showResult;
        public String extraTitle;
        public String sourceType;

        private Params() {
        }

        private Params(Params params) {
            if (params != null) {
                this.challengeId = params.challengeId;
                this.sourceId = params.sourceId;
                this.questions = params.questions;
                this.preTest = params.preTest;
                this.currentIndex = params.currentIndex;
                this.reviewMode = params.reviewMode;
                this.taskId = params.taskId;
                this.groupId = params.groupId;
                this.extraTitle = params.extraTitle;
            }
        }
    }
}
