/*
 * Result banner shown after answering: setResult colours the background, text and icon by
 * correctness and shows a solution entry when a video URL or text exists. Tapping the entry runs a
 * listener set through setOnSolutionClickListener, or else showSolution, which checks VIP status.
 * On onNotVip it opens a SolutionDialog, while onVipStatus opens a purchase intro dialog unless
 * one is already showing. This view is the IntroBuyListener for that dialog, and onConfirm records
 * statistics events.
 */
package net.fenrezo.android.ui.question.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.common.statistics.StatisticsManager;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.vip.VipDialogHelper;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.question.solution.SolutionDialog;

public class QuestionAnswerResultView extends LinearLayout implements VipDialogHelper.IntroBuyListener {
    private TextView resultText;

    private TextView solutionText;

    private SolutionDialog solutionDialog;

    /**
     * Only reaches the dialog if set before showSolutionDialog first creates it.
     */
    private SolutionDialog.SolutionResultListener feedbackListener;

    public QuestionAnswerResultView(Context context) {
        this(context, null);
    }

    public QuestionAnswerResultView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.global_bg));
        View.inflate(getContext(), R.layout.view_question_answer_result, this);

        resultText = (TextView) findViewById(R.id.tv_result_answer_view);
        solutionText = (TextView) findViewById(R.id.tv_solution_answer_view);

        ViewUtils.setTransparentGrayBackground(solutionText);
    }

    public void setResult(boolean isRight, final String videoUrl, final String content) {
        applyResultStyle(isRight);

        bindSolution(videoUrl, content);
    }

    private void applyResultStyle(boolean isRight) {
        //底色
        setBackgroundColor(getResources().getColor(isRight ? R.color.bg_answer_right_green : R.color.bg_answer_wrong_red));

        //回答结果
        resultText.setText(isRight ? "回答正确" : "回答错误");

        //　结果颜色
        resultText.setTextColor(getResources().getColor(isRight ? R.color.green_23c865 : R.color.red_f03c3c));

        //　图标
        resultText.setCompoundDrawablesWithIntrinsicBounds(isRight ? R.mipmap.ic_green_right_transparent : R.mipmap.ic_red_wrong_transparent, 0, 0, 0);

    }

    private void bindSolution(final String videoUrl, final String content) {
        //　解析
        if (TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(content)) {
            solutionText.setVisibility(GONE);
        } else {
            solutionText.setVisibility(VISIBLE);
            // The custom listener is read at bind time, so setOnSolutionClickListener has to be
            // called before setResult to take effect.
            solutionText.setOnClickListener(solutionClickListener != null ? solutionClickListener : new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSolution(videoUrl, content);
                }
            });
        }
    }

    private OnClickListener solutionClickListener;

    public void setOnSolutionClickListener(OnClickListener listener) {
        solutionClickListener = listener;
    }

    private AlertDialog alertDialog;

    public void showSolution(final String videoUrl, final String msg) {
        VipDialogHelper.checkVipStatus(solutionText, new VipDialogHelper.VipStatusCallback() {
            @Override
            public void onNotVip() {
                showSolutionDialog(videoUrl, msg);
            }

            @Override
            public void onVipStatus(int ownVipStatus, int vipType) {
                // Keeps a second purchase dialog from stacking on one that is still showing.
                if (alertDialog != null && alertDialog.isShowing()) {
                    return;
                }
                // The cast requires an Activity context.
                alertDialog = VipDialogHelper.showIntroBuyDialog((Activity) getContext(), ownVipStatus, vipType, QuestionAnswerResultView.this);
            }
        });
    }

    public void showSolutionDialog(String videoUrl, String msg) {
        // Built on the first call only; later calls reuse it with the first URL and text, even if
        // different values are passed.
        if (solutionDialog == null) {
            solutionDialog = new SolutionDialog(videoUrl, msg, getContext());
            solutionDialog.setListener(feedbackListener);
        }
        solutionDialog.show();
    }

    public void setFeedbackListener(SolutionDialog.SolutionResultListener feedbackListener) {
        this.feedbackListener = feedbackListener;
    }

    @Override
    public void onLayoutReady(View maskView) {

    }

    @Override
    public void onConfirm() {
        // Records two statistics events, each with the value 3, when the purchase intro is
        // confirmed.
        StatisticsManager.getInstance().onEvent("3100005", 3);
        StatisticsManager.getInstance().onEvent("3100004", 3);
    }

    /**
     * Passing 0 removes the icon, since setCompoundDrawablesWithIntrinsicBounds treats 0 as no
     * drawable.
     */
    public void setSolutionDrawable(int drawableId) {
        solutionText.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
    }

    public void setSolutionText(String text) {
        solutionText.setText(text);
    }
}
