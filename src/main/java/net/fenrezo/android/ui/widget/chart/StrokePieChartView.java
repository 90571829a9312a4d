/*
 * Draws an animated ring or pie of slices around a clock face. prepareData turns each model's
 * value into an angle stored with setTempValue, reserving one degree of gap per non-zero slice. It
 * then calls onReady, which restarts an animator whose callback raises sweepAngle from 0 toward
 * 360 and requests redraws. drawContent paints the clock ring first and then the slices, cutting
 * them off at the current sweepAngle so the chart grows clockwise from twelve o'clock.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.tools.TimedFloatAnimator;
import net.fenrezo.android.ui.widget.chart.model.BaseChartDataModel;
import net.fenrezo.android.ui.widget.chart.render.ChartUtils;

/**
 * 空心饼图
 */

public class StrokePieChartView extends BaseCustomView<List<BaseChartDataModel>> {
    /**
     * Degrees of split-coloured gap drawn after each non-zero slice.
     */
    private static final int sliceGap = 1;
    private static final int clockStrokeWidth = ScreenUtils.dpToPx(1);
    private static final int clockRadius = ScreenUtils.dpToPx(8);

    private int clockColor;
    private int splitColor;
    private boolean drawBackground;
    private boolean pieStroke; // 是否空心
    private int pieStrokeWidth;

    private TimedFloatAnimator animator;
    private int sweepAngle;
    private int totalAngle; // 可绘制的总角度
    private int centerX, centerY;
    private RectF pieBounds;

    public StrokePieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void prepareData() {
        if (CollectionUtils2.isEmpty(this.data)) {
            return;
        }

        // Reset on every call so that gaps from an earlier data set aren't subtracted a second
        // time.
        totalAngle = 360;
        int count = data.size();
        int sum = 0;
        for (BaseChartDataModel model : data) {
            // 求和，并统计非 0 的项数
            sum += model.getValue();
            // Zero-valued models don't count, because drawSlices skips them and draws no gap for
            // them.
            if (model.getValue() == 0) {
                count--;
            }
        }

        // A lone slice gets no gap and fills all 360 degrees. With three non-zero slices
        // totalAngle is 357, leaving three 1-degree gaps, one after each slice.
        if (count > 1) {
            totalAngle -= sliceGap * count; // 去掉分割线占用的角度
        }

        // When every value is zero the method returns before onReady, so no animation starts and
        // the models keep whatever angles they held before.
        if (sum == 0) {
            return;
        }

        int angleSum = 0;
        float angle;
        for (BaseChartDataModel model : data) {
            angle = model.getValue() / sum * totalAngle;
            angleSum += angle;
            model.setTempValue(angle);
        }

        // The truncated remainder goes to the first non-zero slice, so the slices and gaps together
        // close the circle exactly.
        int shift = totalAngle - angleSum;
        if (shift != 0) {
            for (BaseChartDataModel model : data) {
                if (model.getValue() != 0) {
                    model.addTempValueShift(shift);
                    break;
                }
            }
        }

        onReady();
    }

    @Override
    public void onReady() {
        super.onReady();
        // sweepAngle is reset so each new data set animates from empty. The animator is built in
        // initAttributes and must exist before this runs.
        this.sweepAngle = 0;
        this.animator.startPeriodic(50, 20);
    }

    @Override
    public void drawContent(Canvas canvas) {
        // The ring is drawn before the slices because drawSlices rotates the canvas by -90 degrees
        // and does not restore it.
        drawClockRing(canvas);
        drawSlices(canvas);
    }

    @Override
    public void initAttributes(Context context, AttributeSet attrs) {
        pieBounds = new RectF(0, 0, 0, 0);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StrokePieChartView);
        clockColor = a.getColor(R.styleable.StrokePieChartView_spc_clockColor, Color.parseColor("#dee0ec"));
        splitColor = a.getColor(R.styleable.StrokePieChartView_spc_splitColor, Color.parseColor("#f6f7fe"));
        drawBackground = a.getBoolean(R.styleable.StrokePieChartView_spc_drawBackground, true);
        pieStroke = a.getBoolean(R.styleable.StrokePieChartView_spc_pieStroke, true);
        pieStrokeWidth = a.getDimensionPixelOffset(R.styleable.StrokePieChartView_spc_pieStrokeWidth, ScreenUtils.dpToPx(12));
        a.recycle();

        // Each tick truncates the value to whole degrees, clamps it to 0..360 and requests a
        // redraw through postInvalidate, which may be called off the UI thread.
        animator = new TimedFloatAnimator() {

            @Override
            protected void onValueChanged(float value) {
                sweepAngle = (int) value;
                if (sweepAngle < 0) {
                    sweepAngle = 0;
                }

                if (sweepAngle > 360) {
                    sweepAngle = 360;
                }

                postInvalidate();
            }
        };
        // The animated value runs from 0 to 360 in steps of 6.
        this.animator.setStep(6);
        this.animator.setCurrent(0);
        this.animator.setTarget(360);
    }

    private void drawSlices(Canvas canvas) {
        if (CollectionUtils2.isEmpty(this.data)) {
            return;
        }

        final int realSize = clockRadius * 2 + pieStrokeWidth / 2;
        // 无论是否空心，都要算上 pieStrokeWidth
        ChartUtils.layoutCenteredRect(pieBounds, viewWidth, viewHeight, realSize);
        // Stroke mode draws ring arcs pieStrokeWidth thick. Fill mode draws wedges, since
        // drawArc's useCenter below is true only then.
        if (pieStroke) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(pieStrokeWidth);
        } else {
            paint.setStyle(Paint.Style.FILL);
        }

        // drawArc measures angle 0 at three o'clock, so rotating by -90 about the centre starts
        // the first slice at twelve.
        canvas.rotate(-90, centerX, centerY);

        int sum = 0;
        float angle;
        for (int i = 0; i < this.data.size(); i++) {
            if (this.data.get(i).getValue() == 0) {
                // 0 模块不绘制
                continue;
            }

            angle = this.data.get(i).getTempValue();
            paint.setColor(this.data.get(i).getColor());
            // The slice that reaches the animated sweep is cut short. With sweepAngle 100, sum 90
            // and a 40-degree slice, only 10 degrees are drawn and the loop then ends.
            if (sum + angle >= this.sweepAngle) {
                angle = sweepAngle - sum;
            }
            canvas.drawArc(pieBounds, sum, angle, !pieStroke, this.paint);
            sum += angle;

            if (sum >= this.sweepAngle) {
                // 不需要继续绘制待绘角
                break;
            }

            // totalAngle below 360 means prepareData reserved gaps, so each drawn slice is
            // followed by its gap.
            if (totalAngle < 360) {
                //绘制分割线
                paint.setColor(splitColor);
                canvas.drawArc(pieBounds, sum, sliceGap, !pieStroke, this.paint);
                sum += sliceGap;
            }
        }
    }

    private void drawClockRing(Canvas canvas) {
        // 中心点也用于饼图的旋转，不绘制背景时同样需要
        if (centerX == 0) {
            centerX = viewWidth / 2;
            centerY = viewHeight / 2;
        }

        if (!drawBackground) {
            return;
        }

        paint.setColor(clockColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(clockStrokeWidth);
        ChartUtils.drawClockFace(canvas, paint, clockStrokeWidth, centerX, centerY, clockRadius, clockRadius);
    }

    @Override
    public int getDesiredHeight(int widthMeasureSpec) {
        return ScreenUtils.dpToPx(180);
    }
}
