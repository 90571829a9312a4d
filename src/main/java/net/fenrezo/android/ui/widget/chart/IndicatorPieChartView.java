/*
 * Draws a pie of the data values, or only its upper half, with each slice labeled by a two-segment
 * leader line and text. An optional hole can be punched in the center. It overrides BaseCustomView
 * hooks: initAttributes reads sizes and sets the start angle and total sweep, prepareData sums the
 * values, and getDesiredHeight sizes the view from its width. drawContent walks the slices in list
 * order: each slice's angle is its share of the total, its label is drawn, and then the angle
 * advances. The side and height of the last label are carried to the next call to push overlapping
 * labels apart.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.widget.chart.model.BaseChartDataModel;

/**
 * 带指引线的环形图表
 */
public class IndicatorPieChartView extends BaseCustomView<List<BaseChartDataModel>> {
    /**
     * Sentinel for no hole; maskMargin keeps it when the attribute is absent.
     */
    private static final int NO_MASK_MARGIN = Integer.MIN_VALUE;

    float sweepAngle;

    /**
     * Start angle of the slice being drawn, in degrees, advanced after each slice.
     */
    private float currentAnimAngle;

    private float baseStartAngle, totalSweep;    //起始角度和总扫过角度
    private int indicatorShiftX;     //水平偏移距离
    private int indicatorShiftY;     //垂直偏移距离
    private int indicatorLength;       //指引线水平段长度
    private int textIndicatorSpace;    //文本与线的间距
    private int lineColor;
    private int maskMargin;            //镂空圆与饼图边缘的距离
    private int paddingHorizontal, paddingVertical;    //水平和垂直的预留间距
    private boolean onlyTopHalf;
    private float totalValue;                    //所有值之和

    private PorterDuffXfermode clearMode;
    private RectF pieRect;

    /**
     * Label state carried between consecutive drawLabel calls within one draw.
     */
    private float lastLabelY;
    private float labelHeight;
    private boolean lastLabelOnLeft;

    public IndicatorPieChartView(Context context) {
        super(context);
        pieRect = new RectF();
    }

    public IndicatorPieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pieRect = new RectF();
    }

    public IndicatorPieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pieRect = new RectF();
    }

    @Override
    public int getDesiredHeight(int measuredWidth) {
        // The pie diameter is the width minus horizontal padding on both sides. E.g. width 600,
        // horizontal 50, vertical 30: full pie 30 + 30 + 500 = 560, top half 30 + 250 = 280.
        return onlyTopHalf ? paddingVertical + (measuredWidth - paddingHorizontal - paddingHorizontal) / 2 : paddingVertical + paddingVertical + (measuredWidth - paddingHorizontal - paddingHorizontal);
    }

    @Override
    public void initAttributes(Context context, AttributeSet attrs) {
        paint.setStyle(Paint.Style.FILL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorPieChartView);
        paddingHorizontal = a.getDimensionPixelSize(R.styleable.IndicatorPieChartView_ipcv_space_horizontal, 0);
        paddingVertical = a.getDimensionPixelSize(R.styleable.IndicatorPieChartView_ipcv_space_vertical, 0);
        onlyTopHalf = a.getBoolean(R.styleable.IndicatorPieChartView_ipcv_onlyDrawTopHalf, false);
        float strokeWidth = a.getDimensionPixelSize(R.styleable.IndicatorPieChartView_ipcv_stroke_width, ScreenUtils.dpToPx(0.6F));
        indicatorShiftX = a.getDimensionPixelSize(R.styleable.IndicatorPieChartView_ipcv_indicator_shiftX, ScreenUtils.dpToPx(10));
        indicatorShiftY = a.getDimensionPixelSize(R.styleable.IndicatorPieChartView_ipcv_indicator_shiftY, ScreenUtils.dpToPx(10));
        indicatorLength = a.getDimensionPixelSize(R.styleable.IndicatorPieChartView_ipcv_indicator_length, ScreenUtils.dpToPx(40));
        int textSize = a.getDimensionPixelSize(R.styleable.IndicatorPieChartView_ipcv_text_size, ScreenUtils.spToPx(11.0f));
        textIndicatorSpace = a.getDimensionPixelSize(R.styleable.IndicatorPieChartView_ipcv_text_indicatorSpace, ScreenUtils.dpToPx(5));
        lineColor = a.getColor(R.styleable.IndicatorPieChartView_ipcv_text_color, 0xa0ffffff);
        maskMargin = a.getDimensionPixelSize(R.styleable.IndicatorPieChartView_ipcv_maskCircle_margin, NO_MASK_MARGIN);
        a.recycle();
        paint.setStrokeWidth(strokeWidth);
        // Canvas angles run clockwise from 3 o'clock: -90 starts at the top, and -180 starts at
        // the left edge and sweeps 180 degrees across the top.
        baseStartAngle = onlyTopHalf ? -180 : -90;
        totalSweep = onlyTopHalf ? 180 : 360;
        paint.setTextSize(textSize);
        // One glyph's width is taken as the text height, plus the text gap; it is the minimum
        // vertical spacing between labels on the same side.
        labelHeight = paint.measureText("正") + textIndicatorSpace;
        // DST_OUT erases existing pixels wherever the mask circle is drawn.
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    }

    @Override
    public void prepareData() {
        if (!CollectionUtils2.isEmpty(data)) {
            totalValue = 0;
            for (BaseChartDataModel model : data) {
                totalValue += model.getValue();
            }
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (!CollectionUtils2.isEmpty(data)) {
            // An offscreen layer makes the DST_OUT hole clear only this chart's pixels, not what
            // lies under the view.
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            pieRect.set(paddingHorizontal, paddingVertical, viewWidth - paddingHorizontal, viewHeight - paddingVertical);
            // In top-half mode the bounds are stretched below the view before squaring, so the
            // lower half can extend past the view's bottom.
            if (onlyTopHalf) {
                pieRect.bottom += viewHeight;
            }
            ViewUtils.makeSquare(pieRect);
            float radius = pieRect.width() / 2f;
            currentAnimAngle = baseStartAngle;
            for (int i = 0; i < data.size(); i++) {
                BaseChartDataModel v = data.get(i);
                // 画饼图分组部分
                sweepAngle = totalSweep * v.getValue() / totalValue;
                // The label must be drawn before the angle advances, because it reads
                // currentAnimAngle as the slice start.
                drawSlice(canvas, sweepAngle, v.getColor());

                // 画标签部分
                drawLabel(canvas, sweepAngle, radius, v.getText(), i);
                currentAnimAngle += sweepAngle;
            }
            if (maskMargin != NO_MASK_MARGIN) {
                paint.setXfermode(clearMode);
                paint.setColor(Color.BLACK);
                // Hole radius is radius - maskMargin, e.g. 200 - 20 leaves a 20px ring; the color
                // only needs full alpha for the erase.
                canvas.drawCircle(pieRect.centerX(), pieRect.centerY(), radius - maskMargin, paint);
                paint.setXfermode(null);
            }
            canvas.restoreToCount(saveCount);
        }
    }

    private void drawSlice(Canvas canvas, float angle, int color) {
        paint.setColor(color);
        canvas.drawArc(pieRect, currentAnimAngle, angle, true, paint);
    }

    private void drawLabel(Canvas canvas, float angle, float radius, String text, int index) {
        // The leader line starts on the rim at the slice's middle angle.
        float sliceCenterAngle = currentAnimAngle + angle / 2f;

        float indicatorStartX = (float) (pieRect.centerX() + radius * Math.cos(sliceCenterAngle * 3.14 / 180));
        float indicatorStartY = (float) (pieRect.centerY() + radius * Math.sin(sliceCenterAngle * 3.14 / 180));

        boolean onLeft = indicatorStartX <= pieRect.centerX();

        float indicatorEndX, indicatorCornerX;
        if (onLeft) {
            indicatorCornerX = indicatorStartX - indicatorShiftX;
            indicatorEndX = indicatorCornerX - indicatorLength;
        } else {
            indicatorCornerX = indicatorStartX + indicatorShiftX;
            indicatorEndX = indicatorCornerX + indicatorLength;
        }

        boolean onTop = indicatorStartY <= pieRect.centerY();
        // The diagonal segment rises in the upper half and drops in the lower half.
        float indicatorEndY = onTop ? indicatorStartY - indicatorShiftY : indicatorStartY + indicatorShiftY;

        if (index > 0 && onLeft == lastLabelOnLeft) {
            //计算并处理重叠
            float overlap = labelHeight - Math.abs(indicatorEndY - lastLabelY);
            if (overlap > 0) {
                if (onLeft) {
                    indicatorEndY -= overlap;
                } else {
                    indicatorEndY += overlap;
                }
            }
        }

        // The adjusted position is stored so the next label is compared against where this one was
        // actually drawn.
        lastLabelOnLeft = onLeft;
        lastLabelY = indicatorEndY;

        paint.setColor(lineColor);
        canvas.drawLine(indicatorStartX, indicatorStartY, indicatorCornerX, indicatorEndY, paint);
        canvas.drawLine(indicatorCornerX, indicatorEndY, indicatorEndX, indicatorEndY, paint);

        if (!TextUtils.isEmpty(text)) {
            // Left labels start at the outer end of the line, right labels at the corner. The x is
            // clamped so the text starts at 0 or later, and the right-edge limit is applied last,
            // so it wins.
            float textPosX = Math.min(Math.max(onLeft ? indicatorEndX : indicatorCornerX, 0), viewWidth - paint.measureText(text));
            canvas.drawText(text, textPosX, indicatorEndY - textIndicatorSpace, paint);
        }

    }
}
