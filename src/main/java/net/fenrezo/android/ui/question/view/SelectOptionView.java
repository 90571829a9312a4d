/*
 * Renders one answer option as a horizontal row: a round marker followed by the option text. The
 * marker is either a CircleTextView showing a short label (text mode) or a
 * CircleBackgroundImageView showing a correct or wrong image (icon mode). Each public bind/add
 * method picks a layout and calls setupTextOption or setupIconOption, which inflate it into this
 * view, look up the marker and text view, set the text and then call setState. setState restyles
 * only the marker for an AnswerStates.OptionState. A setup method must run before setState,
 * because the marker fields are only assigned there.
 */
package net.fenrezo.android.ui.question.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.magictext.MagicImageTextView;
import net.fenrezo.android.ui.question.AnswerStates;
import net.fenrezo.android.ui.widget.custom.CircleBackgroundImageView;
import net.fenrezo.android.ui.widget.custom.CircleTextView;

public class SelectOptionView extends LinearLayout {
    private static final int optionWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(70.0F);

    private MagicImageTextView textView;
    private CircleTextView circleView;
    private CircleBackgroundImageView iconView;
    /**
     * Chooses which marker setState restyles; setupTextOption sets it to true and setupIconOption
     * sets it to false.
     */
    private boolean isTextMode;
    /**
     * Used only in icon mode, where it picks the correct or the wrong image in every state.
     */
    private boolean correct;
    private AnswerStates.OptionState state;


    private Bitmap whiteCorrectImage;
    private Bitmap whiteWrongImage;
    private Bitmap blueCorrectImage;
    private Bitmap blueWrongImage;
    private Bitmap grayCorrectImage;
    private Bitmap grayWrongImage;
    private Context context;
    /**
     * These field initializers run right after the super constructor, so getResources() already
     * works here and each color is resolved once per view.
     */
    private final int colorGray = getResources().getColor(R.color.md_gray);
    private final int colorBlue = getResources().getColor(R.color.blue);
    private final int colorGreen = getResources().getColor(R.color.green_23c865);
    private final int colorRed = getResources().getColor(R.color.red_f03c3c);
    private final int colorGrayLight = getResources().getColor(R.color.color_gray_light);

    /**
     * The two shorter constructors delegate here, so every instance lays its children out left to
     * right and centered vertically.
     */
    public SelectOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        this.context = context;
    }

    public SelectOptionView(Context context) {
        this(context, null, 0);
    }

    public SelectOptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The text argument becomes the marker's label and option becomes the body text;
     * option_layout_id must contain the ids looked up below with the matching view types, or the
     * casts throw.
     */
    public void setupTextOption(String text, String option, AnswerStates.OptionState state, @LayoutRes int option_layout_id) {
        isTextMode = true;
        // With attachToRoot true, inflate returns this view itself, so the findViewById calls
        // below search the children of this whole row.
        View root = LayoutInflater.from(context).inflate(option_layout_id, this, true);

        circleView = (CircleTextView) root.findViewById(R.id.item_magicWork_icon_text);
        circleView.setText(text);

        textView = (MagicImageTextView) root.findViewById(R.id.item_magicWork_text);

        bindTextState(option, state);
    }

    /**
     * The correct flag must be stored before bindTextState runs, because setState reads it to
     * choose the image.
     */
    public void setupIconOption(boolean correct, String option, AnswerStates.OptionState state, @LayoutRes int option_layout_id) {
        isTextMode = false;
        this.correct = correct;

        View root = LayoutInflater.from(context).inflate(option_layout_id, this, true);

        iconView = (CircleBackgroundImageView) root.findViewById(R.id.item_magicWork_icon_img);

        textView = (MagicImageTextView) root.findViewById(R.id.item_magicWork_text);

        bindTextState(option, state);
    }

    public void bindOption(String text, String option, AnswerStates.OptionState state) {
        setupTextOption(text, option, state, R.layout.item_magicwork_option_text);
    }

    public void addTextOptionNoMargin(String text, String option, AnswerStates.OptionState state) {
        setupTextOption(text, option, state, R.layout.item_magicwork_option_text_no_margin);
    }

    public void addRoundTextOption(String text, String option, AnswerStates.OptionState state) {
        setupTextOption(text, option, state, R.layout.item_magicwork_option_text_no_margin);

        // This runs after setupTextOption has already applied the state, so only the marker's
        // shape changes here and its colors stay as setState left them.
        circleView.setShapeRoundRect(true);
    }

    public void bindJudgeOption(boolean correct, String option, AnswerStates.OptionState state) {
        setupIconOption(correct, option, state, R.layout.item_magicwork_option_icon);
    }

    public void addIconOptionNoMargin(boolean correct, String option, AnswerStates.OptionState state) {
        setupIconOption(correct, option, state, R.layout.item_magicwork_option_icon_no_margin);
    }


    /**
     * Text is set before the state so that the option text is in place before the marker is
     * styled.
     */
    private void bindTextState(String option, AnswerStates.OptionState state) {
        textView.setMagicTextAndAlign(option);
        setState(state);
    }


    /**
     * Returns the given bitmap when it is non-null; otherwise it decodes the drawable resource,
     * which must be a BitmapDrawable or the cast throws.
     */
    private Bitmap loadBitmap(Bitmap bitmap, int mipmapId) {
        return bitmap == null ? ((BitmapDrawable) getResources().getDrawable(mipmapId)).getBitmap() : bitmap;
    }

    private Bitmap getWhiteCorrectImage() {
        return loadBitmap(whiteCorrectImage, R.mipmap.white_correct);
    }


    private Bitmap getWhiteWrongImage() {
        return loadBitmap(whiteWrongImage, R.mipmap.white_wrong);
    }

    private Bitmap getBlueCorrectImage() {
        return loadBitmap(blueCorrectImage, R.mipmap.blue_correct);
    }


    private Bitmap getBlueWrongImage() {
        return loadBitmap(blueWrongImage, R.mipmap.blue_wrong);
    }


    private Bitmap getGrayCorrectImage() {
        return loadBitmap(grayCorrectImage, R.mipmap.gray_correct);
    }


    private Bitmap getGrayWrongImage() {
        return loadBitmap(grayWrongImage, R.mipmap.gray_wrong);
    }

    public AnswerStates.OptionState getCurrentState() {
        return state;
    }

    /**
     * The state is stored first, so getCurrentState reflects it even though the switch below only
     * touches the marker. A null state makes the switch throw, and a state outside these cases
     * leaves the marker unchanged.
     */
    public void setState(AnswerStates.OptionState s) {
        state = s;
        if (isTextMode) {
            switch (state) {
                case Empty:
                    // Empty is an outline only: a transparent fill with a blue frame, where the
                    // frame color is what shows the state.
                    circleView.setCircleColor(Color.TRANSPARENT);
                    circleView.setHasFrame(true);
                    circleView.setTextColor(colorBlue);
                    circleView.setFrameColor(colorBlue);
                    break;
                case Selected:
                    circleView.setCircleColor(colorBlue);
                    circleView.setHasFrame(false);
                    circleView.setTextColor(Color.WHITE);
                    break;
                case Selected_Gray:
                    circleView.setCircleColor(colorGrayLight);
                    circleView.setHasFrame(false);
                    circleView.setTextColor(Color.WHITE);
                    break;
                case Disable:
                    circleView.setCircleColor(Color.TRANSPARENT);
                    circleView.setHasFrame(true);
                    circleView.setTextColor(colorGray);
                    circleView.setFrameColor(colorGrayLight);
                    break;
                // Correct and Wrong share a single branch. For example, Correct gives a green
                // fill, no frame and white text, while Wrong gives a red fill.
                case Correct:
                case Wrong:
                    circleView.setCircleColor(state == AnswerStates.OptionState.Correct ? colorGreen : colorRed);
                    circleView.setHasFrame(false);
                    circleView.setTextColor(Color.WHITE);
                    break;
            }
        } else {
            switch (state) {
                case Empty:
                    iconView.setCircleColor(Color.TRANSPARENT);
                    iconView.setHasFrame(true);
                    iconView.setFrameColor(colorBlue);
                    // In icon mode the state picks the image color and the correct flag picks its
                    // kind. For example, correct=false in Empty shows the blue wrong image inside
                    // a blue frame.
                    iconView.setImageBitmap(correct ? getBlueCorrectImage() : getBlueWrongImage());
                    break;
                case Selected:
                    iconView.setCircleColor(colorBlue);
                    iconView.setHasFrame(false);
                    iconView.setImageBitmap(correct ? getWhiteCorrectImage() : getWhiteWrongImage());
                    break;
                case Selected_Gray:
                    iconView.setCircleColor(colorGrayLight);
                    iconView.setHasFrame(false);
                    iconView.setImageBitmap(correct ? getWhiteCorrectImage() : getWhiteWrongImage());
                    break;
                case Disable:
                    iconView.setCircleColor(Color.TRANSPARENT);
                    iconView.setHasFrame(true);
                    iconView.setFrameColor(colorGrayLight);
                    iconView.setImageBitmap(correct ? getGrayCorrectImage() : getGrayWrongImage());
                    break;
                // The image stays white whether the option is marked Correct or Wrong, and only
                // the fill switches to green or red. For example, correct=true with state Wrong
                // shows the white correct image on red.
                case Correct:
                case Wrong:
                    iconView.setCircleColor(state == AnswerStates.OptionState.Correct ? colorGreen : colorRed);
                    iconView.setHasFrame(false);
                    iconView.setImageBitmap(correct ? getWhiteCorrectImage() : getWhiteWrongImage());
                    break;
            }
        }
    }

}
