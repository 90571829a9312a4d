/*
 * Shows the result of a smart word test. start puts the test type and the result DTO into the
 * intent, initView reads them back, initData looks up the views and builds the question-number
 * list, and bindData fills everything from the result. The correct rate, checked against an 80
 * threshold, and the test type pick the summary texts and background colours. A positive coin
 * count also opens the gold reward screen. Tapping a question number reopens SmartTestActivity at
 * that position, and the continue button posts a CountHolder event for every type except 2 before
 * closing.
 */
package net.fenrezo.xuelec2.words.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;
import net.fenrezo.android.common.bus.EventBusUtils;
import net.fenrezo.android.common.tools.DateUtil;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.widget.LoadingIndicatorView;
import net.fenrezo.android.common.widget.XLActionbarLayout;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.ui.widget.custom.VerticalTitleTextView;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.question.activity.GoldRewardActivity;
import net.fenrezo.xuelec2.words.adapter.QuestionNumberAdapter;
import net.fenrezo.xuelec2.words.helper.WordHelper;
import net.fenrezo.xuelec2.words.holder.CountHolder;
import net.fenrezo.xuelec2.words.model.RE_SmartTestResult;
import net.fenrezo.xuelec2.words.model.TestQuesDTO;

public class SubmitResultActivity extends XLBaseSwipeBackActivity {

    /**
     * Pass threshold in percent, compared with correctRate using >=, so a rate of exactly 80
     * passes and 79 fails.
     */
    private static final int PASS_RATE = 80;
    private static final String EXTRA_DATA = "PARAM_DATA";
    private static final String EXTRA_TEST_TYPE = "PARAM_TEST_TYPE";

    public WordHelper.SmartWordArgs testType;

    private RE_SmartTestResult.WrapperDTO result;
    private LinearLayout resultLayout;
    private TextView correctRateView;
    private VerticalTitleTextView summaryView;
    private TextView continueButton;
    private VerticalTitleTextView durationView;
    private VerticalTitleTextView rightCountView;
    private VerticalTitleTextView wrongCountView;
    private XLRecyclerView recyclerView;
    private QuestionNumberAdapter resultAdapter;
    private XLActionbarLayout actionBarLayout;
    private LoadingIndicatorView loadingView;

    /**
     * The extras are read back with getSerializableExtra under these same keys in initView, so the
     * keys and types must match on both sides.
     */
    public static void start(Context context, WordHelper.SmartWordArgs testType, RE_SmartTestResult.WrapperDTO result) {
        Intent intent = new Intent(context, SubmitResultActivity.class);
        intent.putExtra(EXTRA_DATA, result);
        intent.putExtra(EXTRA_TEST_TYPE, testType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.az);
        StatusBarUtil.setTranslucentDefault(this);
    }

    @Override
    protected void initView() {
        super.initView();
        // showResult and onClick dereference testType and result, so the activity must be launched
        // through start with both extras set.
        testType = (WordHelper.SmartWordArgs) getIntent().getSerializableExtra(EXTRA_TEST_TYPE);
        result = (RE_SmartTestResult.WrapperDTO) this.getIntent().getSerializableExtra(EXTRA_DATA);
    }

    @Override
    protected void initData() {
        super.initData();
        actionBarLayout = findView(R.id.av);
        resultLayout = findView(R.id.qs);
        correctRateView = findView(R.id.a5i);
        continueButton = findClickableView(R.id.a5j);
        summaryView = findView(R.id.a8i);
        durationView = findView(R.id.a8l);
        rightCountView = findView(R.id.a8k);
        wrongCountView = findView(R.id.a8j);
        recyclerView = findView(R.id.v4);
        loadingView = findView(R.id.k_);
        loadingView.setup(null, resultLayout);
        // The adapter must exist before bindData, because showResult fills it with replaceItems.
        initResultList();
    }

    private void initResultList() {
        resultAdapter = new QuestionNumberAdapter();
        recyclerView.setAdapter(resultAdapter);
        // position indexes allQueList, because showResult copies that list in order;
        // SmartTestActivity gets it together with the whole result so it can open on that
        // question.
        resultAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SmartTestActivity.startWithResult(SubmitResultActivity.this, testType, result, position);
            }
        });
    }

    @Override
    public void bindData() {
        super.bindData();
        showResult(result);
    }

    //加载测试结果
    private void showResult(RE_SmartTestResult.WrapperDTO result) {
        correctRateView.setText(String.valueOf(result.correctRate));
        durationView.setTitleText(DateUtil.formatDuration(result.duration));
        rightCountView.setTitleText(String.valueOf(result.rightQuenum));
        wrongCountView.setTitleText(String.valueOf(result.wrongQuenum));
        if (testType.getType() == 2) {
            continueButton.setText("");
        } else {
            continueButton.setText("");
        }
        // Example: a correctRate of 85 or 80 takes the pass branch and 79 takes the fail branch;
        // type 1 then gets the course-level advice texts, and any other type gets the level texts.
        if (result.correctRate >= PASS_RATE) {
            if (testType.getType() == 1) {
                summaryView.setTitleText("本课程对你来说太容易了");
                summaryView.setBottomText("试着练习更高级别的课程吧");
            } else {
                summaryView.setTitleText("");
                summaryView.setBottomText("恭喜你，闯关成功，可以学习新课程了");
            }
            actionBarLayout.setBackgroundColor(Color.parseColor(""));
            resultLayout.setBackgroundColor(Color.parseColor(""));
        } else {
            // 不通过
            if (testType.getType() == 1) {
                summaryView.setTitleText("本课程对你来说有点难");
                summaryView.setBottomText("建议换上学期的课程进行练习");
            } else {
                summaryView.setTitleText("");
                summaryView.setBottomText("");
            }
            actionBarLayout.setBackgroundColor(Color.parseColor(""));
            resultLayout.setBackgroundColor(Color.parseColor(""));
        }

        // Copies allQueList element by element into a new ArrayList, keeping the order that the
        // click listener's positions depend on.
        List<TestQuesDTO> data = new ArrayList<>();
        for (int i = 0; i < result.allQueList.size(); i++) {
            data.add(result.allQueList.get(i));
        }
        resultAdapter.replaceItems(data);

        // The reward screen opens only when coins were earned, and only a correctRate of exactly
        // 100 switches to the full-marks title. For example, 100 with 5 coins gives the full-marks
        // title, 90 with 5 coins gives the plain pass title, and 0 coins opens nothing.
        if (result.goldenCoinNum > 0) {
            String title = "恭喜你通过测试";
            if (result.correctRate == 100) {
                title = "恭喜你测试获得满分";
            }
            GoldRewardActivity.start(SubmitResultActivity.this,
                    String.format("", result.goldenCoinNum),
                    title);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.z8:
                finish();
                break;
            case R.id.a5j:
                // For every type except 2, a CountHolder carrying the test mode is posted on the
                // event bus before the activity closes, so subscribers can react; type 2 only
                // closes.
                if (testType.getType() != 2) {
                    EventBusUtils.post(new CountHolder(testType.getMode()));
                    finish();
                } else {
                    finish();
                }
                break;
        }
    }
}
