/*
 * Answer detail panel: setData fills the result banner, answer text, solution entry, knowledge
 * points and time spent in one pass, hiding each section whose data is missing. The result and
 * time are boxed types so that null can mean hide. Knowledge points hide on a null or empty list,
 * and the solution entry hides when both URL and text are empty. The solution entry opens a
 * SolutionDialog built on the first tap, and the report button is shown only when a listener is
 * given.
 */
package net.fenrezo.android.ui.question.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.DateUtil;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.magictext.MagicImageTextView;
import net.fenrezo.android.ui.question.M_KnowledgePoint;
import net.fenrezo.android.ui.question.solution.SolutionDialog;

public class QuestionAnswerView extends LinearLayout {

    private View resultContainer;
    private TextView resultText;
    private MagicImageTextView answerText;
    private KnowledgePointLayout knowledgePointLayout;
    private View knowledgePointContainer;
    private TextView timeText;
    private View timeContainer;
    private TextView solutionText;

    private SolutionDialog solutionDialog;
    private View reportButton;

    public QuestionAnswerView(Context context) {
        this(context, null);
    }

    public QuestionAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.global_bg));
        // View.inflate with this as root attaches the layout, so the findViewById calls below on
        // this find its children.
        View.inflate(getContext(), R.layout.view_question_answer, this);

        resultText = (TextView) findViewById(R.id.tv_result_answer_view);
        answerText = (MagicImageTextView) findViewById(R.id.tv_answer_answer_view);
        knowledgePointLayout = (KnowledgePointLayout) findViewById(R.id.kpl_answer_view);
        timeText = (TextView) findViewById(R.id.tv_time_answer_view);
        solutionText = (TextView) findViewById(R.id.tv_solution_answer_view);

        resultContainer = findViewById(R.id.rl_result_answer_view);
        knowledgePointContainer = findViewById(R.id.ll_knowledge_point_answer_view);
        timeContainer = findViewById(R.id.ll_time_answer_view);

        reportButton = findViewById(R.id.tv_reportQuestion);
        ViewUtils.setTransparentGrayBackground(reportButton);
    }

    public void setData(Boolean isRight, String answer, List<M_KnowledgePoint> knowledgePoints, final String videoUrl, final String content, Long consumeTime) {

        setResult(isRight);

        setAnswer(answer);

        bindSolution(videoUrl, content);

        setKnowledgePoints(knowledgePoints);

        setTime(consumeTime);

    }


    private void setAnswer(String answer) {
        answerText.setMagicTextAndAlign(answer);
    }

    private void bindSolution(final String videoUrl, final String content) {
        //　解析
        if (TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(content)) {
            solutionText.setVisibility(GONE);
        } else {
            solutionText.setVisibility(VISIBLE);
            solutionText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is kept in a field, so after a later setData the first dialog,
                    // with its first URL and text, is shown again.
                    if (solutionDialog == null) {
                        // No SolutionResultListener is attached, so its answer buttons only
                        // dismiss it.
                        solutionDialog = new SolutionDialog(videoUrl, content, getContext());
                    }
                    solutionDialog.show();
                }
            });
        }
    }

    private void setKnowledgePoints(List<M_KnowledgePoint> knowledgePoints) {
        // On an empty list only the container's visibility changes; the inner layout keeps
        // whatever tags it had before.
        if (!CollectionUtils2.isEmpty(knowledgePoints)) {
            knowledgePointContainer.setVisibility(VISIBLE);
            knowledgePointLayout.setKnowledgePoints(knowledgePoints);
        } else {
            knowledgePointContainer.setVisibility(GONE);
        }
    }

    private void setResult(Boolean isRight) {
        // null hides the whole result row; true and false pick the text, colour and icon.
        if (isRight == null) {
            resultContainer.setVisibility(GONE);
        } else {
            resultContainer.setVisibility(VISIBLE);
            //回答结果
            resultText.setText(isRight ? "回答正确" : "回答错误");

            //　结果颜色
            resultText.setTextColor(getResources().getColor(isRight ? R.color.green_23c865 : R.color.red_f03c3c));

            //　图标
            resultText.setCompoundDrawablesWithIntrinsicBounds(isRight ? R.mipmap.ic_green_right_lighter : R.mipmap.ic_red_wrong, 0, 0, 0);
        }
    }

    private void setTime(Long consumeTime) {
        if (consumeTime == null) {
            timeContainer.setVisibility(GONE);
        } else {
            timeContainer.setVisibility(VISIBLE);
            // The Long is unboxed and narrowed to int, so values beyond the int range wrap before
            // reaching DateUtil.formatTime.
            timeText.setText(DateUtil.formatTime((int) (long) consumeTime));
        }
    }

    /**
     * 设置报错按钮的监听事件，以及按钮的显示和隐藏
     *
     * @param listener 当值为null时，按钮隐藏；否则按钮显示
     */
    public void setReportQuesClickListener(OnClickListener listener) {
        // A null listener only hides the button; the listener set before stays attached.
        if (listener == null) {
            reportButton.setVisibility(GONE);
        } else {
            reportButton.setVisibility(VISIBLE);
            reportButton.setOnClickListener(listener);
        }
    }
}
