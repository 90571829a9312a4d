package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;

/**
 * Draws a pie, either as filled wedges or as stroked arcs, from an insertion-ordered map of label
 * to value, with a legend column of coloured dots and labels on its right. setData stores the map
 * and colours and measures the total and the longest label, then lays out immediately or through
 * updateLayout, which waits for the view to have a width. computeLayout sizes the pie so it and
 * the legend fit the padded area, centred horizontally. onDraw walks the entries from the top of
 * the circle, drawing each slice and its legend row. The fields startAngle and index carry the
 * running angle and the row number between drawSlice and drawLegend during one pass.
 */
public class XLPieChartView extends View {
    private Paint paint = new Paint();
    //间隔 连接间隔
    private static final int LINE_GAP = ScreenUtils.dpToPx(5);
    //连接线长度
    private static final int LINE_LENGTH = ScreenUtils.dpToPx(20);
    //标签 间隔
    private static final int LABEL_MARGIN = ScreenUtils.dpToPx(5);
    /**
     * The legend dot is half the line gap in radius, so its diameter equals LINE_GAP.
     */
    private static final int DOT_RADIUS = LINE_GAP / 2;

    //画笔粗细
    private float strokeWidth;
    //标签字体颜色
    private int textColor;
    //减小半径
    private int decreaseRadius;
    //是否填充背景模式
    private boolean fillMode;

    private int pieLeft;
    private int diameter;
    private RectF pieRect;

    private int legendX;
    private int textX;
    private int symbolWidth;
    private int textOffset;
    private int labelWidth;
    private int rowGap;
    private float startAngle;
    private int total;
    private int index;
    private List<Integer> colors;
    private int colorCount;

    private LinkedHashMap<String, Integer> dataMap;


    public XLPieChartView(Context context) {
        this(context, null, 0);
    }

    public XLPieChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XLPieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.XLPieChartView);
        // The default of -1 falls through to fill mode below; any positive stroke width switches
        // to ring mode.
        strokeWidth = a.getDimension(R.styleable.XLPieChartView_xlPieStrokeWidth, -1);
        textColor = a.getColor(R.styleable.XLPieChartView_xlPieTextColor, Color.parseColor("#757575"));
        decreaseRadius = (int) a.getDimension(R.styleable.XLPieChartView_xlPieDecreaseRadius, 0);
        float textSize = a.getDimension(R.styleable.XLPieChartView_xlPieTextSize, ScreenUtils.spToPx(10));
        a.recycle();
        if (strokeWidth > 0) {
            fillMode = false;
            paint.setStrokeWidth(strokeWidth);
        } else {
            fillMode = true;
        }
        paint.setTextSize(textSize);

        diameter = 0;
        pieRect = new RectF();

        // The width of "%" serves as the height unit of a legend row and as the basis for the text
        // baseline offset.
        symbolWidth = (int) paint.measureText("%");

        // Places the label baseline at 80% of a row height below the row top, so the text sits
        // roughly beside the dot.
        textOffset = (int) (symbolWidth * 0.8f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A diameter of 0 means the layout has not been computed yet, so nothing is drawn.
        if (diameter == 0 || CollectionUtils2.isEmpty(dataMap)) {
            return;
        }

        // Canvas angles start at 3 o'clock and run clockwise, so -90 starts the first slice at 12
        // o'clock.
        startAngle = -90;
        index = 0;
        Set<Map.Entry<String, Integer>> entries = dataMap.entrySet();
        for (Map.Entry<String, Integer> entry : entries) {
            // Colours repeat when there are more entries than colours: 5 entries and 3 colours use
            // colours 0, 1, 2, 0, 1.
            paint.setColor(colors.get(index % colorCount));
            drawSlice(canvas, entry.getValue());
            drawLegend(canvas, entry.getKey());
            index++;
        }
    }

    public void setData(LinkedHashMap<String, Integer> map, List<Integer> colors) {
        dataMap = map;
        this.colors = colors;
        colorCount = this.colors.size();

        // Must run before computeLayout, which reserves space from labelWidth, and before drawing,
        // which divides by total.
        measureLabels();

        // A positive diameter means the view was laid out earlier, so the layout can be recomputed
        // at once.
        if (diameter > 0) {
            computeLayout();
            invalidate();
        } else {
            updateLayout();
        }
    }

    public void updateLayout() {
        // Clearing the diameter makes onDraw skip drawing until computeLayout has run again.
        diameter = 0;
        if (getWidth() > 0) {
            computeLayout();
            invalidate();
        } else {
            ViewTreeObserver vto = getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once so the layout is computed only for the first global layout
                    // pass.
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    computeLayout();
                    invalidate();
                }
            });
        }
    }


    private void computeLayout() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();

        // Space reserved beside the pie: connector line, gap, label margin and the longest label.
        // With 20dp, 5dp, 5dp and a 60px label, the pie gets the width minus 30dp+60px, or the
        // height if that is smaller.
        int leftRestWidth = LINE_LENGTH + LINE_GAP + LABEL_MARGIN + labelWidth;
        diameter = Math.min(height, width - leftRestWidth);

        if (!fillMode) {
            // In ring mode the diameter shrinks by the stroke width, keeping the stroke within the
            // space that was measured.
            diameter -= strokeWidth;
        }
        // Centres the pie and legend together horizontally within the padded width.
        pieLeft = getPaddingLeft() + (width - (leftRestWidth + diameter)) / 2;

        int pieTop = getPaddingTop() + (height - diameter) / 2;


        // A nonzero decreaseRadius insets the pie's bounds on every side, shrinking the diameter
        // by twice that amount.
        if (decreaseRadius != 0) {
            pieRect.set(pieLeft + decreaseRadius, pieTop + decreaseRadius, pieLeft + (diameter - decreaseRadius),
                    pieTop + diameter - decreaseRadius);
        } else {
            pieRect.set(pieLeft, pieTop, pieLeft + diameter, pieTop + diameter);
        }

        // Spreads the rows evenly over the height: 200px, 3 entries and a 10px row give (200 - 30)
        // / 4 = 42px above, between and below the rows.
        rowGap = (height - dataMap.size() * symbolWidth) / (dataMap.size() + 1);
        legendX = pieLeft + diameter + LINE_LENGTH;
        textX = legendX + LINE_GAP + LABEL_MARGIN;
    }

    private void measureLabels() {
        String label = "";

        // Reset before summing so repeated setData calls do not accumulate totals.
        total = 0;
        Set<Map.Entry<String, Integer>> entries = dataMap.entrySet();
        for (Map.Entry<String, Integer> entry : entries) {
            total += entry.getValue();

            String key = entry.getKey();
            if (!TextUtils.isEmpty(key)) {
                // Picks the longest key by character count, not by measured width; on a tie the
                // earlier key is kept, and empty keys are skipped.
                label = key.length() > label.length() ? key : label;
            }
        }

        labelWidth = (int) paint.measureText(label);
    }


    private void drawSlice(Canvas canvas, int value) {

        if (fillMode) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        // Each slice sweeps its share of 360 degrees: a value of 25 out of a total of 100 gives 90
        // degrees.
        float sweepAngle = 360.0f * value / total;

        // Passing fillMode as useCenter draws wedges closed to the centre when filled and open
        // arcs in ring mode.
        canvas.drawArc(pieRect, startAngle, sweepAngle, fillMode, paint);

        // The next slice starts where this one ended, so the slices fit end to end around the
        // circle.
        startAngle += sweepAngle;
    }

    private void drawLegend(Canvas canvas, String text) {
        // Only the style changes here; the dot keeps the slice colour that onDraw set before
        // drawSlice.
        paint.setStyle(Paint.Style.FILL);

        // Row tops sit at the top padding plus rowGap + index * (rowGap + symbolWidth).
        int y = getPaddingTop() + rowGap + index * (rowGap + symbolWidth);
        canvas.drawCircle(legendX + DOT_RADIUS, y + DOT_RADIUS, DOT_RADIUS, paint);

        // The text colour replaces the slice colour, and onDraw sets the next slice colour before
        // that slice is drawn.
        paint.setColor(textColor);
        canvas.drawText(text, textX, y + textOffset, paint);
    }
}
