/*
 * Runs a smart word session in a pager that cannot be swiped, adding one page per word and moving
 * to it. The first word arrives as an intent extra. Later words come from WordLoadCallback, which
 * loads the next word and hands it back through the pendingWord slot that showNextWord consumes.
 * In mode 1 a SpeechEvaluator is set up on a background thread before the first word appears. Its
 * events are then passed to the current page through recordListener. A word whose finishedPostTest
 * is not special ends the session. The public methods showNextWord, startTimer, submitAnswer,
 * recordWords and stopRecording are the entry points other code can call.
 */
package net.fenrezo.xuelec2.words.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.android.evaluation.EvalListener;
import net.fenrezo.android.evaluation.SpeechEvaluator;
import net.fenrezo.android.common.base.BaseFragmentPagerAdapter;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.DateUtil;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.Stopwatch;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.widget.LoadingIndicatorView;
import net.fenrezo.android.core.ui.Logger2;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.ui.widget.custom.NoScrollViewPager;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.helper.WordDialogs;
import net.fenrezo.xuelec2.words.helper.WordHelper;
import net.fenrezo.xuelec2.words.helper.WordHelper.SmartWordArgs;
import net.fenrezo.xuelec2.words.question.DictationFragment2;
import net.fenrezo.xuelec2.words.question.ListenSpellFragment;
import net.fenrezo.xuelec2.words.question.SmartWordFragment;
import net.fenrezo.xuelec2.words.question.WordPracticeFragment;
import net.fenrezo.xuelec2.words.model.RE_SmartWordQues;
import net.fenrezo.xuelec2.words.model.RE_SubmitResponse;
import net.fenrezo.xuelec2.words.model.SmartWordSubmitDTO;
import net.fenrezo.xuelec2.words.model.WordDTO;

import org.json.JSONObject;

public class SmartWordQuesActivity extends XLBaseActivity implements CompoundButton.OnCheckedChangeListener, LoadingIndicatorView.RetryListener {

    /**
     * Intent extra key for the first WordDTO, stored as a Serializable and read back in initView.
     */
    private static final String QUES_KEY = "PARAM_KEY_QUES";

    /**
     * The word passed here becomes the first page without any request; params are written into the
     * same intent.
     */
    public static void start(Context context, @NonNull SmartWordArgs params, WordDTO word) {
        Intent intent = new Intent(context, SmartWordQuesActivity.class);
        params.putInto(intent);
        intent.putExtra(QUES_KEY, word);
        context.startActivity(intent);
    }

    private SmartWordArgs params;

    private View rootView;
    private TextView titleView;
    private CheckBox checkBox;
    private LinearLayout containerLayout;
    private View progressFill;
    private LinearLayout.LayoutParams progressParams;
    private TextView progressText;
    private TextView timerText;
    private NoScrollViewPager viewPager;
    private LoadingIndicatorView loadingView;

    private Stopwatch timer;
    private BaseFragmentPagerAdapter<WordDTO, SmartWordFragment> pagerAdapter;
    private WordDTO currentWord;
    /**
     * Created only in mode 1; in other modes it stays null, which makes recordWords and
     * stopRecording report an error.
     */
    private SpeechEvaluator recorder;
    private WordLoadCallback callback = new WordLoadCallback();
    /**
     * Becomes false when alt text is present; then the progress bar is hidden, its styling is
     * skipped and the tip popup leaves out the counts.
     */
    private boolean showProgress = true;

    /**
     * Forwards evaluator events to whichever page is current; if no fragment is current, the event
     * is dropped.
     */
    private EvalListener recordListener = new EvalListener() {
        @Override
        public void onStart() {
            SmartWordFragment wordFragment = pagerAdapter.getCurrentFragment();
            if (wordFragment != null) {
                wordFragment.onAnalysisStart();
            }
        }

        @Override
        public void onScore(int score, JSONObject jsonObject) {
            SmartWordFragment wordFragment = pagerAdapter.getCurrentFragment();
            if (wordFragment != null) {
                wordFragment.onAnalysisScore(score, jsonObject);
            }
        }

        @Override
        public void onError() {
            SmartWordFragment wordFragment = pagerAdapter.getCurrentFragment();
            if (wordFragment != null) {
                wordFragment.onAnalysisFail();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg);
        StatusBarUtil.setTranslucentDefault(this);
    }

    @Override
    protected void initView() {
        // initData expects both of these to be set already; params is null-checked there.
        params = WordHelper.SmartWordArgs.fromIntent(getIntent());
        callback.pendingWord = (WordDTO) getIntent().getSerializableExtra(QUES_KEY);
    }

    @Override
    protected void initData() {
        rootView = findView(R.id.qo);
        titleView = (TextView) findView(R.id.zc);
        checkBox = (CheckBox) findView(R.id.e6);
        checkBox.setOnCheckedChangeListener(this);
        containerLayout = (LinearLayout) findView(R.id.qn);
        progressFill = findView(R.id.uj);
        progressParams = (LinearLayout.LayoutParams) progressFill.getLayoutParams();
        progressText = (TextView) findView(R.id.a5a);
        timerText = (TextView) findView(R.id.a5b);
        viewPager = (NoScrollViewPager) findView(R.id.a8f);

        findClickableView(R.id.z8);
        findClickableView(R.id.z_);

        loadingView = (LoadingIndicatorView) findView(R.id.ka);

        if (params == null) {
            ToastUtils.createSnackbar("无效参数，请重试");
            finish();
        } else {
            showProgress = !params.hasAltText();
            setupPages();
        }
    }

    private void setupPages() {
        // INVISIBLE rather than GONE keeps the bar's space in the layout when progress is off.
        findView(R.id.i9).setVisibility(showProgress ? View.VISIBLE : View.INVISIBLE);

        // Mode sets the background colour, the title and, only when progress is shown, the bar
        // drawables; modes 2 and 3 have their own branches and any other value takes the default.
        switch (params.getMode()) {
            case 2:
                rootView.setBackgroundColor(0xFF2ABDB3);
                titleView.setText("智能默写");
                if (!showProgress) {
                    break;
                }
                progressFill.setBackgroundResource(R.drawable.c0);
                containerLayout.setBackgroundResource(R.drawable.bv);
                break;
            case 3:
                rootView.setBackgroundColor(0xFF8348F0);
                titleView.setText("智能听写");
                if (!showProgress) {
                    break;
                }
                progressFill.setBackgroundResource(R.drawable.by);
                containerLayout.setBackgroundResource(R.drawable.bt);
                break;

            default:
                rootView.setBackgroundColor(0xFF4285F4);
                titleView.setText("智能记忆");
                if (!showProgress) {
                    break;
                }
                progressFill.setBackgroundResource(R.drawable.bz);
                containerLayout.setBackgroundResource(R.drawable.bu);
                break;
        }

        pagerAdapter = new BaseFragmentPagerAdapter<WordDTO, SmartWordFragment>(getSupportFragmentManager()) {
            @NonNull
            @Override
            public SmartWordFragment createFragment(int position, WordDTO word) {
                SmartWordFragment fragment;
                switch (params.getMode()) {
                    case 3:
                        fragment = ListenSpellFragment.newInstance(word);
                        break;
                    case 2:
                        fragment = DictationFragment2.newInstance(word);
                        break;
                    default:
                        fragment = WordPracticeFragment.newInstance(word);
                        break;
                }
                return fragment;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // With swiping disabled, pages change only when showWord appends a word and selects it.
        viewPager.setNoScroll(true);
        // Shows a zero duration until startTimer creates the stopwatch.
        updateTimer(0L);
        // Mode 1 must initialise the speech engine before the first word appears; other modes show
        // it at once.
        if (params.getMode() == 1) {
            loadingView.attachPager(this, findView(R.id.qw), viewPager);

            recorder = new SpeechEvaluator(this, recordListener);
            startRecording();
        } else {
            showNextWord();
        }
    }

    private void startRecording() {
        // The guard makes onRetry harmless in modes that have no recorder.
        if (params.getMode() == 1) {
            loadingView.startLoading();

            // engine initialisation runs off the UI thread
            XLExecutor.DEFAULT.execute(new Runnable() {
                @Override
                public void run() {
                    // If the activity is no longer alive, initialisation is skipped and nothing is
                    // posted back.
                    if (!isActivityAlive()) return;
                    boolean success = false;
                    try {
                        // An exception counts as failure, so the user sees the retry message
                        // instead of a crash; onRetry calls this method again.
                        success = recorder.initEngine();
                    } catch (Throwable e) {
                        Logger2.verboseThrowable(e);
                    }
                    if (success) {
                        XLExecutor.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.showSuccess();
                                showNextWord();
                            }
                        });
                    } else {
                        XLExecutor.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.showErrorMessage("初始化语音失败，请重试");
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Shows the word passed in at start, or loads the next one.
     */
    public void showNextWord() {
        // pendingWord is the handoff slot: it is filled once from the intent and later by
        // WordLoadCallback.onReqSuccess, and cleared before showing so a word is not shown twice.
        WordDTO pendingWord = callback.pendingWord;
        if (pendingWord != null) {
            callback.pendingWord = null;
            showWord(pendingWord);
        } else {
            callback.loadNext();
        }
    }

    /**
     * The first call creates and starts the stopwatch, whose ticks refresh the timer text; later
     * calls resume it after loadNext paused it.
     */
    public void startTimer() {
        if (timer == null) {
            timer = new Stopwatch() {
                @Override
                public void onTick(long duration) {
                    updateTimer(duration);
                }
            };
            timer.start();
        } else {
            timer.resume();
        }
    }

    private void updateTimer(long duration) {
        timerText.setText(DateUtil.formatDuration(duration));
    }

    private void showWord(@NonNull WordDTO word) {
        // A non-special finishedPostTest marks the end. With alt text available the user first
        // confirms a popup; otherwise the page closes at once. Either way, that word is never
        // added as a page.
        if (!WordHelper.isSpecialType(word.finishedPostTest)) {
            if (params.isAltTextAvailable()) {
                new AlertPopup.AlertBuilder(this, rootView)
                        .setContent("恭喜你，复习完成！")
                        .setPositiveText("确定")
                        .setNegativeText("")
                        .setButtonListener(new AlertPopup.ButtonClickListener() {
                            @Override
                            public void onButtonClick(View v, boolean isPositiveBtn) {
                                finishPage();
                            }
                        })
                        .build()
                        .show();
            } else {
                finishPage();
            }
            return;
        }

        currentWord = word;
        // Each word adds a page and the pager jumps to the last one, so earlier pages stay in the
        // adapter.
        pagerAdapter.addItem(word);
        viewPager.setCurrentItem(pagerAdapter.getCount() - 1, true);

        if (showProgress) {
            // Weights turn the counts into a bar. With totalWordNum 20 and skilledWordCount 5, the
            // fill gets weight 5 of 20, a quarter of the row's spare width, and the text reads
            // 5/20.
            containerLayout.setWeightSum(word.totalWordNum);
            progressParams.weight = word.skilledWordCount;
            progressFill.setLayoutParams(progressParams);
            progressText.setText(String.format("练习进度:%s/%s", word.skilledWordCount, word.totalWordNum));
        }
    }


    /**
     * Submission is handed to WordHelper with this page's params; the returned call is not
     * executed here.
     */
    public XLCall<RE_SubmitResponse> submitAnswer(SmartWordSubmitDTO submitDto) {
        return WordHelper.submitSmartWord(params, submitDto);
    }

    public SmartWordArgs getWordArgs() {
        return params;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.z8:
                finish();
                break;
            case R.id.z_:
                // Help is supplied by the current page, if there is one.
                SmartWordFragment questionFragment = pagerAdapter.getCurrentFragment();
                if (questionFragment != null) {
                    questionFragment.showHelpDialog();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both resources are released on destroy; a failure while finishing the recorder is only
        // logged.
        if (timer != null) {
            timer.stop();
        }

        if (recorder != null) {
            try {
                recorder.finishRecording();
            } catch (Throwable e) {
                Logger2.verboseThrowable(e);
            }
        }
    }

    @Override
    public void finish() {
        // Both this override and the completion popup end in finishPage, the only caller of the
        // superclass finish.
        finishPage();
    }

    private void finishPage() {
        super.finish();
    }

    @Override
    public void onRetry() {
        startRecording();
    }

    public void recordWords(List<String> wordList) {
        // Without a recorder or with no words, the current page receives onError instead of a
        // score.
        if (recorder == null || CollectionUtils2.isEmpty(wordList)) {
            recordListener.onError();
            return;
        }

        Logger2.debugMessage("startRecordChinese: " + CollectionUtils2.join(wordList));
        recorder.evaluateChinese(wordList);
    }

    public void stopRecording() {
        if (recorder == null) {
            recordListener.onError();
            return;
        }

        Logger2.debugMessage("stopRecord");
        try {
            // A failure here is also reported to the current page through onError.
            recorder.resumeRecording();
        } catch (Exception e) {
            e.printStackTrace();
            recordListener.onError();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the box before any word is shown flips it back. Otherwise a tip shows book and
        // unit: book "B1" with unit "U2" gives "B1 | U2", and a unit alone gives "U2". Unchecking
        // does nothing here.
        if (isChecked) {
            if (currentWord == null) {
                checkBox.setChecked(false);
            } else {
                StringBuilder bookUnit = new StringBuilder();
                if (!TextUtils.isEmpty(currentWord.bookName)) {
                    bookUnit.append(currentWord.bookName);
                }
                if (!TextUtils.isEmpty(currentWord.unitName)) {
                    if (bookUnit.length() > 0) {
                        bookUnit.append(' ').append('|').append(' ');
                    }
                    bookUnit.append(currentWord.unitName);
                }
                WordDialogs.showTipPopup(checkBox,
                        bookUnit.toString(),
                        showProgress ? String.format("生词:%s   |   熟词:%s", currentWord.newWordCount, currentWord.skilledWordCount) : "");
            }
        }
    }

    /**
     * Fetches the next word and parks it in pendingWord; the activity's loading state and the
     * timer pause are managed around each fetch.
     */
    private class WordLoadCallback implements HttpCallBack<RE_SmartWordQues> {

        /**
         * Non-null while a fetch is running, so repeated loadNext calls do not start a second
         * request.
         */
        private XLCall<RE_SmartWordQues> request;
        private WordDTO pendingWord;
        private boolean active = true;

        private void loadNext() {
            // Pausing keeps loading time out of the shown duration; startTimer resumes it.
            if (timer != null) {
                timer.pause();
            }
            showLoading();
            active = true;
            if (request == null) {
                fetchWord();
            }
        }


        private void fetchWord() {
            request = WordHelper.loadSmartWordQuestion(params)
                    .execute(SmartWordQuesActivity.this, this);
        }

        @Override
        public void onReqSuccess(RE_SmartWordQues result) {
            // A missing wrapper is handled as a failure, which also clears request.
            if (result.wrapper == null) {
                onReqFailed(null, null);
                return;
            }
            request = null;
            // The word goes through pendingWord and showNextWord, the same path as the intent
            // word.
            pendingWord = result.wrapper;
            if (active) {
                dismissLoading();
                showNextWord();
            }
        }

        @Override
        public void onReqFailed(String errorMessage, String errorCode) {
            // Clearing request lets the next loadNext try again.
            request = null;

            if (active) {
                dismissLoading();
                ToastUtils.createSnackbarOrDefault(errorMessage, "获取题目失败，请重试 ");
            }
        }
    }
}
