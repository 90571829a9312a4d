/*
 * Text view that draws one question option. Its colors and background come from an
 * AnswerStates.OptionState. applyState stores the state it applies, and QuestionSelectLayout reads
 * it back through getCurrentState to decide whether a tap deselects the option. The default style
 * looks the same as the Empty state.
 */
package net.fenrezo.xuelec2.words.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.question.AnswerStates;
import net.fenrezo.xuelec2.R;

/**
 * 单词系统选择题选项
 */
public class QuestionSelectOptionView extends AppCompatTextView {



    /**
     * Passed to setTextSize(float), which treats the value as scaled pixels (sp).
     */
    private static final int optionTextSize = 15;

    private static final int emptyBackground = R.drawable.cc;
    private static final int selectedBackground = R.drawable.c5;
    private static final int wrongBackground = R.drawable.ca;
    private static final int correctBackground = R.drawable.c3;

    /**
     * Static, so the dp-to-pixel conversion runs once, when the class is first loaded.
     */
    private static final int verticalPadding = ScreenUtils.dpToPx(16.0F);
    private static final int horizontalPadding = ScreenUtils.dpToPx(12.0F);

    private static final int normalTextColor = Color.parseColor("#212121");
    private static final int lightTextColor = Color.parseColor("#ffffff");


    /**
     * Stays null until applyState runs, so getCurrentState returns null for a view that has only
     * its default style.
     */
    private AnswerStates.OptionState currentState;

    public QuestionSelectOptionView(Context context) {
        this(context, null);
    }

    public QuestionSelectOptionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public QuestionSelectOptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyDefaultStyle();
    }

    public void applyDefaultStyle() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        setTextSize(optionTextSize);
        setTextColor(normalTextColor);
        setBackgroundResource(emptyBackground);
    }

    public void setOption(String optionContent, AnswerStates.OptionState optionState) {
        setText(optionContent);
        applyState(optionState);
    }

    public void applyState(AnswerStates.OptionState optionState) {
        currentState = optionState;
        // A null state throws here. Selected_Gray looks the same as Selected, and Disable looks
        // the same as Empty, but each state is still recorded in currentState.
        switch (optionState) {
            case Empty:
                setTextColor(normalTextColor);
                setBackgroundResource(emptyBackground);
                break;
            case Selected:
                setTextColor(lightTextColor);
                setBackgroundResource(selectedBackground);
                break;
            case Selected_Gray:
                setTextColor(lightTextColor);
                setBackgroundResource(selectedBackground);
                break;
            case Correct:
                setTextColor(lightTextColor);
                setBackgroundResource(correctBackground);
                break;
            case Wrong:
                setTextColor(lightTextColor);
                setBackgroundResource(wrongBackground);
                break;
            case Disable:
                setTextColor(normalTextColor);
                setBackgroundResource(emptyBackground);
                break;
        }
    }

    public AnswerStates.OptionState getCurrentState() {
        return currentState;
    }
}
