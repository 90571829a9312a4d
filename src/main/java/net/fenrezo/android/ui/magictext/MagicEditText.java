/*
 * Single-line answer field that keeps the full entered text in realText while showing a shortened
 * form when it is not focused. A text watcher copies every edit into realText, except while
 * showingCut is set during the programmatic display of the cut form. Focus changes switch between
 * the full text and the first maxLength characters plus "...". applyViewState maps answer states
 * to focusability, enabled state, background and text color. setTextWithState and setAnswerText
 * combine setting the text with choosing a state.
 */
package net.fenrezo.android.ui.magictext;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.question.AnswerStates;
import net.fenrezo.android.ui.widget.custom.NoEmojiEditText;

public class MagicEditText extends NoEmojiEditText {

    public static final int MIN_TEXT_LENGTH = 2;
    public final int blueColor = getResources().getColor(R.color.blue);
    private final String ellipsis = "...";
    private final int greenColor = getResources().getColor(R.color.green_23c865);
    private final int redColor = getResources().getColor(R.color.red_f03c3c);
    private final int greyColor = getResources().getColor(R.color.Grey_700);
    /**
     * The default is 7; setTextLength never lets it drop below MIN_TEXT_LENGTH.
     */
    private int maxLength = 7;
    private String realText;
    private boolean truncated = false;//是否截取过
    private boolean showingCut = false;

    public MagicEditText(Context context) {
        super(context);
        setupTextWatcher();
    }

    public MagicEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTextWatcher();
    }

    public MagicEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTextWatcher();
    }

    void setupTextWatcher() {


        setTextSize(15);

        //居中
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        //只允许单行
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);

        ViewUtils.setBackgroundCompat(this, R.drawable.round_square_black_1);

        int height = getResources().getDimensionPixelSize(R.dimen.magic_normal_line_height);
        setHeight(height);
        setPadding(0, 0, 0, 0);
        setBackgroundResource(R.drawable.selector_bottom_line_magicwork);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The shortened display form is set with showingCut on and is not copied
                // into realText, so cutting the display does not lose the full text.
                if (!showingCut) {
                    realText = s.toString();
                    // With maxLength 7, "abcdefghij" (length 10) sets truncated to true, while
                    // "abc" sets it to false.
                    truncated = !TextUtils.isEmpty(realText) && realText.length() > maxLength;
                }
            }
        });

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (truncated) {
                        // Gaining focus restores the full text so that the user edits all of it.
                        // showingCut is false here, so the watcher copies the same text back into
                        // realText.
                        setText(realText);
                        try {
                            // Puts the cursor at the end of the restored text.
                            setSelection(realText.length());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A focused field is always styled as HasText, even when it is empty.
                    applyViewState(AnswerStates.ContentState.HasText);
                } else {
                    if (TextUtils.isEmpty(realText)) {
                        applyViewState(AnswerStates.ContentState.NoText);
                    } else {
                        if (truncated) {
                            showingCut = true;
                            // With maxLength 7, "abcdefghij" is shown as "abcdefg...". The flag
                            // keeps the watcher from overwriting realText with this shortened
                            // form.
                            setText(realText.substring(0, maxLength) + ellipsis);
                            showingCut = false;
                        }
                        applyViewState(AnswerStates.ContentState.HasText);
                    }
                }
            }
        });
    }

    public String getRealText() {
        return realText;
    }

    protected void setRealText(String realText) {
        this.realText = realText;
        // Uses the same truncation rule as the watcher. A null or empty text is never truncated.
        truncated = !TextUtils.isEmpty(this.realText) && this.realText.length() > maxLength;
        if (truncated) {
            // The text set here is the shortened form, so the watcher leaves realText as it was just
            // assigned.
            showingCut = true;
            setText(this.realText.substring(0, maxLength) + ellipsis);
            showingCut = false;
        } else {
            setText(this.realText);
        }
    }

    public void setTextLength(int maxLength) {
        // For example, setTextLength(1) stores 2. Text that is already shown is not re-cut until
        // it is set or focused again.
        this.maxLength = Math.max(maxLength, MIN_TEXT_LENGTH);
    }

    public void setTextLength(int maxLength, int defLength) {
        // A non-positive maxLength falls back to defLength + 2; for example, (0, 5) gives 7.
        if (maxLength > 0) {
            setTextLength(maxLength);
        } else {
            setTextLength(defLength + MIN_TEXT_LENGTH);
        }
    }

    public void setTextWithState(String text, AnswerStates.OptionState optionState) {
        setTextWithViewState(text, toViewState(optionState));
    }

    public void setAnswerText(String text, AnswerStates.OptionState state) {
        // Selected and Empty keep the field editable, and every other state shows the text in the
        // disabled grey ShowAnswer style. The state is applied before the text, and setRealText
        // leaves the state unchanged.
        if (state == AnswerStates.OptionState.Selected || state == AnswerStates.OptionState.Empty) {
            applyViewState(AnswerStates.ContentState.HasText);
        } else {
            applyViewState(AnswerStates.ContentState.ShowAnswer);
        }
        setRealText(text);
    }

    public AnswerStates.ContentState toViewState(AnswerStates.OptionState optionState) {
        AnswerStates.ContentState state;
        // Wrong, Disable and any unlisted value all map to Wrong. A null optionState makes the
        // enum switch throw a NullPointerException.
        switch (optionState) {
            case Empty:
                state = AnswerStates.ContentState.NoText;
                break;
            case Selected:
                state = AnswerStates.ContentState.HasText;
                break;
            case Correct:
                state = AnswerStates.ContentState.Correct;
                break;
            case Wrong:
            case Disable:
                state = AnswerStates.ContentState.Wrong;
                break;
            default:
                state = AnswerStates.ContentState.Wrong;
        }
        return state;
    }

    public void setTextWithViewState(String text, AnswerStates.ContentState state) {
        setRealText(text);
        applyViewState(state);
    }

    public void applyViewState(AnswerStates.ContentState state) {
        switch (state) {
            // NoText leaves the text color unchanged, so the previous color stays.
            case NoText:
                setFocusable(true);
                setEnabled(true);
                setBackgroundResource(R.drawable.selector_bottom_line_magicwork);
                break;

            case HasText:
                setFocusable(true);
                setEnabled(true);
                setBackgroundResource(R.drawable.selector_bottom_line_magicwork);
                setTextColor(blueColor);
                break;
            // Correct, Wrong and ShowAnswer all lock the field and use the plain black bottom
            // line; they differ only in text color.
            case Correct:
                setFocusable(false);
                setEnabled(false);
                setBackgroundResource(R.drawable.bottom_line_black);
                setTextColor(greenColor);
                break;

            case Wrong:
                setFocusable(false);
                setEnabled(false);
                setBackgroundResource(R.drawable.bottom_line_black);
                setTextColor(redColor);
                break;

            case ShowAnswer:
                setFocusable(false);
                setEnabled(false);
                setBackgroundResource(R.drawable.bottom_line_black);
                setTextColor(greyColor);
                break;

            default:
                break;
        }
    }
}
