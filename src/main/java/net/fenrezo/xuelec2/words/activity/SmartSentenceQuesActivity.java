/*
 * Runs a sentence or word exercise whose layout, fragment type and flow depend on an int item
 * type. Types 4 and 7 count as both word mode and voice mode. The first question can come from the
 * Intent; after that, loadQuestion fetches one at a time into the nextQuestion slot.
 * releaseRecorder is the single advance point: it ends the session with a popup when the non-word
 * total is reached, shows a cached question, or fetches one. showQuestion appends a pager page and
 * updates either the progress bar or the pass/fail counts. Recorder callbacks from the base class
 * are forwarded to the current fragment, and the checkbox opens a popup about the current
 * question's book and unit.
 */
package net.fenrezo.xuelec2.words.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.fenrezo.android.common.base.BaseFragmentPagerAdapter;
import net.fenrezo.android.common.permission.PermissionRequester;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.DateUtil;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.Stopwatch;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.widget.LoadingIndicatorView;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.ui.widget.custom.NoScrollViewPager;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.words.helper.WordDialogs;
import net.fenrezo.xuelec2.words.model.RE_SentenceQues;
import net.fenrezo.xuelec2.words.question.SentenceAnalysisFragment;
import net.fenrezo.xuelec2.words.question.SentencePracticeFragment;
import net.fenrezo.xuelec2.words.question.SentenceQuesFragment;
import net.fenrezo.xuelec2.words.question.SentenceSubmitFragment;

import org.json.JSONObject;

public class SmartSentenceQuesActivity extends SmartBaseRecordActivity implements CompoundButton.OnCheckedChangeListener, LoadingIndicatorView.RetryListener {

    /**
     * Intent extra keys shared by start() and initView().
     */
    private static final String KEY_ITEM_TYPE = "PARAM_ITEM_TYPE";
    private static final String KEY_UNIT_ID = "PARAM_UNITID";
    private static final String KEY_NEXT_QUES = "PARAM_NEXTQUES";

    /* View Parts */
    private View normalPanel;
    private View resultPanel;

    private TextView totalText;
    private TextView passedText;
    private TextView failedText;

    private View headerView;
    private ImageView iconView;
    private CheckBox checkBox;
    private TextView titleText;
    private LinearLayout container;
    private View progressView;
    private LinearLayout.LayoutParams progressParams;
    private TextView progressText;
    private TextView timeText;
    private NoScrollViewPager viewPager;
    private LoadingIndicatorView loadingIndicator;
    /**
     * Created only by startTimer(); null until then, which is why loadQuestion and onDestroy check
     * it.
     */
    private Stopwatch timer;

    // 逻辑 Parts
    private BaseFragmentPagerAdapter<RE_SentenceQues.WrapperDTO, SentenceQuesFragment> pagerAdapter;
    private int itemType;
    private String unitId;
    /**
     * Non-null while a question fetch is pending; loadQuestion uses it to skip duplicate requests,
     * and both callbacks clear it.
     */
    private XLCall<RE_SentenceQues> request;
    /**
     * One-slot buffer of the question to show next; seeded from the Intent, filled by a fetch, and
     * emptied by releaseRecorder.
     */
    private RE_SentenceQues.WrapperDTO nextQuestion;
    /**
     * The last question shown; releaseRecorder reads its totalNum to detect completion, and the
     * checkbox popup reads its book, unit and counts.
     */
    private RE_SentenceQues.WrapperDTO currentQuestion;

    /**
     * question may be null, in which case the first releaseRecorder call fetches from the server
     * instead.
     */
    public static void start(Context context, int itemType, String unitId, RE_SentenceQues.WrapperDTO question) {
        Intent intent = new Intent(context, SmartSentenceQuesActivity.class);
        intent.putExtra(KEY_ITEM_TYPE, itemType);
        intent.putExtra(KEY_UNIT_ID, unitId);
        intent.putExtra(KEY_NEXT_QUES, question);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bd);
        StatusBarUtil.setTranslucentDefault(this);
    }

    @Override
    protected void initView() {
        // A missing extra yields 4, so the screen runs in word and voice mode with the practice
        // fragment.
        itemType = getIntent().getIntExtra(KEY_ITEM_TYPE, 4);
        unitId = getIntent().getStringExtra(KEY_UNIT_ID);
        nextQuestion = (RE_SentenceQues.WrapperDTO) getIntent().getSerializableExtra(KEY_NEXT_QUES);
    }

    @Override
    protected void initData() {
        normalPanel = findView(R.id.i7);
        resultPanel = findView(R.id.i8);

        totalText = findView(R.id.a55);
        passedText = findView(R.id.a52);
        failedText = findView(R.id.a51);

        headerView = findView(R.id.ql);
        iconView = findView(R.id.n8);
        titleText = findView(R.id.zc);
        checkBox = findView(R.id.e5);
        checkBox.setOnCheckedChangeListener(this);
        container = findView(R.id.qk);
        progressView = findView(R.id.ui);
        // Kept so showQuestion can change the bar's weight and reapply it.
        progressParams = (LinearLayout.LayoutParams) progressView.getLayoutParams();
        progressText = findView(R.id.a53);

        timeText = findView(R.id.a54);

        viewPager = findView(R.id.a8d);
        findClickableView(R.id.z8);
        loadingIndicator = findView(R.id.k9);

        // Must run after every findView above, since it styles the header and progress views and
        // sets up the pager.
        setupContent();
        PermissionRequester.requestAudio(normalPanel, new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (!granted) {
                    ToastUtils.createSnackbar("请开启录音、麦克风权限");
                }
            }
        });
    }

    private void setupContent() {

        // Word mode shows the total/passed/failed counters in place of the progress bar panel.
        if (isWordMode()) {
            normalPanel.setVisibility(View.GONE);
            resultPanel.setVisibility(View.VISIBLE);
        } else {
            normalPanel.setVisibility(View.VISIBLE);
            resultPanel.setVisibility(View.GONE);
        }

        // Types 5 and 6 share header colour and drawables and differ only in title; 7 and any
        // unlisted value use the default styling.
        switch (itemType) {
            case 4:
                headerView.setBackgroundColor(0xFF3A6DD9);
                iconView.setImageResource(R.mipmap.a_);
                iconView.setVisibility(View.VISIBLE);

                titleText.setText("单词口语");
                progressView.setBackgroundResource(R.drawable.bx);
                container.setBackgroundResource(R.drawable.bs);
                break;
            case 5:
                headerView.setBackgroundColor(0xFF2ABDB3);
                iconView.setVisibility(View.GONE);
                titleText.setText("句子翻译");
                progressView.setBackgroundResource(R.drawable.c0);
                container.setBackgroundResource(R.drawable.bv);
                break;
            case 6:
                headerView.setBackgroundColor(0xFF2ABDB3);
                iconView.setVisibility(View.GONE);
                titleText.setText("句子听力");
                progressView.setBackgroundResource(R.drawable.c0);
                container.setBackgroundResource(R.drawable.bv);
                break;
            default:
                headerView.setBackgroundColor(0xFF252383);
                iconView.setImageResource(R.mipmap.a8);
                iconView.setVisibility(View.VISIBLE);

                titleText.setText("句子口语");
                progressView.setBackgroundResource(R.drawable.bx);
                container.setBackgroundResource(R.drawable.br);
                break;

        }

        pagerAdapter = new BaseFragmentPagerAdapter<RE_SentenceQues.WrapperDTO, SentenceQuesFragment>(getSupportFragmentManager()) {
            @NonNull
            @Override
            public SentenceQuesFragment createFragment(int position, RE_SentenceQues.WrapperDTO wrapperDTO) {
                SentenceQuesFragment fragment;
                // Type 4 → SentencePracticeFragment, 5 and 6 → SentenceSubmitFragment, anything
                // else (including 7) → SentenceAnalysisFragment.
                switch (itemType) {
                    case 4:
                        fragment = SentencePracticeFragment.newInstance(wrapperDTO);
                        break;
                    case 5:
                    case 6:
                        fragment = SentenceSubmitFragment.newInstance(wrapperDTO);
                        break;
                    default:
                        fragment = SentenceAnalysisFragment.newInstance(wrapperDTO);
                        break;
                }
                return fragment;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setNoScroll(true);
        // Shows a zero time before any stopwatch exists.
        setTimeText(0);

        // Voice types attach the loading indicator to an extra view and go through recorder setup;
        // other types show their first question at once.
        if (isVoiceMode()) {
            loadingIndicator.attach(this, findView(R.id.qe), viewPager);
            initRecorder();
        } else {
            releaseRecorder();
        }
    }

    /**
     * For non-voice types this skips base initialisation entirely, so onRetry does nothing for
     * them.
     */
    @Override
    protected void initRecorder() {
        if (isVoiceMode()) {
            super.initRecorder();
        }
    }

    /**
     * Example: in sentence mode with totalNum 5, after five pages the popup appears and dismissing
     * it finishes the activity; word mode never reaches this branch and keeps loading questions.
     */
    public void releaseRecorder() {
        if (!isWordMode() && currentQuestion != null
                && pagerAdapter.getCount() >= currentQuestion.totalNum) {
            final AlertPopup alertPopup = new AlertPopup.AlertBuilder(SmartSentenceQuesActivity.this, viewPager)
                    .setContent("练习完成！")
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            finish();
                        }
                    })
                    .setPositiveText("确定")
                    .build();
            alertPopup.show();
        } else if (nextQuestion != null) {
            // The slot is cleared before showing, so the next advance fetches instead of showing
            // the same question again.
            RE_SentenceQues.WrapperDTO cache = nextQuestion;
            nextQuestion = null;
            showQuestion(cache);
        } else {
            loadQuestion();
        }
    }

    /**
     * currentQuestion is replaced before the display updates, so the checkbox popup always
     * describes the page just added.
     */
    private void showQuestion(@NonNull RE_SentenceQues.WrapperDTO wrapperDTO) {
        currentQuestion = wrapperDTO;
        pagerAdapter.addItem(wrapperDTO);
        viewPager.setCurrentItem(pagerAdapter.getCount() - 1, true);

        if (!isWordMode()) {
            container.setWeightSum(wrapperDTO.totalNum);
            // The weight is capped at totalNum; for example, totalNum 10 and 3 pages give
            // weightSum 10 and weight 3, so the bar fills 3/10 of the container and the text reads
            // 练习进度:3/10.
            progressParams.weight = Math.min(pagerAdapter.getCount(), wrapperDTO.totalNum);
            progressView.setLayoutParams(progressParams);
            progressText.setText(String.format("练习进度:%s/%s", pagerAdapter.getCount(), wrapperDTO.totalNum));
        } else {
            totalText.setText("总题数:" + wrapperDTO.totalNum);
            passedText.setText("过关数:" + wrapperDTO.passedNum);
            failedText.setText("未过关数:" + wrapperDTO.failedNum);
        }
    }

    private boolean isWordMode() {
        return itemType == 7 || itemType == 4;
    }

    /**
     * Pauses the timer while a question loads; a later startTimer() call resumes it, because the
     * existing instance is reused.
     */
    private void loadQuestion() {
        if (timer != null) {
            timer.pause();
        }
        showLoading();

        // Calls made while a fetch is still pending only show the loading view again and do not
        // send a second request.
        if (request == null) {
            request = ApiService.api.startSentenceExercise(0, String.valueOf(itemType), unitId)
                    .execute(this, new HttpCallBack<RE_SentenceQues>() {
                        @Override
                        public void onReqSuccess(RE_SentenceQues result) {
                            // A response with no question is sent down the failure path with no
                            // message, so request is cleared and a generic error toast is shown.
                            if (result.wrapper == null) {
                                onReqFailed(null, null);
                            } else {
                                // request is cleared before releaseRecorder, so a fetch started
                                // from inside it is not skipped; the new question goes into the
                                // slot and is shown immediately unless the completion check fires
                                // first.
                                request = null;
                                dismissLoading();
                                nextQuestion = result.wrapper;
                                releaseRecorder();
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMessage, String errorCode) {
                            request = null;
                            dismissLoading();
                            ToastUtils.createSnackbarOrDefault(errorMessage, "获取题目失败");
                        }
                    });
        }
    }

    public int getItemType() {
        return itemType;
    }

    public String getUnitId() {
        return unitId;
    }

    /**
     * The first call creates and starts the stopwatch; later calls resume the same instance, which
     * keeps the elapsed time across pauses in loadQuestion.
     */
    public void startTimer() {
        if (timer == null) {
            timer = new Stopwatch() {
                @Override
                public void onTick(long maxSecond) {
                    setTimeText(maxSecond);
                }
            };
            timer.start();
        } else {
            timer.resume();
        }
    }

    private void setTimeText(long second) {
        String timeStr = DateUtil.formatTime(second);
        timeText.setText(timeStr);
    }

    private boolean isVoiceMode() {
        return itemType == 4 || itemType == 7;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.z8:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking, including the setChecked(false) below, re-enters this listener and returns
        // here, which avoids recursion.
        if (!isChecked)
            return;

        if (currentQuestion == null) {
            checkBox.setChecked(false);
        } else {
            // Joins book and unit with " | " only when both are present; bookName "B1" and
            // unitName "U2" give "B1 | U2", and a unit alone gives "U2".
            StringBuilder bookUnit = new StringBuilder();
            if (!TextUtils.isEmpty(currentQuestion.bookName)) {
                bookUnit.append(currentQuestion.bookName);
            }
            if (!TextUtils.isEmpty(currentQuestion.unitName)) {
                if (bookUnit.length() > 0) {
                    bookUnit.append(' ').append('|').append(' ');
                }
                bookUnit.append(currentQuestion.unitName);
            }

            WordDialogs.showTipPopup(checkBox, bookUnit.toString(),
                    String.format("过关:%s   |   需加强:%s", currentQuestion.passedNum, currentQuestion.failedNum));
        }

    }

    @Override
    public void onRetry() {
        // Restarts recorder setup; the initRecorder override means this acts only in voice mode.
        initRecorder();
    }

    @Override
    protected void onRecordSuccess() {
        // A successful recording moves to the next question or to the completion popup.
        releaseRecorder();
    }

    @Override
    protected void onRecordStart() {
        SentenceQuesFragment fragment = pagerAdapter.getCurrentFragment();
        if (fragment != null) {
            fragment.onInputChanged();
        }
    }

    @Override
    protected void onScoreResult(int questionType, JSONObject result) {
        SentenceQuesFragment fragment = pagerAdapter.getCurrentFragment();
        if (fragment != null) {
            fragment.onRawResult(questionType, result);
        }
    }

    @Override
    protected void onRecordError() {
        SentenceQuesFragment fragment = pagerAdapter.getCurrentFragment();
        if (fragment != null) {
            fragment.onSkipped();
        }
    }

    @Nullable
    @Override
    public LoadingIndicatorView getLoadingView() {
        return loadingIndicator;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the stopwatch if one was ever started, so its ticks no longer write to timeText.
        if (timer != null) {
            timer.stop();
        }
    }
}
