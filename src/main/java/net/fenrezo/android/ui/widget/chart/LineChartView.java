/*
 * Draws an animated multi-series line chart: each entry of data is one x position with its text
 * label, and each value inside an entry belongs to one series with its own colour. prepareData
 * builds per-series colours and reusable paths, finds the largest value, lets the axis helper turn
 * it into the scale maximum, and restarts the reveal animation. Each frame, drawContent draws the
 * y-axis labels, derives the x spacing, draws the x labels, fills and strokes each series clipped
 * to the animated width, then draws the tag for the selected position. drawLines stores each
 * point's screen y in its model, so drawTag, which runs after it, can place circles and tags
 * there.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.StringUtils;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.tools.TimedFloatAnimator;
import net.fenrezo.android.ui.widget.chart.model.ArrayChartDataModel;
import net.fenrezo.android.ui.widget.chart.render.AxisLabelRenderer;
import net.fenrezo.android.ui.widget.chart.render.ChartUtils;

public class LineChartView extends BaseCustomView<List<ArrayChartDataModel>> {

    public static final int shadowOffset = ScreenUtils.dpToPx(1);
    public static final int lineStrokeWidth = ScreenUtils.dpToPx(1.4);
    public static final int pointRingWidth = ScreenUtils.dpToPx(2);
    public static final int guideWidth = ScreenUtils.dpToPx(1);
    public static final int labelMarginSmall = ScreenUtils.dpToPx(2);
    public static final int tagHeight = ScreenUtils.dpToPx(20);
    public static final int tagPadding = ScreenUtils.dpToPx(12);
    public static final int tagCornerRadius = ScreenUtils.dpToPx(10);

    /**
     * Semi-transparent white used for the vertical guide line and for the outer ring of each
     * selected point.
     */
    public static final int guideColor = Color.parseColor("#88ffffff");
    public static final int shadowColor = Color.parseColor("#33000000");

    /**
     * -1 means no position is selected, and drawTag then draws nothing.
     */
    private int selectedIndex = -1;
    /**
     * Read from lc_defaultShowTag; while true, the next drawTag picks the position with the
     * largest first-series value and clears the flag, so this happens once.
     */
    private boolean pendingDefaultTag;

    /**
     * Reveal fraction, kept within 0..1 by the animator callback; drawLines clips the plot to
     * plotWidth times this value.
     */
    private float animProgress;
    private TimedFloatAnimator progressAnimator;
    /**
     * Top of the value scale, taken from the axis helper rather than the raw largest value;
     * drawLines divides every value by it.
     */
    private float maxValue;

    // region 公共样式属性
    private AxisLabelRenderer axisHelper;
    @ColorInt
    private int labelColor;
    private int labelTextSize;
    private int pointRadius;

    /**
     * Both are set in drawContent, so xStep stays zero until the first draw; selectByX divides by
     * it.
     */
    private float plotWidth;
    private float xStep;
    /**
     * Index of the last x position, data.size() - 1 after prepareData.
     */
    private int lastIndex = 0;
    private RectF tagRect;
    /**
     * Alpha for the area under each line, read from lc_fillAlpha and clamped to 0..255.
     */
    private int fillAlpha;

    /**
     * One path and one colour per series, indexed by the value's position inside each entry's
     * list.
     */
    private List<Path> linePaths;
    private List<Path> fillPaths;
    private List<Integer> lineColors;
    private List<Integer> fillColors;

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getDesiredHeight(int targetWidth) {
        return ScreenUtils.dpToPx(180);
    }

    @Override
    public void prepareData() {
        // Empty data leaves the previous state untouched and does not restart the animation.
        if (CollectionUtils2.isEmpty(data)) {
            return;
        }

        maxValue = 0;
        //兼容处理
        if (data.size() == 1) {
            List<ArrayChartDataModel.ChartModel> list = data.get(0).getList();
            List<ArrayChartDataModel.ChartModel> tempData = new ArrayList<>(list.size());
            for (ArrayChartDataModel.ChartModel model : list) {
                tempData.add(new ArrayChartDataModel.ChartModel(model.getColor(), model.getValue()));
            }
            ArrayChartDataModel model = new ArrayChartDataModel("", tempData);
            data.add(0, model);
        }
        lastIndex = data.size() - 1;

        List<ArrayChartDataModel.ChartModel> list = data.get(0).getList();
        // The first entry decides the number of series; drawLines looks paths up by value index,
        // so later entries must hold no more values than this.
        int chartCount = list.size();
        lineColors = new ArrayList<>(chartCount);
        fillColors = new ArrayList<>(chartCount);
        linePaths = new ArrayList<>(chartCount);
        fillPaths = new ArrayList<>(chartCount);
        for (int i = 0; i < chartCount; i++) {
            int color = list.get(i).getColor();
            lineColors.add(color);
            // The fill colour is the line colour with fillAlpha applied, so the area reads lighter
            // than its line.
            fillColors.add(StatusBarUtil.withAlpha(color, fillAlpha));
            linePaths.add(new Path());
            fillPaths.add(new Path());
        }

        //计算最大值
        for (ArrayChartDataModel tempModel : data) {
            List<ArrayChartDataModel.ChartModel> tempList = tempModel.getList();
            for (ArrayChartDataModel.ChartModel chartModel : tempList) {
                if (chartModel.getValue() > maxValue) {
                    maxValue = chartModel.getValue();
                }
            }
        }
        //计算坐标
        axisHelper.computeValues(maxValue);
        // Replacing the raw maximum with the axis maximum makes the plot top line up with the top
        // axis label.
        maxValue = axisHelper.getMaxValue();
        onReady();
    }

    /**
     * Scans each position's first-series value; >= lets a later equal value win, so values 4, 7, 7
     * select index 2.
     */
    private void selectDefaultTag() {
        if (pendingDefaultTag) {
            float max = -1;
            for (int i = 0; i <= lastIndex; i++) {
                float simpleValue = data.get(i).getList().get(0).getValue();
                if (simpleValue >= max) {
                    max = simpleValue;
                    selectedIndex = i;
                }
            }
            pendingDefaultTag = false;
        }
    }

    @Override
    public void onReady() {
        super.onReady();
        // Each time data is ready, the reveal restarts from zero; the animator callback raises
        // animProgress and requests redraws.
        animProgress = 0;
        progressAnimator.startPeriodic(50, 20);
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (CollectionUtils2.isEmpty(data)) {
            return;
        }

        // Axis labels come first because plotWidth depends on the helper's total width;
        // pointRadius is kept free at the right so the last point's circle fits.
        axisHelper.drawLabels(canvas, viewWidth - pointRadius, viewHeight);
        plotWidth = viewWidth - axisHelper.getTotalWidth() - pointRadius;

        int count = lastIndex;
        // Guards the single-position case; prepareData normally leaves lastIndex at 1 or more.
        count = Math.max(count, 1);
        // lastIndex counts the gaps between positions: with plotWidth 300 and lastIndex 5,
        // positions sit 60 px apart at 0, 60, ..., 300.
        xStep = plotWidth * 1.0f / count;

        drawXLabels(canvas);
        // drawLines must run before drawTag because it writes the temp y values that drawTag
        // reads.
        drawLines(canvas);
        drawTag(canvas);
    }

    private void drawTag(Canvas canvas) {
        if (pendingDefaultTag) {
            selectDefaultTag();
        }

        // Also drops a selection left over from data that had more positions.
        if (selectedIndex < 0 || CollectionUtils2.isEmpty(data) || selectedIndex > lastIndex) {
            return;
        }

        List<ArrayChartDataModel.ChartModel> list = data.get(selectedIndex).getList();
        if (CollectionUtils2.isEmpty(list)) {
            return;
        }

        float minTop = viewHeight;
        int textWidth = axisHelper.getTextWidth();
        float start = axisHelper.getTotalWidth();
        // Same x formula drawLines uses after its translation by the axis width.
        float selectedX = start + selectedIndex * xStep;
        float tagX;
        // The first position has no room on its left, so its tags go to the right of the point;
        // every other position ends its tag a small gap before the point's circle.
        if (selectedIndex == 0) {
            tagX = selectedX + pointRadius + labelMarginSmall;
        } else {
            tagX = selectedX - pointRadius - labelMarginSmall - textWidth - tagPadding * 2;
        }

        // minTop becomes the smallest screen y, the highest point, so the guide line runs from the
        // top point down to the plot bottom above the x labels.
        for (int i = 0; i < list.size(); i++) {
            ArrayChartDataModel.ChartModel model = list.get(i);
            if (model.getTempValue() < minTop) {
                minTop = model.getTempValue();
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(guideWidth);
        paint.setColor(guideColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(axisHelper.getTextSize());
        canvas.drawLine(selectedX, minTop, selectedX, viewHeight - axisHelper.getItemHeight(), paint);
        for (int i = 0; i < list.size(); i++) {
            ArrayChartDataModel.ChartModel model = list.get(i);
            paint.setColor(guideColor);
            // A guide-coloured disc with a smaller series-coloured disc on top leaves a ring
            // pointRingWidth wide.
            canvas.drawCircle(selectedX, model.getTempValue(), pointRadius, paint);
            paint.setColor(model.getColor());
            canvas.drawCircle(selectedX, model.getTempValue(), pointRadius - pointRingWidth, paint);

            paint.setColor(model.getColor());
            // The shadow applies only to the tag rectangle and is cleared before the text is
            // drawn.
            paint.setShadowLayer(5, shadowOffset, shadowOffset, shadowColor);
            // The tag is the helper's text width plus padding on both sides, centred vertically on
            // the point.
            tagRect.set(tagX, model.getTempValue() - tagHeight / 2, tagX + textWidth + tagPadding * 2, model.getTempValue() + tagHeight / 2);

            canvas.drawRoundRect(tagRect, tagCornerRadius, tagCornerRadius, paint);
            paint.clearShadowLayer();
            paint.setColor(Color.WHITE);
            // The text centres horizontally because alignment was set to CENTER above; the
            // baseline drops by half the text height to centre it vertically.
            canvas.drawText(StringUtils.formatFloat(model.getValue()), tagX + tagPadding + textWidth / 2, model.getTempValue() + axisHelper.getTextHeight() / 2, paint);
        }
    }

    @Override
    public void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LineChartView);
        labelColor = array.getColor(R.styleable.LineChartView_lc_textColor, Color.parseColor("#757575"));
        labelTextSize = array.getDimensionPixelSize(R.styleable.LineChartView_lc_textSize, ScreenUtils.spToPx(12.5f));
        pointRadius = array.getDimensionPixelSize(R.styleable.LineChartView_lc_point_radius, ScreenUtils.dpToPx(6));

        // Number of y-axis ticks, default 6.
        int direction = array.getInteger(R.styleable.LineChartView_lc_calibration_count, 6);
        int calibrationColor = array.getColor(R.styleable.LineChartView_lc_calibration_color, Color.parseColor("#dedede"));
        int suggestCalibrationDelta = array.getInteger(R.styleable.LineChartView_lc_suggest_calibration_delta, 10);
        int calibrationWidth = array.getDimensionPixelSize(R.styleable.LineChartView_lc_calibration_height, ScreenUtils.dpToPx(1));
        int calibrationTextSize = array.getDimensionPixelSize(R.styleable.LineChartView_lc_calibration_text_size, ScreenUtils.spToPx(12));
        pendingDefaultTag = array.getBoolean(R.styleable.LineChartView_lc_defaultShowTag, true);
        fillAlpha = array.getInt(R.styleable.LineChartView_lc_fillAlpha, 80);
        array.recycle();


        // Software layer so the shadow layers set on circles and round rectangles are rendered.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        tagRect = new RectF(0, 0, 0, 0);
        fillAlpha = StringUtils.clamp(fillAlpha, 0, 255);

        animProgress = 0;
        axisHelper = new AxisLabelRenderer();

        axisHelper.initialize(paint, labelColor, calibrationColor, calibrationWidth, calibrationTextSize, labelTextSize);
        // A top offset of half a tag height keeps a tag centred on a point at the maximum from
        // being cut off at the top edge.
        axisHelper.setTopOffset(tagHeight / 2);
        axisHelper.setMinLabelWidth(pointRadius);
        axisHelper.setTickCount(direction);
        // Before data arrives, the axis is set up for (ticks - 1) * delta, 5 * 10 = 50 with the
        // defaults, so an empty chart still has a scale.
        axisHelper.computeValues((float) ((direction - 1) * suggestCalibrationDelta));
        maxValue = axisHelper.getMaxValue();
        // The callback clamps each value to 0..1 and schedules a redraw through postInvalidate,
        // which works from any thread.
        progressAnimator = new TimedFloatAnimator() {
            @Override
            protected void onValueChanged(float newValue) {
                animProgress = newValue;
                if (animProgress < 0) {
                    animProgress = 0;
                }
                if (animProgress > 1) {
                    animProgress = 1;
                }
                postInvalidate();
            }
        };
        progressAnimator.setStep(0.02f);
        progressAnimator.setCurrent(0);
        progressAnimator.setTarget(1f);
        // Every touch event moves the selection; returning false does not consume the event.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectByX(event.getX());
                return false;
            }
        });
    }

    private void selectByX(float xPosition) {
        if (CollectionUtils2.isEmpty(data)) {
            return;
        }
        // Shifts to plot coordinates and rounds to the nearest position: with axis width 40 and
        // xStep 60, x 130 gives 90, index 1 and remainder 30 (not above 30), so 1; x 131 gives
        // remainder 31, so 2.
        xPosition -= axisHelper.getTotalWidth();
        int tempIndex = (int) (xPosition / xStep);
        boolean next = xPosition % xStep > xStep / 2;
        tempIndex = next ? tempIndex + 1 : tempIndex;
        // Touches left of the plot select 0 and touches past its end select lastIndex.
        tempIndex = StringUtils.clamp(tempIndex, 0, lastIndex);
        if (tempIndex == selectedIndex) {
            return;
        }
        selectedIndex = tempIndex;
        invalidate();
    }


    private void drawXLabels(Canvas canvas) {
        canvas.save();
        // Labels share the plot's origin, so label i sits under point i.
        canvas.translate(axisHelper.getTotalWidth(), 0);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(labelColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(labelTextSize);
        for (int i = 0; i <= lastIndex; i++) {
            float x = xStep * i;
            String text = data.get(i).getText();
            // The last label is right-aligned so it ends at the plot's right edge instead of
            // running past it.
            if (i == lastIndex) {
                paint.setTextAlign(Paint.Align.RIGHT);
            }
            canvas.drawText(text, x, viewHeight - axisHelper.getTextHeight() / 2, paint);
        }
        canvas.restore();
    }

    private void drawLines(Canvas canvas) {
        // Paths are reused across frames; resetting first stops old geometry from piling up.
        resetPaths();

        canvas.save();
        // After this translation, local y 0 is the plot top; temp values add the offset back so
        // drawTag can use them in view coordinates.
        canvas.translate(axisHelper.getTotalWidth(), axisHelper.getTopOffset());
        float plotHeight = viewHeight - axisHelper.getTopOffset() - axisHelper.getItemHeight();

        // Only the part left of this width shows, so the lines reveal left to right: plotWidth 300
        // at progress 0.5 shows 150 px.
        float widthValue = plotWidth * animProgress;

        for (int index = 0; index <= lastIndex; index++) {
            List<ArrayChartDataModel.ChartModel> list = data.get(index).getList();
            if (CollectionUtils2.isEmpty(list)) {
                continue;
            }

            for (int i = 0; i < list.size(); i++) {
                Path linePath = linePaths.get(i);
                Path fillPath = fillPaths.get(i);

                if (linePath == null) {
                    continue;
                }
                ArrayChartDataModel.ChartModel model = list.get(i);
                // Value 0 maps to the plot bottom and maxValue to its top: with maxValue 100,
                // value 25 and plotHeight 200, y = 0.75 * 200 = 150.
                float valueRatio = model.getValue() / maxValue;
                float valueNormalized = 1 - valueRatio;
                float y = valueNormalized * plotHeight;
                model.setTempValue(y + axisHelper.getTopOffset());
                // The first position starts the fill at the bottom-left corner and rises to the
                // point, where the line also starts; later positions extend both.
                if (index == 0) {
                    fillPath.moveTo(0, plotHeight);
                    fillPath.lineTo(0, y);
                    linePath.moveTo(0, y);
                } else {
                    float x = index * xStep;
                    fillPath.lineTo(x, y);
                    linePath.lineTo(x, y);
                }
            }
        }

        closeFillPaths(plotHeight);
        paint.setStrokeWidth(lineStrokeWidth);
        // The clip applies to both fills and strokes drawn below.
        canvas.clipRect(0, 0, widthValue, viewHeight);
        for (int i = 0; i < linePaths.size(); i++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColors.get(i));
            canvas.drawPath(fillPaths.get(i), paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(lineColors.get(i));
            canvas.drawPath(linePaths.get(i), paint);
        }
        canvas.restore();
    }

    /**
     * Each fill is brought down to the baseline at the view's right, then back to the left start,
     * enclosing the area under the line; the clip hides what lies past the reveal width.
     */
    private void closeFillPaths(float plotHeight) {
        for (int i = 0; i < fillPaths.size(); i++) {
            fillPaths.get(i).lineTo(viewWidth, plotHeight);
            fillPaths.get(i).lineTo(0, plotHeight);
        }
    }

    private void resetPaths() {
        ChartUtils.resetPaths(linePaths);
        ChartUtils.resetPaths(fillPaths);
    }
}
