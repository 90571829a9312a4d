/*
 * Shows the result of a wrong-question coaching session: HTML texts above and below, right and
 * wrong counts, time used, and a grid of the session's questions loaded by the challenge id. The
 * parameters passed to start are read back in initView, and the session id taken from them drives
 * the request in onViewsReady, which onRetry repeats. The loaded questions list is shared by the
 * grid adapter and openQuestion, which opens the question pager with the session parameters copied
 * in. The buttons close the page, restart the coaching with the same parameters, or close with
 * RESULT_OK.
 */
package net.fenrezo.xuelec2.wrongcoach;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.DateUtil;
import net.fenrezo.android.common.tools.HtmlTextUtils;
import net.fenrezo.android.common.widget.LoadingIndicatorView;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.question.model.Re_C2Question;
import net.fenrezo.xuelec2.wrongcoach.adapter.LearnQuestionConverter;
import net.fenrezo.xuelec2.wrongcoach.adapter.OptionGridAdapter;
import net.fenrezo.xuelec2.wrongcoach.model.M_LearnQuestion;

public class WrongCoachResultActivity extends XLBaseActivity implements LoadingIndicatorView.RetryListener {

    /**
     * Extra key shared by start and initView.
     */
    private static final String KEY_PARAM_BEAN = "PARAM_PARAM_BEAN";

    private TextView aboveView;
    private TextView belowView;

    private TextView rightNumView;
    private TextView wrongNumView;
    private TextView useTimeView;
    private GridView gridView;
    private LoadingIndicatorView loadingView;
    private TextView analysisView;

    /**
     * Challenge id taken from the parameters; it stays null when the extra is missing, and the
     * request is then sent with that null.
     */
    private String sessionId;
    private WrongQuestionActivity.Params paramBean;

    private ArrayList<M_LearnQuestion> questions;

    /**
     * Created on the first grid tap from paramBean and reused for later taps.
     */
    private WrongQuestionActivity.Builder launcher;


    public static void start(Context context, WrongQuestionActivity.Params param) {
        Intent intent = new Intent(context, WrongCoachResultActivity.class);
        intent.putExtra(KEY_PARAM_BEAN, param);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bj);
        setStatusBarColor(ContextCompat.getColor(this, R.color.dz));
    }

    @Override
    protected void initView() {
        paramBean = (WrongQuestionActivity.Params) getIntent().getSerializableExtra(KEY_PARAM_BEAN);

        if (paramBean != null) {
            sessionId = paramBean.challengeId;
        }
    }

    @Override
    protected void initData() {
        aboveView = (TextView) findView(R.id.a4_);
        belowView = (TextView) findView(R.id.a17);
        rightNumView = (TextView) findView(R.id.a02);
        wrongNumView = (TextView) findView(R.id.a04);
        useTimeView = (TextView) findView(R.id.a06);
        gridView = (GridView) findView(R.id.j1);
        loadingView = (LoadingIndicatorView) findView(R.id.rj);
        // Registers this activity for retries, so onRetry calls onViewsReady to resend the
        // request.
        loadingView.setRetryListener(this, findView(R.id.p4), findView(R.id.ye));
        analysisView = (TextView) findView(R.id.a0c);

        findClickableView(R.id.z8);
        findClickableView(R.id.a0c);
        findClickableView(R.id.a0d);
    }

    @Override
    public void onViewsReady() {
        loadingView.showLoading();

        // Each call sends a new request; nothing here tracks one that is still running.
        ApiService.api.getCorrectDetailAnswers(sessionId)
                .execute(this, new HttpCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        handleQuestions((Re_C2Question) result);
                    }

                    public void handleQuestions(Re_C2Question result) {

                        // A missing wrapper or an empty question list is handled as a failed
                        // request, which shows the error view with retry.
                        if (result.wrapper == null || CollectionUtils2.isEmpty(result.wrapper.questionList)) {
                            onReqFailed(null, null);
                            return;
                        }

                        questions = LearnQuestionConverter.toLearnQuestions(result.wrapper.questionList);

                        // The success state is shown first, then the summary and the grid are
                        // filled from the same wrapper.
                        loadingView.showSuccess();
                        showSummary(result.wrapper.above,
                                result.wrapper.below,
                                result.wrapper.rightNum,
                                result.wrapper.wrongNum,
                                result.wrapper.useTime,
                                result.wrapper.totalLeftNum);

                        WrongCoachQuestionAdapter adapter = new WrongCoachQuestionAdapter();
                        gridView.setAdapter(adapter);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                openQuestion(position);
                            }
                        });

                    }

                    @Override
                    public void onReqFailed(String errorCode, String errorMessage) {
                        // Only the error code is shown; with a null or empty code, as on the
                        // empty-result path, the fixed text appears.
                        loadingView.showErrorMessage(TextUtils.isEmpty(errorCode) ? "请求失败" : errorCode);
                    }
                });
    }

    private void openQuestion(int index) {
        if (!CollectionUtils2.isEmpty(questions)) {

            // Out-of-range positions open the first question instead.
            if (index < 0 || index >= questions.size()) {
                index = 0;
            }

            if (launcher == null) {
                // copyFrom carries the session parameters into the pager, then pre-test mode is
                // set on top of them.
                launcher = WrongQuestionActivity.builderFrom(this)
                        .copyFrom(paramBean)
                        .setPreTest(true);
            }

            launcher
                    .setQuestions(questions)
                    .setCurrentIndex(index)
                    .start();
        }
    }

    /**
     * Fills the summary: above and below are parsed as HTML, and the millisecond time is truncated
     * to whole seconds, so 95500 becomes 95.
     */
    private void showSummary(String above, String below, int rightNum, int wrongNum, long useTime, int totalLeftNum) {
        aboveView.setText(HtmlTextUtils.fromHtml(above));
        belowView.setText(HtmlTextUtils.fromHtml(below));

        rightNumView.setText(String.valueOf(rightNum));
        wrongNumView.setText(String.valueOf(wrongNum));
        // useTime is in milliseconds
        useTimeView.setText(DateUtil.formatSeconds((int) (useTime / 1000)));

        // The analysis button shows only when totalLeftNum is above zero; with 0 left it is
        // removed from the layout.
        analysisView.setVisibility(totalLeftNum > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.z8) {

            finish();

        } else if (v.getId() == R.id.a0c) {

            // Starts the coaching pager again from the same parameters without setting a question
            // list here, then closes this page.
            WrongQuestionActivity.builderFrom(this).copyFrom(paramBean).start();
            finish();
        } else if (v.getId() == R.id.a0d) {

            // Returns RESULT_OK to a caller that started this page for a result, then closes.
            setResult(RESULT_OK);
            finish();

        } else {

            super.onClick(v);

        }
    }

    @Override
    public void onRetry() {
        onViewsReady();
    }


    /**
     * Same grid adapter shape as on the diagnosis page, laid out with 3 columns and spacing 2 as
     * returned by getSpanCount and getSpacing.
     */
    private class WrongCoachQuestionAdapter extends OptionGridAdapter {

        @Override
        public Object getItem(int position) {
            return getQuestion(position);
        }

        @Override
        protected boolean isRework(int position) {
            return getQuestion(position).isRw();
        }

        @Override
        public int getCount() {
            return CollectionUtils2.sizeOf(questions);
        }

        public M_LearnQuestion getQuestion(int position) {
            return questions.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        protected int getSpanCount() {
            return 3;
        }

        @Override
        protected int getSpacing() {
            return 2;
        }
    }
}
