/*
 * Draws an animated ring chart: each data item becomes an arc whose sweep is the model's temp
 * value, laid out clockwise from the top around a central hole, with the running total and an
 * optional label in the middle. setData copies the list, passes it to
 * ChartUtils.computeSliceAngles and sums the total, then restarts a one-second animator that grows
 * animatedAngle from -90 to 270. Each draw clips the arcs and the center value to that angle. When
 * no animation is running and shadowRadius is positive, the ring is first painted into an
 * offscreen bitmap whose alpha is drawn blurred beneath the real ring. onMeasure sets the center
 * and ring thickness that all drawing uses.
 */
package net.fenrezo.android.ui.widget.chart;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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

public class RingPieChartView extends View {
    private Paint textPaint, ringPaint, shadowPaint;
    private Point center;
    private Canvas shadowCanvas;
    /**
     * Diameter of the empty center in pixels; the arcs start at its edge.
     */
    private int holeSize = ScreenUtils.dpToPx(115f);
    /**
     * strokeWidth is the full ring thickness set in onMeasure; diameter defaults to 210dp and is
     * replaced only when a dimension is measured exactly.
     */
    private int strokeWidth, diameter = ScreenUtils.dpToPx(210f);
    private float totalValue;
    private List<BaseChartDataModel> data;
    private String centerLabel, unit;
    private ValueAnimator animator;
    /**
     * Each later slice is thinner by this many pixels times its index.
     */
    private int ringWidthOffset = 0;
    private RectF ringRect;
    private boolean showRingWhenEmpty = true;
    private boolean showCenterInfo = true;
    private float centerLabelSize = ScreenUtils.spToPx(12f);
    private int centerLabelColor = Color.parseColor("#999999");
    private float centerValueSize = ScreenUtils.spToPx(20f);
    private int centerValueColor = Color.parseColor("#212121");
    private LabelFormatter valueFormatter;
    private final float startAngle = -90, fullSweep = 360;
    /**
     * Current end angle of the growing ring; it starts equal to startAngle, so nothing is drawn
     * until the animator runs.
     */
    private float animatedAngle = startAngle;
    private Bitmap shadowBitmap;
    /**
     * Set by each animation frame and by requestLayout so the shadow bitmap is recreated at the
     * next draw that is not animating.
     */
    private boolean needsShadowRedraw = true;

    /**
     * 阴影属性
     */
    private int shadowRadius = ScreenUtils.dpToPx(5f), shadowColor = Color.parseColor("#CCCCCC");

    public RingPieChartView(Context context) {
        this(context, null);
    }

    public RingPieChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingPieChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context, attrs);
    }

    private void initPaints(Context context, AttributeSet attrs) {
        // Attributes are read first so the paints below use the final values; shadowRadius has no
        // attribute and keeps its field default.
        readAttributes(context, attrs);
        center = new Point();
        ringRect = new RectF();
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (shadowRadius > 0) {
            shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shadowPaint.setColor(shadowColor);
            // Applying blur mask for the shadow
            shadowPaint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL));
        }
        // A software layer is needed because BlurMaskFilter is not applied under hardware
        // acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setupAnimator();
    }

    public void setData(@NonNull List<BaseChartDataModel> data) {
        // The list is copied, so later changes to the caller's list do not reach the chart until
        // setData is called again.
        this.data = new ArrayList<>(data);
        // Run on the copy before drawing; drawRing reads each model's temp value as its sweep in
        // degrees.
        ChartUtils.computeSliceAngles(this.data, 0);
        this.totalValue = ChartUtils.sumValues(data);
        // Start animation
        startAnimation();
    }

    public void setDataWithFormatter(@NonNull List<BaseChartDataModel> data, LabelFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
        setData(data);
    }

    public void startAnimation() {
        if (animator != null) {
            // Restarting replays the growth from the top each time data is set.
            animator.start();
        }
    }

    private void readAttributes(Context ctx, AttributeSet attrs) {
        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.RingPieChartView);
        // Without a styled array, the fields keep their declared defaults.
        if (a == null) {
            return;
        }

        holeSize = (int) a.getDimension(R.styleable.RingPieChartView_rPieCenterHoleSize, holeSize);
        ringWidthOffset = (int) a
                .getDimension(R.styleable.RingPieChartView_rPieRingWidthOffset, ringWidthOffset);
        centerLabel = a.getString(R.styleable.RingPieChartView_rPieCenterLabelText);
        centerLabelSize = a.getDimension(R.styleable.RingPieChartView_rPieCenterLabelSize, centerLabelSize);
        centerValueSize = a.getDimension(R.styleable.RingPieChartView_rPieCenterValueSize, centerValueSize);
        centerLabelColor = a.getColor(R.styleable.RingPieChartView_rPieCenterLabelColor, centerLabelColor);
        centerValueColor = a.getColor(R.styleable.RingPieChartView_rPieCenterValueColor, centerValueColor);
        showRingWhenEmpty = a.getBoolean(R.styleable.RingPieChartView_rPieShowRingWhenEmpty, showRingWhenEmpty);
        showCenterInfo = a.getBoolean(R.styleable.RingPieChartView_rPieShowCenterInfo, showCenterInfo);
        a.recycle();
    }

    private void setupAnimator() {
        // Animates from -90 to 270, one full turn starting at the top.
        animator = ValueAnimator.ofFloat(startAngle, startAngle + fullSweep);
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedAngle = (float) animation.getAnimatedValue();
                needsShadowRedraw = true;
                invalidate();
            }
        });
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        // The shadow is skipped while animating, so the blurred copy appears only once the ring is
        // complete.
        if (shadowRadius > 0 && !animator.isRunning()) {
            if (needsShadowRedraw || shadowBitmap == null || shadowCanvas == null) {
                // The bitmap matches the canvas size and is replaced only when flagged or missing,
                // not on every draw.
                shadowBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                shadowCanvas = new Canvas(shadowBitmap);
                needsShadowRedraw = false;
            }
            // Cleared each time because drawRing paints over whatever the bitmap already holds.
            shadowBitmap.eraseColor(Color.TRANSPARENT);
            drawRing(shadowCanvas);
            drawShadow(canvas);
        }
        // The ring is drawn after the shadow so it sits on top of the blur.
        drawRing(canvas);
        drawCenterInfo(canvas);
    }

    @Override
    public void requestLayout() {
        needsShadowRedraw = true;
        super.requestLayout();
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    private void drawRing(Canvas canvas) {
        // With a zero total, one gray full-turn arc at index 0 is drawn, still clipped by the
        // animation; nothing is drawn if showRingWhenEmpty is false.
        if (totalValue == 0) {
            if (showRingWhenEmpty)
                drawRingSegment(canvas, startAngle, fullSweep, 0, Color.GRAY);
            return;
        }

        float currentAngle = startAngle;
        for (int i = 0; i < data.size(); i++) {
            BaseChartDataModel chartValue = data.get(i);
            if (chartValue.getTempValue() == 0) {// 略过0度粗的环
                continue;
            }

            // Each call returns the sweep actually drawn, so currentAngle tracks where the next
            // slice starts.
            currentAngle += drawRingSegment(canvas, currentAngle, chartValue.getTempValue(), i, chartValue.getColor());

            if (currentAngle >= animatedAngle) {// 最后一个环可能被绘制的过长, 则break
                break;
            }
        }
    }

    private float drawRingSegment(Canvas canvas, float startAngle, float sweepAngle, int index, @ColorInt int color) {
        if (startAngle + sweepAngle >= animatedAngle) {// 角度过大,截取.
            // Example: with animatedAngle 0, a slice starting at -90 and sweeping 120 draws only
            // 90 degrees.
            sweepAngle = animatedAngle - startAngle;
        }

        // Example: diameter 600 and holeSize 300 give strokeWidth 150; with an offset of 10, index
        // 2 uses 130 and radius 215, so the inner edge stays on the hole and only the outer edge
        // shrinks.
        int strokeWidth = this.strokeWidth - ringWidthOffset * index;
        ringPaint.setStrokeWidth(strokeWidth);
        int radius = holeSize / 2 + strokeWidth / 2;
        ringRect.set(center.x - radius, center.y - radius, center.x + radius, center.y + radius);

        ringPaint.setColor(color);
        canvas.drawArc(ringRect, startAngle, sweepAngle, false, ringPaint);

        return sweepAngle;
    }

    private void drawShadow(Canvas canvas) {
        // extractAlpha keeps only the ring's shape, which shadowPaint then draws blurred in
        // shadowColor.
        Bitmap offsetShadowBmp = shadowBitmap.extractAlpha();
        canvas.drawBitmap(offsetShadowBmp, 0, 0, shadowPaint);
    }

    private void drawCenterInfo(Canvas canvas) {
        if (!showCenterInfo) {
            return;
        }

        textPaint.setTextSize(centerValueSize);
        textPaint.setColor(centerValueColor);

        // Counts up with the animation: a total of 200 with animatedAngle 90 shows 200 * 180 / 360
        // = 100.
        float displayValue = totalValue * (animatedAngle - startAngle) / fullSweep;
        String displayValueStr = valueFormatter == null ? String.valueOf(displayValue) : valueFormatter.format(displayValue);
        if (!TextUtils.isEmpty(unit)) {
            displayValueStr = displayValueStr + unit;
        }
        // The value sits 5dp below center; the label, when set, sits half a font height above a
        // point 5dp above center.
        ChartUtils.drawCenteredText(canvas, displayValueStr, center.x, center.y + ScreenUtils.dpToPx(5f), textPaint);

        if (!TextUtils.isEmpty(centerLabel)) {
            textPaint.setTextSize(centerLabelSize);
            textPaint.setColor(centerLabelColor);
            float fontHeight = ChartUtils.getFontHeight(textPaint);
            ChartUtils.drawCenteredText(canvas, centerLabel, center.x, (int) (center.y - ScreenUtils.dpToPx(5f) - fontHeight / 2), textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int xMode = MeasureSpec.getMode(widthMeasureSpec);
        int yMode = MeasureSpec.getMode(heightMeasureSpec);
        int xSize = MeasureSpec.getSize(widthMeasureSpec);
        int ySize = MeasureSpec.getSize(heightMeasureSpec);
        // The diameter follows the given size only when a dimension is exact; if both are AT_MOST
        // or UNSPECIFIED, the current diameter is kept.
        if (xMode != MeasureSpec.AT_MOST && xMode != MeasureSpec.UNSPECIFIED || yMode != MeasureSpec.AT_MOST && yMode != MeasureSpec.UNSPECIFIED) {
            // An UNSPECIFIED side counts as unlimited so min picks the other side; for example,
            // exact width 300, unspecified height, no padding and shadowRadius 10 give diameter
            // 280 and a 300 by 300 view.
            int xAvail = xMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : xSize - getPaddingLeft() - getPaddingRight() - shadowRadius * 2;
            int yAvail = yMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : ySize - getPaddingTop() - getPaddingBottom() - shadowRadius * 2;
            diameter = Math.min(xAvail, yAvail);
        }

        setMeasuredDimension(diameter + getPaddingLeft() + getPaddingRight() + shadowRadius * 2, diameter + getPaddingTop() + getPaddingBottom() + shadowRadius * 2);
        // The center leaves room for padding and the shadow margin on the top and left.
        center.set(diameter / 2 + getPaddingLeft() + shadowRadius, diameter / 2 + getPaddingTop() + shadowRadius);
        // Ring thickness fills the space between the hole and the outer diameter.
        this.strokeWidth = (diameter - holeSize) / 2;
    }

    public void setCenterLabelText(String centerLabel) {
        // Redraws at once, while setUnit and setValueFormatter take effect at the next draw.
        this.centerLabel = centerLabel;
        invalidate();
    }

    public void setValueFormatter(LabelFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public void setShowRingWhenEmpty(boolean showRingWhenEmpty) {
        this.showRingWhenEmpty = showRingWhenEmpty;
    }
}
