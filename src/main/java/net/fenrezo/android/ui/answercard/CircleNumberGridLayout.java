/*
 * Lays out a list of answer items as a grid of CircleTextView children placed by absolute x/y
 * offsets inside a FrameLayout, colouring each child by its option state. The width to fill comes
 * either straight from the caller (setItemsWithWidth, which lays out at once) or from the view's
 * own width after its first global layout (setItemsWithColumns, which defers layoutItems until
 * then). The column count, cell size and row height feed both layoutItems, which places the
 * children, and onMeasure, which computes the wrap-content height from the same row count and row
 * pitch. Text size, style, maximum text length, round-rect shape and the click listener are read
 * only inside layoutItems, so they must be set before the items are supplied.
 */
package net.fenrezo.android.ui.answercard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.List;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.StringUtils;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.question.AnswerStates;
import net.fenrezo.android.ui.widget.custom.CircleTextView;

public class CircleNumberGridLayout extends FrameLayout {

    private OnCircleClickListener onCircleClickListener;

    private List<M_CircleNumberGrid> gridItems;
    private boolean optionRoundRect;

    /**
     * Colours are resolved once at construction and used only by applyItemStyle.
     */
    private final int grayColor = getResources().getColor(R.color.md_gray);
    private final int blueColor = getResources().getColor(R.color.blue);
    private final int greenColor = getResources().getColor(R.color.green_23c865);
    private final int redColor = getResources().getColor(R.color.red_f03c3c);
    private final int lightGrayColor = getResources().getColor(R.color.color_gray_light);
    private final int verticalMargin = getResources().getDimensionPixelSize(R.dimen.circle_grid_vertical_margin);
    /**
     * Height of each row: circleSize for circles, or two character widths in round-rect mode; kept
     * in step by updateGridHeight.
     */
    private int gridHeight;
    private int columnCount = 4;
    /**
     * Stays 0 until an items setter supplies a width; onMeasure skips its own height calculation
     * while it is not positive.
     */
    private int availableWidth = 0;
    private int circleSize = getResources().getDimensionPixelSize(R.dimen.circle_grid_size);
    private int textSize = 15;
    private boolean textBold = false;
    private int maxTextCount = 4;
    /**
     * Measured once in the constructor at the default 15sp, so a later setTextSize does not change
     * cell sizes derived from it.
     */
    private int charWidth;

    private FrameLayout.LayoutParams layoutParams;

    private Context context;

    public CircleNumberGridLayout(Context context) {
        this(context, null, 0);
    }

    public CircleNumberGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleNumberGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // One LayoutParams instance is shared by every child; layoutItems overwrites its width and
        // height before adding views, so all cells are the same size.
        layoutParams = new FrameLayout.LayoutParams(0, 0);
        Paint paint = new Paint();
        paint.setTextSize(ScreenUtils.spToPx(textSize));
        // Width of one sample character, used as the unit for round-rect cell width and row
        // height.
        charWidth = (int) paint.measureText("正");
        updateGridHeight();
    }

    public void setOnCircleClickListener(OnCircleClickListener clickListener) {

        onCircleClickListener = clickListener;
    }

    public void setData(List<M_CircleNumberGrid> gridItems) {
        // Always uses four columns and waits for layout to learn the width.
        setItemsWithColumns(gridItems, 4);
    }

    /**
     * The given width is used as is, without subtracting padding, and layout happens immediately.
     */
    public void setItemsWithWidth(List<M_CircleNumberGrid> gridItems, int width) {
        this.gridItems = gridItems;
        this.availableWidth = width;
        layoutItems();
    }

    public void setItemsWithColumns(List<M_CircleNumberGrid> gridItems, int columns) {
        this.columnCount = columns;
        this.gridItems = gridItems;
        // The listener removes itself on its first call, so the grid is built once the view has a
        // real width rather than on every later layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                layoutItems();
            }
        });
    }

    /**
     * Only stored; takes effect on the next layoutItems.
     */
    void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setMaxTextCount(int maxTextCount) {
        this.maxTextCount = maxTextCount;
    }

    void setTextStyle(boolean isBold) {
        this.textBold = isBold;
    }

    /**
     * Rebuilds every child from gridItems; availableWidth, columnCount and gridItems must already
     * be set, and gridItems must not be null.
     */
    void layoutItems() {
        int size = this.circleSize;
        if (optionRoundRect) {
            // Round-rect cells are as wide as maxTextCount characters plus half a character, e.g.
            // a charWidth of 20 and 4 characters give 90px.
            size = (int) (charWidth * (maxTextCount + 0.5f));
        }
        final int remainWidth = availableWidth - columnCount * size;
        // Leftover width is spread over the gaps between columns: width 400, 4 columns of 70 leave
        // 120, so margin 40 and cells start at x 0, 110, 220, 330, the last ending at 400. A
        // single column gets no margin.
        final int margin = columnCount > 1 ? remainWidth / (columnCount - 1) : 0;
        layoutParams.width = size;
        layoutParams.height = gridHeight;
        // Clearing first makes repeated calls replace the grid instead of appending to it.
        removeAllViews();
        for (int i = 0; i < gridItems.size(); i++) {
            M_CircleNumberGrid item = gridItems.get(i);
            // Items fill rows left to right, e.g. index 5 with 4 columns lands in row 1, column 1.
            int row = i / columnCount;
            int col = i % columnCount;
            CircleTextView circleTextView = new CircleTextView(context);
            circleTextView.setText(StringUtils.truncate(item.getText(), maxTextCount));
            circleTextView.setTextSize(textSize);
            circleTextView.setShapeRoundRect(optionRoundRect);
            if (textBold) {
                circleTextView.getPaint().setFakeBoldText(true);
            }
            // Each child keeps the FrameLayout's default top-left placement and is shifted by
            // translation to its cell.
            circleTextView.setY(row * (verticalMargin + gridHeight));
            circleTextView.setX(col * (margin + size));
            circleTextView.setBackgroundResource(R.drawable.transparent_gray_selector);
            applyItemStyle(circleTextView, item.getOptionStateEnum());
            addView(circleTextView, layoutParams);
            // Click handlers are attached only if a listener was set before this layout; setting
            // one later does not reach existing children.
            if (onCircleClickListener != null) {
                final int position = i;
                circleTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCircleClickListener.onCircleClick(position);
                    }
                });
            }
        }
    }

    public void setOptionRoundRect(boolean optionRoundRect) {
        this.optionRoundRect = optionRoundRect;
        updateGridHeight();
    }

    private void updateGridHeight() {
        // Round-rect rows are two characters tall, e.g. 40px when charWidth is 20.
        gridHeight = optionRoundRect ? charWidth * 2 : circleSize;
    }

    /**
     * Empty and Disable get the same outlined grey look; states not listed keep the view's
     * defaults, and a null state throws from the enum switch.
     */
    public void applyItemStyle(CircleTextView cirlceText, AnswerStates.OptionState state) {
        switch (state) {
            case Empty:
                cirlceText.setCircleColor(Color.TRANSPARENT);
                cirlceText.setHasFrame(true);
                cirlceText.setTextColor(grayColor);
                cirlceText.setFrameColor(lightGrayColor);
                break;
            case Selected:
                cirlceText.setCircleColor(blueColor);
                cirlceText.setHasFrame(false);
                cirlceText.setTextColor(Color.WHITE);
                break;
            case Correct:
            case Wrong:
                boolean isCorrect = state == AnswerStates.OptionState.Correct;
                cirlceText.setCircleColor(isCorrect ? greenColor : redColor);
                cirlceText.setHasFrame(false);
                cirlceText.setTextColor(Color.WHITE);
                break;
            case Disable:
                cirlceText.setCircleColor(Color.TRANSPARENT);
                cirlceText.setHasFrame(true);
                cirlceText.setTextColor(grayColor);
                cirlceText.setFrameColor(lightGrayColor);
                break;
            case HAS_CHECK:
                cirlceText.setHasFrame(false);
                cirlceText.setTextColor(Color.WHITE);
                cirlceText.setCircleColor(Color.parseColor("#7b848f"));
                break;
            case NOT_CHECK:
                cirlceText.setHasFrame(false);
                cirlceText.setTextColor(Color.WHITE);
                cirlceText.setCircleColor(Color.parseColor("#cbcbcb"));
                break;
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Falls back to the parent's measurement until a width is known or when the height is
        // fixed exactly; a positive availableWidth implies gridItems has been assigned, since both
        // setters set the list before the width.
        if (availableWidth <= 0
                || (heightMeasureSpec != 0 && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)) {
            return;
        }

        int rows;
        // Ceiling division, e.g. 10 items in 4 columns need 3 rows.
        if (gridItems.size() % columnCount == 0) {
            rows = gridItems.size() / columnCount;
        } else {
            rows = gridItems.size() / columnCount + 1;
        }

        // With 3 rows, gridHeight 60 and verticalMargin 10 the content is 3 * 70 - 10 = 200px
        // before padding; with no items the -10 is clamped to 0.
        int totalHeight = Math.max(0, rows * (verticalMargin + gridHeight)
                - verticalMargin)  // no margin-after for last view
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), totalHeight);
    }

    /**
     * Receives the clicked item's index in the list passed to the items setter.
     */
    public interface OnCircleClickListener {
        void onCircleClick(int position);
    }
}
