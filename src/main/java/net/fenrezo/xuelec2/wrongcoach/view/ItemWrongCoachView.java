/*
 * Row view for one subject in the wrong-question list. bindSubject shows the subject name and its
 * count of questions to correct. The correct button is shown only when that count is positive, and
 * it opens WrongQuestionActivity for that subject.
 */
package net.fenrezo.xuelec2.wrongcoach.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.common.tools.HtmlTextUtils;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.wrongcoach.WrongQuestionActivity;
import net.fenrezo.xuelec2.wrongcoach.model.RE_CorrectSubject;

public class ItemWrongCoachView extends LinearLayout implements View.OnClickListener {
    private TextView subjectNameView;
    private TextView wrongCountView;
    private Button correctButton;

    private RE_CorrectSubject.WrapperDTO subject;

    public ItemWrongCoachView(Context context) {
        this(context, null);
    }

    public ItemWrongCoachView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.cp, this);
        setOrientation(LinearLayout.HORIZONTAL);

        // Padding is converted from dp so the spacing stays the same on any screen density: 18 dp
        // left and right, 15 dp top and bottom.
        int horizonPadding = ScreenUtils.dpToPx(18);
        int verticalPadding = ScreenUtils.dpToPx(15);
        setPadding(horizonPadding, verticalPadding, horizonPadding, verticalPadding);
        setGravity(Gravity.CENTER_VERTICAL);

        subjectNameView = (TextView) findViewById(R.id.a16);
        wrongCountView = (TextView) findViewById(R.id.a15);
        correctButton = (Button) findViewById(R.id.lg);
        correctButton.setOnClickListener(this);
    }

    public void bindSubject(@NonNull RE_CorrectSubject.WrapperDTO subject) {
        this.subject = subject;
        subjectNameView.setText(subject.subjectName);
        // Only a positive count gets the colored number and the button. Zero or a negative value
        // falls to the else branch, which shows a fixed 0 and hides the button. For example,
        // wrongTimes 3 shows the digit 3 in #ffcd20.
        if (subject.wrongTimes > 0) {
            wrongCountView.setText(HtmlTextUtils.fromHtml("待订正错题："
                    + HtmlTextUtils.wrapWithColor(String.valueOf(subject.wrongTimes), "#ffcd20")));
            correctButton.setVisibility(View.VISIBLE);
        } else {
            wrongCountView.setText("待订正错题：0");
            correctButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The subject check ignores taps that come before the first bind. The activity opens in
        // review mode, not as a pre-test, for the bound subject id, with request code 3330.
        if (v == correctButton && subject != null) {
            WrongQuestionActivity.builderFrom(ViewUtils.getViewContext(this))
                    .setReviewMode(true)
                    .setPreTest(false)
                    .setSourceId(subject.subjectId)
                    .setRequestCode(3330)
                    .start();
        }
    }
}
