/*
 * Draws a vertical value axis: tick labels and their horizontal grid lines, with the largest value
 * at the top. initialize must run first to set the paint and measure one glyph. computeValues then
 * builds the ticks and re-measures the shared textBounds on the longest label. The width and
 * height getters and drawLabels all read textBounds, so their results change after each
 * computeValues call.
 */
package net.fenrezo.android.ui.widget.chart.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;

import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenUtils;

public class AxisLabelRenderer {
    private static final int HORIZONTAL_GAP = ScreenUtils.dpToPx(4f);
    private static final int VERTICAL_GAP = ScreenUtils.dpToPx(16f);

    private Paint paint;
    private Rect textBounds;

    @ColorInt
    private int lineColor;
    @ColorInt
    private int textColor;
    private int lineWidth;
    private int tickCount = 6;
    private int textSize;
    //标签右侧整体距离左侧起始点的偏移量
    private int minLabelWidth;
    //第一个标签距离顶部的距离
    private int topOffset;
    private List<Integer> values;

    public AxisLabelRenderer() {
    }

    /**
     * Measuring a single character at measureTextSize gives the height getters a value before any
     * ticks exist. The paint keeps measureTextSize as its text size until it is set again.
     */
    public void initialize(Paint paint, @ColorInt int textColor, @ColorInt int lineColor,
                           int lineWidth, int textSize, int measureTextSize) {
        textBounds = new Rect(0, 0, 0, 0);
        this.paint = paint;
        this.textColor = textColor;
        this.lineColor = lineColor;
        this.lineWidth = lineWidth;
        this.textSize = textSize;
        paint.setTextSize(measureTextSize);
        paint.getTextBounds("正", 0, 1, textBounds);
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
    }

    /**
     * Must run before drawLabels or measureLongestLabel, since both read values and fail while it
     * is still null.
     */
    public void computeValues(float maxValue) {
        values = ChartUtils.computeTickValues(tickCount, maxValue);
        measureLongestLabel();
    }

    /**
     * Ticks ascend, so the last one is the top of the axis; no ticks gives 0.
     */
    public int getMaxValue() {
        return CollectionUtils2.isEmpty(values) ? 0 : values.get(values.size() - 1);
    }

    public int getLabelAreaWidth() {
        return minLabelWidth > 0 ? minLabelWidth : HORIZONTAL_GAP;
    }

    public void setMinLabelWidth(int minLabelWidth) {
        this.minLabelWidth = minLabelWidth;
    }

    /**
     * The longest label is picked by character count, not pixel width. Its bounds at textSize
     * replace textBounds, so every width and height getter reflects it afterward.
     */
    public void measureLongestLabel() {
        String longestLabelValue = "";
        for (int i = 0; i < values.size(); i++) {
            String value = values.get(i) + "";
            if (value.length() > longestLabelValue.length()) {
                longestLabelValue = value;
            }
        }
        paint.setTextSize(textSize);
        paint.getTextBounds(longestLabelValue, 0, longestLabelValue.length(), textBounds);
    }

    public int getLineWidth() {
        return lineWidth;
    }

    /**
     * 标签宽度
     */
    public int getTextWidth() {
        return textBounds.width();
    }

    //标签左侧到原点（图表）预留宽度
    public int getTotalWidth() {
        // For example, with no minLabelWidth, an 8-pixel HORIZONTAL_GAP and a 30-pixel label, this
        // gives 8 + 30 + 8 = 46.
        return getLabelAreaWidth() + textBounds.width() + HORIZONTAL_GAP;
    }

    //文字之间的预留高度
    public int getItemHeight() {
        return textBounds.height() + AxisLabelRenderer.VERTICAL_GAP;
    }

    //文字高度
    public int getTextHeight() {
        return textBounds.height();
    }

    public int getTopOffset() {
        return topOffset > 0 ? topOffset : textBounds.height() / 2;
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * 绘制刻度线和标签
     */
    public void drawLabels(Canvas canvas, int stopX, int chartHeight) {
        int itemHeight = AxisLabelRenderer.VERTICAL_GAP + textBounds.height();
        int startY = getTopOffset();
        // integer division: the gap is truncated to whole pixels
        float gap = (chartHeight - startY - itemHeight) / (tickCount - 1);
        canvas.save();
        canvas.translate(0, getTopOffset());
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(lineWidth);
        paint.setTextSize(textSize);
        // Labels are right-aligned at startX, and each grid line starts HORIZONTAL_GAP to the
        // right of that edge.
        int startX = getLabelAreaWidth() + textBounds.width();

        int lastIndex = values.size() - 1;
        for (int i = 0; i < values.size(); i++) {
            float y = i * gap;
            // i counts down from the top, so values are read from the end to draw the largest
            // value first.
            String value = values.get(lastIndex - i) + "";
            paint.setColor(textColor);
            // Putting the baseline half the text height below the line centers the text roughly on
            // its grid line.
            canvas.drawText(value, startX, y + textBounds.height() / 2, paint);
            paint.setColor(lineColor);
            canvas.drawLine(startX + AxisLabelRenderer.HORIZONTAL_GAP, y, stopX, y, paint);
        }
        canvas.restore();

    }
}
