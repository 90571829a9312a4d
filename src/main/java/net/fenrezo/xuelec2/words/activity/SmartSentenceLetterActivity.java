/*
 * Runs a timed letter-practice screen in one of three modes chosen by an int page type: type 1
 * records each letter, type 2 shows dictation, and any other value shows a single alphabet-table
 * page. start() packs the type and an optional letter list into the Intent, and initView() turns
 * them into the letters list. initData() then binds views, builds the pager and either finishes,
 * when there are no letters, or shows the first item. After that, recorder callbacks inherited
 * from the base activity are forwarded to the visible fragment. A successful recording moves to
 * the next letter through releaseRecorder. The stopwatch exists only for types 1 and 2 and follows
 * the pause, resume and destroy lifecycle.
 */
package net.fenrezo.xuelec2.words.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fenrezo.android.common.base.BaseFragmentPagerAdapter;
import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.permission.PermissionRequester;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.DateUtil;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.Stopwatch;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.widget.LoadingIndicatorView;
import net.fenrezo.android.common.widget.XLActionbarLayout;
import net.fenrezo.android.ui.widget.custom.NoScrollViewPager;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.words.model.LetterBean;
import net.fenrezo.xuelec2.words.question.BaseQuizFragment;
import net.fenrezo.xuelec2.words.question.DictationFragment;
import net.fenrezo.xuelec2.words.question.LetterListFragment;
import net.fenrezo.xuelec2.words.question.LetterRecordFragment;

import org.json.JSONObject;

public class SmartSentenceLetterActivity extends SmartBaseRecordActivity implements LoadingIndicatorView.RetryListener {

    /**
     * Intent extra keys written by start() and read back in initView(); both sides must use the
     * same constants.
     */
    private static final String KEY_PAGE_TYPE = "PARAM_PAGE_TYPE";
    private static final String KEY_LETTER_DATA = "PARAM_LETTER_DATA";

    /* View Parts */
    private TextView timeText;
    private NoScrollViewPager viewPager;
    private LoadingIndicatorView loadingIndicator;

    // 逻辑 Parts
    private int pageType;
    /**
     * After initView() this always holds a list: a one-element placeholder for type 3, an
     * immutable empty list when nothing was passed, or a mutable copy that releaseRecorder can
     * shuffle in place.
     */
    @NonNull
    private List<LetterBean> letters;
    private Stopwatch timer;
    /**
     * Starts at -1 so the first releaseRecorder() increment lands on index 0.
     */
    private int currentIndex = -1;
    private BaseFragmentPagerAdapter<LetterBean, XLBaseFragment> pagerAdapter;
    private XLActionbarLayout actionBar;

    /**
     * Opens the alphabet table (type 3); no letters are needed because initView() builds its own
     * placeholder for that type.
     */
    public static void start(Context context) {
        start(context, 3, null);
    }

    public static void start(Context context, int vocabType, List<LetterBean> letterItems) {
        Intent intent = new Intent(context, SmartSentenceLetterActivity.class);
        intent.putExtra(KEY_PAGE_TYPE, vocabType);
        // The list is attached only when non-empty, so an absent extra and an empty list reach
        // initView() in the same way.
        if (!CollectionUtils2.isEmpty(letterItems)) {
            intent.putExtra(KEY_LETTER_DATA, (Serializable) letterItems);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ay);
        StatusBarUtil.setTranslucentDefault(this);
    }

    @Override
    protected void initView() {
        super.initView();
        // A missing extra yields 4, which is not 1, 2 or 3: the passed letters are read, but the
        // title, fragment and hidden timer come from the default branches.
        pageType = getIntent().getIntExtra(KEY_PAGE_TYPE, 4);
        // type 3: full alphabet table, needs a single placeholder page
        if (pageType == 3) {
            letters = new ArrayList<>(1);
            letters.add(new LetterBean());
        } else {
            List<LetterBean> passedLetters = (List<LetterBean>) getIntent().getSerializableExtra(KEY_LETTER_DATA);
            if (CollectionUtils2.isEmpty(passedLetters)) {
                letters = Collections.emptyList();
            } else {
                // The copy is a mutable ArrayList, which Collections.shuffle in releaseRecorder
                // requires.
                letters = new ArrayList<>(passedLetters);
            }
        }
    }

    @Override
    protected void initData() {
        viewPager = findView(R.id.a8d);
        loadingIndicator = findView(R.id.k9);
        actionBar = findView(R.id.au);
        timeText = findView(R.id.a50);
        // Must follow the findView calls, because setupPager touches actionBar, timeText,
        // viewPager and loadingIndicator.
        setupPager();

        // Only possible for non-3 types started with no letters; the screen closes without
        // building any page.
        if (CollectionUtils2.isEmpty(letters)) {
            ToastUtils.createSnackbar("没有可练习的字母，请重试");
            finish();
        } else {
            // The first letter is shown before the audio permission result arrives; a denial only
            // produces a snackbar and does not block practice.
            showNextItem();
            PermissionRequester.requestAudio(viewPager, new PermissionRequester.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (!granted) {
                        ToastUtils.createSnackbar("请开启录音、麦克风权限");
                    }
                }
            });
        }
    }

    /**
     * Sets the title and timer first and then the page factory; for example, type 2 starts the
     * stopwatch and every page becomes a DictationFragment, while type 3 hides timeText and
     * creates a LetterListFragment.
     */
    private void setupPager() {
        switch (pageType) {
            case 1:
                actionBar.setTitle("字母口语");
                startTimer();
                break;
            case 2:
                actionBar.setTitle("字母听力");
                startTimer();
                break;
            default:
                timeText.setVisibility(View.GONE);
                actionBar.setTitle("26个英文字母表");
                break;
        }

        pagerAdapter = new BaseFragmentPagerAdapter<LetterBean, XLBaseFragment>(getSupportFragmentManager()) {
            @NonNull
            @Override
            public XLBaseFragment createFragment(int position, LetterBean letterBean) {
                XLBaseFragment item;
                switch (pageType) {
                    case 1:
                        item = LetterRecordFragment.newInstance(letterBean);
                        break;
                    case 2:
                        item = DictationFragment.newInstance(letterBean);
                        break;
                    default:
                        item = LetterListFragment.newInstance();
                        break;
                }
                return item;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Swiping is disabled, so pages change only when releaseRecorder selects the newest one.
        viewPager.setNoScroll(true);
        loadingIndicator.attach(this, viewPager);
    }

    /**
     * Called only for types 1 and 2, so timer stays null otherwise and the lifecycle methods
     * null-check it.
     */
    private void startTimer() {
        timeText.setVisibility(View.VISIBLE);
        timer = new Stopwatch() {
            @Override
            public void onTick(long maxSecond) {
                setTimeText(maxSecond);
            }
        };
        timer.start();
    }

    private void setTimeText(long second) {
        String timeStr = DateUtil.formatTime(second);
        timeText.setText(timeStr);
    }

    /**
     * A retry from the loading indicator repeats the same step as the first display.
     */
    @Override
    public void onRetry() {
        showNextItem();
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

    /**
     * Oral mode hands control to the base class recorder setup; the other modes append the next
     * letter right away.
     */
    private void showNextItem() {
        if (isOralMode()) {
            initRecorder();
        } else {
            releaseRecorder();
        }
    }

    /**
     * Cycles through letters and reshuffles on each wrap; with three letters the index goes
     * -1→0→1→2, then 3 wraps to 0 on a freshly shuffled order, so each letter appears once per
     * round.
     */
    public void releaseRecorder() {
        currentIndex++;
        if (currentIndex >= letters.size()) {
            currentIndex = 0;
            // 重新打乱已经练习过的字母顺序
            Collections.shuffle(letters);
        }

        pagerAdapter.addItem(letters.get(currentIndex));
        // Keeps at most two pages: adding a third removes the oldest, leaving a count of 2 with
        // the new letter at index 1.
        if (pagerAdapter.getCount() > 2) {
            pagerAdapter.removeItem(0);
        }
        // The newest letter is always the last page.
        viewPager.setCurrentItem(pagerAdapter.getCount() - 1, true);
    }

    private boolean isOralMode() {
        return pageType == 1;
    }

    @Override
    protected void onRecordStart() {
        // Null until the adapter has produced a current page.
        BaseQuizFragment fragment = (BaseQuizFragment) pagerAdapter.getCurrentFragment();
        if (fragment != null) {
            fragment.getQuestionType();
        }
    }

    @Override
    protected void onScoreResult(int questionType, JSONObject result) {
        BaseQuizFragment fragment = (BaseQuizFragment) pagerAdapter.getCurrentFragment();
        if (fragment != null) {
            fragment.onResultReceived(questionType, result);
        }
    }

    @Override
    protected void onRecordError() {
        BaseQuizFragment fragment = (BaseQuizFragment) pagerAdapter.getCurrentFragment();
        if (fragment != null) {
            fragment.getQuestion();
        }
    }

    @Override
    protected void onRecordSuccess() {
        // A successful recording advances to the next letter.
        releaseRecorder();
    }

    @Override
    protected LoadingIndicatorView getLoadingView() {
        return loadingIndicator;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the stopwatch only in timed modes, matching the pause in onPause so that
        // background time is not counted.
        if (timer != null) {
            timer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            timer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.stop();
        }
    }
}
