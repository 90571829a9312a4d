/*
 * Draws two concentric rings over dotted guide circles, with an animated number and an optional
 * label in the center. setData sums the items' values for the total. setDataWithTotal then copies
 * the list, takes the overall sweep angle from ChartUtils and starts the animation. The animator
 * moves currentAngle from 12 o'clock to the end of that sweep over one second. On each frame the
 * rings are cut off at currentAngle until they reach their own sweep, and the center number grows
 * in proportion. The first list item drives the inner ring and the second the outer ring.
 */
package net.fenrezo.android.ui.widget.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.widget.chart.render.ChartUtils;
import net.fenrezo.android.ui.widget.chart.model.BaseChartDataModel;

/**
 * 双环复合饼形图
 */

public class DoubleRingChartView extends View {
    private List<BaseChartDataModel> dataList;
    private float totalValue;

    /**
     * Side of the square drawing area in pixels. It stays at 160dp unless onMeasure gets an exact
     * width or height.
     */
    private int viewSize = ScreenUtils.dpToPx(160.0F);
    private int insideStrokeSize = ScreenUtils.dpToPx(15.0F);
    private int outsideStrokeSize = ScreenUtils.dpToPx(5.0F);

    /**
     * Empty space between the inner edge of the outer ring and the outer edge of the inner ring.
     */
    private int ringGap = ScreenUtils.dpToPx(5.0F);

    private String centerLabel;
    private float centerLabelSize = ScreenUtils.spToPx(12.0F);
    private int centerLabelColor = Color.parseColor("#8affffff");
    private float centerValueSize = ScreenUtils.spToPx(24.0F);
    private int centerValueColor = Color.WHITE;

    private LabelFormatter valueFormatter;

    private Point center;
    private RectF arcRect;

    private Paint dashPaint;
    private Paint ringPaint;
    private Paint textPaint;

    /**
     * Canvas angles run clockwise from 3 o'clock, so -90 starts every ring at 12 o'clock.
     */
    private final float startAngle = -90;
    /**
     * End of the animation, measured from startAngle. It is 360 only until data arrives; after
     * that it holds what computeSweepAngles returned.
     */
    private float sweepAngle = 360;

    private ValueAnimator animator;
    /**
     * Animated leading edge of the rings, between startAngle and startAngle + sweepAngle.
     */
    private float currentAngle = startAngle;

    public DoubleRingChartView(Context context) {
        this(context, null);
    }

    public DoubleRingChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleRingChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);

        center = new Point();
        arcRect = new RectF();

        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(Color.LTGRAY);
        Path circle = new Path();
        // Stamps a circle of radius 0.5dp every 15 pixels along each stroked path, with phase 1,
        // which turns the guide circles into dotted lines.
        circle.addCircle(0, 0, ScreenUtils.dpToPx(0.5), Path.Direction.CW);
        dashPaint.setPathEffect(new PathDashPathEffect(circle, 15, 1, PathDashPathEffect.Style.TRANSLATE));

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        initAnimator();
    }

    public void setData(@NonNull List<BaseChartDataModel> data, LabelFormatter valueFormatter) {
        float totalValue = ChartUtils.sumValues(data);
        setDataWithTotal(data, totalValue, valueFormatter);
    }

    public void setDataWithTotal(@NonNull List<BaseChartDataModel> data, float total, LabelFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
        totalValue = total;
        // The chart keeps its own list, so adding or removing entries in the caller's list later
        // does not change what is drawn.
        dataList = new ArrayList<>(data);
        // The result becomes the animation's end; each ring's own sweep is read from its model's
        // temp value in drawRings.
        sweepAngle = ChartUtils.computeSweepAngles(dataList, totalValue);

        startAnimation();
    }

    public void startAnimation() {
        // The range is reset on every call, so a replay starts at 12 o'clock and ends at the
        // current sweep rather than the 360 default the animator was built with.
        animator.setFloatValues(startAngle, startAngle + sweepAngle);
        if (animator != null) {
            animator.start();
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DoubleRingChartView);
        if (typedArray != null) {
            insideStrokeSize = (int) typedArray.getDimension(R.styleable.DoubleRingChartView_dRingInsideStrokeSize, insideStrokeSize);
            outsideStrokeSize = (int) typedArray.getDimension(R.styleable.DoubleRingChartView_dRingOutsideStrokeSize, outsideStrokeSize);
            ringGap = (int) typedArray.getDimension(R.styleable.DoubleRingChartView_dRingGap, ringGap);

            centerLabel = typedArray.getString(R.styleable.DoubleRingChartView_dRingCenterLabelText);
            centerLabelSize = typedArray.getDimension(R.styleable.DoubleRingChartView_dRingCenterLabelSize, centerLabelSize);
            centerValueSize = typedArray.getDimension(R.styleable.DoubleRingChartView_dRingCenterValueSize, centerValueSize);
            centerLabelColor = typedArray.getColor(R.styleable.DoubleRingChartView_dRingCenterLabelColor, centerLabelColor);
            centerValueColor = typedArray.getColor(R.styleable.DoubleRingChartView_dRingCenterValueColor, centerValueColor);

            typedArray.recycle();
        }
    }

    private void initAnimator() {
        animator = ValueAnimator.ofFloat(startAngle, startAngle + sweepAngle);
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until data has been set.
        if (dataList != null) {
            drawRings(canvas); //画环
            drawCenterText(canvas); //画圆心文字
        }
    }

    private void drawRings(Canvas canvas) {
        // The outer ring's stroke is centered half a stroke inside the edge, and the inner ring
        // sits a further ringGap inside it. Example: viewSize 480, outer stroke 15, gap 15 and
        // inner stroke 45 give outerRadius 240 - 7 = 233 and innerRadius 240 - 15 - 15 - 22 = 188,
        // with integer division dropping the halves.
        int innerRadius = viewSize / 2 - outsideStrokeSize - ringGap - insideStrokeSize / 2;
        int outerRadius = viewSize / 2 - outsideStrokeSize / 2;

        // 绘制小圆虚线
        drawDashCircle(canvas, innerRadius);
        // 绘制大圆虚线
        drawDashCircle(canvas, outerRadius);

        //绘制实线环
        BaseChartDataModel innerCircleData = dataList.get(0);
        if (innerCircleData != null) {
            drawRing(canvas, insideStrokeSize, innerRadius, innerCircleData.getTempValue(), innerCircleData.getColor());
        }

        BaseChartDataModel outerCircleData = dataList.get(1);
        if (outerCircleData != null) {
            drawRing(canvas, outsideStrokeSize, outerRadius, outerCircleData.getTempValue(), outerCircleData.getColor());
        }
    }

    /**
     * 绘制虚线圆
     *
     * @param radius 半径
     */
    private void drawDashCircle(Canvas canvas, float radius) {
        canvas.drawCircle(center.x, center.y, radius, dashPaint);
    }

    /**
     * 绘制实线环
     *
     * @param strokeSize 环粗细
     * @param radius     环半径
     * @param sweepAngle 扫过的角度（动画结束时即为从环的起始点顺时针转过的角度）
     * @param color      环的颜色
     */
    private void drawRing(Canvas canvas, int strokeSize, float radius, float sweepAngle, @ColorInt int color) {
        //按动画进度截取角度
        float fixAngle = (startAngle + sweepAngle >= currentAngle) ? (currentAngle - startAngle) : sweepAngle;
        //画环
        ringPaint.setStrokeWidth(strokeSize);
        ringPaint.setColor(color);
        arcRect.set(
                center.x - radius,
                center.y - radius,
                center.x + radius,
                center.y + radius);

        // fixAngle is the part of this ring's sweep the animation has reached. For a 120-degree
        // ring with currentAngle at 0, -90 + 120 = 30 is at least 0, so 90 degrees are drawn. Once
        // currentAngle passes 30, the full 120 stays, so a shorter ring stops growing before a
        // longer one.
        canvas.drawArc(arcRect, startAngle, fixAngle, false, ringPaint);
    }

    /**
     * 绘制中心文字
     */
    private void drawCenterText(Canvas canvas) {
        // 中心数值文字
        textPaint.setTextSize(centerValueSize);
        textPaint.setColor(centerValueColor);
        // Example: total 200 with sweep 270 and currentAngle 45, which is 135 degrees in, shows
        // 100; at the end of the animation the full total shows.
        float drawValue = totalValue * (currentAngle - startAngle) / sweepAngle; //根据动画过程变化的数值
        // Without a formatter, String.valueOf prints the float, so intermediate frames show
        // fractional values.
        String text = valueFormatter == null ? String.valueOf(drawValue) : valueFormatter.format(drawValue);
        ChartUtils.drawCenteredText(canvas, text, center.x, center.y + ScreenUtils.dpToPx(8.0F), textPaint);

        // 中心标题
        if (!TextUtils.isEmpty(centerLabel)) {
            textPaint.setTextSize(centerLabelSize);
            textPaint.setColor(centerLabelColor);
            float fontHeight = ChartUtils.getFontHeight(textPaint);
            // The value's position is 8dp below the center; the label's is 5dp plus half a font
            // height above it, keeping the two lines apart.
            ChartUtils.drawCenteredText(canvas, centerLabel, center.x, (int) (center.y - ScreenUtils.dpToPx(5.0F) - fontHeight / 2), textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // An exact width or height sizes the chart to the smaller content side. For example, an
        // exact width of 400 with an AT_MOST height of 1000 and no padding gives viewSize 400.
        // Otherwise viewSize keeps its previous value.
        if (modeWidth == MeasureSpec.EXACTLY || modeHeight == MeasureSpec.EXACTLY) {
            sizeWidth = sizeWidth - getPaddingLeft() - getPaddingRight();
            sizeHeight = sizeHeight - getPaddingTop() - getPaddingBottom();
            viewSize = Math.min(sizeWidth, sizeHeight);
        }

        // The view is always square around viewSize with the padding added back, and center marks
        // the middle of the content area.
        setMeasuredDimension(viewSize + getPaddingLeft() + getPaddingRight(), viewSize + getPaddingTop() + getPaddingBottom());
        center.set(viewSize / 2 + getPaddingLeft(), viewSize / 2 + getPaddingTop());
    }

    public void setCenterLabelText(String text) {
        centerLabel = text;
        invalidate();
    }

    public void setValueFormatter(LabelFormatter formatter) {
        // Only stored; the next animation frame or redraw picks it up.
        this.valueFormatter = formatter;
    }
}
