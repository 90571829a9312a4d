/*
 * Shows whether an answer was right or wrong and, when a solution exists, a button that opens a
 * solution dialog. setData drives the whole view. updateResult recolours the background and the
 * result label from the boolean. The cached dialog is then cleared, and updateAnalysisButton
 * decides the button's visibility and click action from the solution. The dialog field is the
 * state shared between setData and the click listener, and it is created lazily so that each
 * setData starts afresh.
 */
package net.fenrezo.xuelec2.question.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.question.solution.SolutionDialog;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.question.model.QuestionSolutionDTO;

public class C2QuestionAnswerTopView extends LinearLayout {
    private TextView resultText;
    private TextView analysisButton;

    private SolutionDialog solutionDialog;

    public C2QuestionAnswerTopView(Context context) {
        super(context);
        initView();
    }

    public C2QuestionAnswerTopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public C2QuestionAnswerTopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        // This starting background is replaced by updateResult on the first setData call.
        setBackgroundColor(getResources().getColor(R.color.h0));
        inflate(getContext(), R.layout.d3, this);
        resultText = (TextView) findViewById(R.id.a0m);
        analysisButton = (TextView) findViewById(R.id.a0n);
        ViewUtils.setTransparentGrayBackground(new View[]{analysisButton});
    }

    public void setData(boolean result, final QuestionSolutionDTO solution) {
        updateResult(result);
        // Clearing the dialog before the button is rebound makes the next click build a dialog for
        // the new solution instead of reopening the previous one.
        solutionDialog = null;
        updateAnalysisButton(solution);
    }

    private void updateResult(boolean result) {
        setBackgroundColor(getResources().getColor(result ? R.color.am : R.color.an));
        resultText.setText(result ? "回答正确" : "回答错误");
        resultText.setTextColor(
                getResources().getColor(result ? R.color.hc : R.color.jk));
        resultText.setCompoundDrawablesWithIntrinsicBounds(result ? R.mipmap.im : R.mipmap.j1, 0, 0, 0);
    }

    private void updateAnalysisButton(final QuestionSolutionDTO solution) {
        // The button hides when there is no solution or when both the video link and the text are
        // empty. A solution with only one of them still shows the button.
        if (solution == null || (TextUtils.isEmpty(solution.videoUrl) && TextUtils.isEmpty(solution.content))) {
            analysisButton.setVisibility(GONE);
        } else {
            // The leading icon appears only when a video link exists, so a text-only solution gets
            // no icon. Passing null also clears an icon left over from an earlier solution.
            Drawable drawable = TextUtils.isEmpty(solution.videoUrl) ? null : getResources().getDrawable(R.mipmap.g0);
            analysisButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            analysisButton.setVisibility(VISIBLE);
            // The listener is replaced on each setData and captures that call's solution.
            analysisButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSolutionDialog(solution.videoUrl, solution.content);
                }
            });
        }
    }

    /**
     * The dialog is built on the first click with that click's arguments, and the same instance is
     * shown on later clicks until setData is called again.
     */
    private void showSolutionDialog(String videoUrl, String content) {
        if (solutionDialog == null) {
            solutionDialog = new SolutionDialog(videoUrl, content, getContext());
        }
        solutionDialog.show();
    }

}
