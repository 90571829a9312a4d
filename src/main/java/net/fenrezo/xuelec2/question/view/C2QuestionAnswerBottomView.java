/*
 * Shows a question's answer text in a vertical panel and substitutes a fixed placeholder when no
 * answer is given. Each constructor calls initView, which inflates the layout into this view and
 * caches the text view, so setAnswer can be called as soon as construction finishes.
 */
package net.fenrezo.xuelec2.question.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import net.fenrezo.android.ui.magictext.MagicImageTextView;
import net.fenrezo.xuelec2.R;

public class C2QuestionAnswerBottomView extends LinearLayout {
    private MagicImageTextView answerText;

    public C2QuestionAnswerBottomView(Context context) {
        super(context);
        initView();
    }

    public C2QuestionAnswerBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public C2QuestionAnswerBottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        View root = LayoutInflater.from(getContext()).inflate(
                R.layout.cv, this, true);
        answerText = (MagicImageTextView) root.findViewById(R.id.a0r);
    }

    public void setAnswer(String content) {
        // Null and empty content both fall back to the placeholder, so the text view is never left
        // blank.
        String answerStr = TextUtils.isEmpty(content) ? "暂无答案" : content;
        answerText.setMagicTextAndAlign(answerStr);
    }

}
