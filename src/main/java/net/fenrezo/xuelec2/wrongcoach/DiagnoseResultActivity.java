/*
 * Shows the result of a diagnosis test: time used, right and wrong counts, a score text, and a
 * grid of the test's questions fetched by the diagnosis id. The caller passes the check detail and
 * the wrong-question parameters as serializable extras through start, and initView reads them back
 * before initData uses them. loadQuestions fills the shared questions list, which both the grid
 * adapter and openQuestion read; the loading view's retry callback runs loadQuestions again.
 * Tapping a grid cell opens the question pager at that index, and the bottom button leads on to
 * either the answer page or the practice lesson.
 */
package net.fenrezo.xuelec2.wrongcoach;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.DateUtil;
import net.fenrezo.android.common.tools.HtmlTextUtils;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.widget.LoadingIndicatorView;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.ui.widget.custom.ScrollViewGridView;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.question.activity.C2QuestionAnswerActivity;
import net.fenrezo.xuelec2.question.model.Re_SubmitAnswer;
import net.fenrezo.xuelec2.sys.PracticeLessonActivity;
import net.fenrezo.xuelec2.wrongcoach.adapter.LearnQuestionConverter;
import net.fenrezo.xuelec2.wrongcoach.adapter.OptionGridAdapter;
import net.fenrezo.xuelec2.wrongcoach.model.M_LearnQuestion;
import net.fenrezo.xuelec2.wrongcoach.model.RE_CoachQuestion;

public class DiagnoseResultActivity extends XLBaseActivity implements LoadingIndicatorView.RetryListener {

    /**
     * Extra keys shared by start and initView; both sides must use the same constants or the
     * extras read back as null.
     */
    private static final String KEY_SUBMIT_ANSWER = "PARAM_SUBMIT_ANSWER";
    private static final String KEY_QUES_BEAN = "PARAM_QUES_BEAN";


    private LoadingIndicatorView loadingView;

    private TextView useTimeView;
    private TextView rightNumView;
    private TextView wrongNumView;
    private TextView scoreView;

    private ScrollViewGridView gridView;

    /**
     * Server check result for the test; bindSummary and loadQuestions dereference it without a
     * null check, so they run only after initData's guard.
     */
    private Re_SubmitAnswer.C2ServerCheckDetailDTO checkDetail;

    /**
     * Holds the pending request while it runs and is reset to null on both success and failure, so
     * a later retry can send a new one.
     */
    private XLCall requestCall;

    private ArrayList<M_LearnQuestion> questions;

    /**
     * Built lazily on the first grid tap and reused for later taps.
     */
    private WrongQuestionActivity.Builder launcher;
    private WrongQuestionActivity.Params questionParam;

    public static void start(Context context, Re_SubmitAnswer.C2ServerCheckDetailDTO data, WrongQuestionActivity.Params questionParam) {
        Intent intent = new Intent(context, DiagnoseResultActivity.class);
        intent.putExtra(KEY_SUBMIT_ANSWER, data);
        intent.putExtra(KEY_QUES_BEAN, questionParam);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bb);
        setStatusBarColor(getResources().getColor(R.color.e7));
    }

    @Override
    protected void initView() {
        checkDetail = (Re_SubmitAnswer.C2ServerCheckDetailDTO) getIntent().getSerializableExtra(KEY_SUBMIT_ANSWER);
        questionParam = (WrongQuestionActivity.Params) getIntent().getSerializableExtra(KEY_QUES_BEAN);

        // Either extra missing makes the page unusable, so it shows a snackbar and closes;
        // initData checks checkDetail again before touching any view.
        if (checkDetail == null || questionParam == null) {
            ToastUtils.createSnackbar("测试结果数据无效");
            finish();
        }
    }

    @Override
    protected void initData() {
        // Views are looked up and the request sent only when the check detail arrived; with a null
        // detail none of the view fields below are set.
        if (checkDetail != null) {
            loadingView = (LoadingIndicatorView) findView(R.id.rj);
            useTimeView = (TextView) findView(R.id.a06);
            rightNumView = (TextView) findView(R.id.a1f);
            wrongNumView = (TextView) findView(R.id.a20);
            scoreView = (TextView) findView(R.id.a0j);

            findClickableView(R.id.a0k);

            gridView = (ScrollViewGridView) findView(R.id.yi);

            // Registers this activity as the retry target, so onRetry reloads the questions.
            loadingView.setRetryListener(this, findView(R.id.vj), findView(R.id.y8));

            loadQuestions();
            bindSummary();
        }
    }

    private void bindSummary() {
        useTimeView.setText(DateUtil.formatUseTime(checkDetail.useTime));

        // Each count is turned into a string, such as rightNum 7 becoming "7", and rendered with
        // the suffix "题" as a span in the given color at 20sp.
        rightNumView.setText(HtmlTextUtils.buildSuffixSpan("题", checkDetail.rightNum + "", getResources().getColor(R.color.mm), ScreenUtils.spToPx(20.0F)));
        wrongNumView.setText(HtmlTextUtils.buildSuffixSpan("题", checkDetail.wrongNum + "", getResources().getColor(R.color.mm), ScreenUtils.spToPx(20.0F)));

        // A null or empty score text shows as an empty string.
        scoreView.setText(TextUtils.isEmpty(checkDetail.scoreContext) ? "" : (checkDetail.scoreContext));
    }

    /**
     * Opens the question pager on the tapped question, passing the whole loaded list so the pager
     * can move between questions.
     */
    private void openQuestion(int position) {
        if (CollectionUtils2.isEmpty(questions)) {
            return;
        }

        // An out-of-range index falls back to the first question, so with 5 questions a position
        // of 5 or -1 opens index 0.
        if (position < 0 || position >= questions.size()) {
            position = 0;
        }

        // The builder is created once with pre-test on and review mode off; only the list and
        // index change per tap.
        if (launcher == null) {
            launcher = WrongQuestionActivity.builderFrom(this)
                    .setPreTest(true)
                    .setReviewMode(false);
        }

        launcher.setQuestions(questions)
                .setCurrentIndex(position)
                .start();
    }

    private void loadQuestions() {
        loadingView.showLoading();

        // a request already in flight is not started again
        if (requestCall == null) {
            requestCall = ApiService.api.getDiacrisisDetailAnswers(checkDetail.diacrisisId)
                    .execute(this, new HttpCallBack() {
                        @Override
                        public void onReqSuccess(Object result) {
                            showQuestions((RE_CoachQuestion) result);
                        }

                        public void showQuestions(RE_CoachQuestion result) {

                            // Converts the server wrapper into the question models that the grid
                            // and the pager use.
                            ArrayList<M_LearnQuestion> list = LearnQuestionConverter.toChallengeLearnQuestions(result.wrapper);

                            // An empty conversion is handled like a failed request, so the error
                            // view with retry appears instead of an empty grid, and requestCall is
                            // cleared there.
                            if (CollectionUtils2.isEmpty(list)) {
                                onReqFailed(null, null);
                                return;
                            }

                            // questions must be set before the adapter is attached, because the
                            // adapter reads this field for its count and items.
                            questions = list;
                            requestCall = null;
                            loadingView.showSuccess();
                            DiagnoseQuestionAdapter adapter = new DiagnoseQuestionAdapter();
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
                            requestCall = null;
                            // The error code, not the message, is shown; when it is null or empty,
                            // as on the empty-list path, the fixed retry prompt is shown instead.
                            loadingView.showErrorMessage(TextUtils.isEmpty(errorCode) ? "请求失败，请重试" : errorCode);
                        }
                    });
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.z8) {

            // Returns RESULT_OK to a caller that started this page for a result, then closes.
            setResult(RESULT_OK);
            finish();

        } else if (v.getId() == R.id.a0k) {

            // showResult picks the next page: the answer page for the source type, otherwise the
            // practice lesson for the task and group.
            if (questionParam.showResult) {
                C2QuestionAnswerActivity.start(this, questionParam.sourceType, null);
            } else {
                PracticeLessonActivity.start(this, questionParam.taskId, questionParam.groupId, questionParam.extraTitle);
            }

            finish();
            exitWithAnimation();

        } else {
            super.onClick(v);
        }

    }

    @Override
    public void onRetry() {
        loadQuestions();
    }

    /**
     * Grid adapter over the activity's questions list; each cell's rework state comes from the
     * question's isRw flag.
     */
    private class DiagnoseQuestionAdapter extends OptionGridAdapter {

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
            // The count follows the size of the loaded list, giving one cell per question.
            return CollectionUtils2.sizeOf(questions);
        }

        public M_LearnQuestion getQuestion(int position) {
            return questions.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
