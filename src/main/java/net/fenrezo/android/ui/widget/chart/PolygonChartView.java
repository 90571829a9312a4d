/*
 * Draws an animated radar chart: each entry of data is one spoke with its label, and the value at
 * position k in every entry belongs to series k, drawn as one filled polygon. prepareData fixes
 * the scale maximum, pads the data to at least three spokes, sets the angle between spokes, builds
 * one path and translucent colour per series, and restarts the growth animation. Each frame moves
 * the origin to the view centre, then draws grid rings and spokes, labels, series polygons, points
 * and the tag. drawValues writes the last series' vertex positions, which drawPoints, drawTag and
 * the touch handler selectAt read.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.MathUtils;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.StringUtils;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.tools.TimedFloatAnimator;
import net.fenrezo.android.ui.widget.chart.model.ArrayChartDataModel;
import net.fenrezo.android.ui.widget.chart.render.ChartUtils;

public class PolygonChartView extends BaseCustomView<List<ArrayChartDataModel>> {

    /**
     * Alpha applied to each series colour for its fill.
     */
    public static final int FILL_ALPHA = 120;
    public static final int tagGap = ScreenUtils.dpToPx(2);
    public static final int tagHeight = ScreenUtils.dpToPx(20);
    public static final int tagPadding = ScreenUtils.dpToPx(12);
    public static final int tagCornerRadius = ScreenUtils.dpToPx(10);
    public static final int pointRingWidth = ScreenUtils.dpToPx(2);
    public static final int pointHaloColor = Color.parseColor("#ddffffff");
    public static final int shadowColor = Color.parseColor("#22000000");
    public static final int shadowOffset = ScreenUtils.dpToPx(0.5f);
    public static final int tagShadowOffset = ScreenUtils.dpToPx(1);
    /**
     * Fewer spokes cannot form a polygon, so prepareSeries pads the data up to this count.
     */
    private static final int MIN_SERIES_COUNT = 3;

    /**
     * Set by selectAt: true for the first half of the spokes, which places the tag to the right of
     * the point.
     */
    private boolean tagOnRight = false;
    private int selectedIndex = -1;
    /**
     * Colour of the last series, updated by drawValues and used for the points and the tag.
     */
    private int highlightColor;
    /**
     * Formatted value of the selected spoke's last series; empty text hides the tag.
     */
    private String tagText = "";
    private String suffix;
    private float tagTextSize;
    private int tagTextColor;

    // region 公共样式属性
    private int labelMargin;
    private int labelColor;
    private int gridColor;
    private float textSize;
    private float labelHeight;
    /**
     * Width of the suffix at tagTextSize, added to the tag width.
     */
    private float suffixWidth;

    /**
     * Radians between neighbouring spokes, and the angle of spoke 0.
     */
    private double angleStep;
    private double startAngle;
    private int gridStrokeWidth;
    /**
     * Number of grid rings counting the centre, read from pcv_calibrationCount.
     */
    private int ringCount;
    /**
     * Number of spokes, data.size() after padding.
     */
    private int seriesCount;

    private Path gridPath;
    private Path axisPath;
    private RectF tagRect;
    private Rect tagTextBounds;
    private boolean showPoints;
    private int pointRadius;

    /**
     * plotRadius is where labels sit; gridRadius is the outer ring, smaller by the label margin
     * and label height; ringStep is the distance between rings. prepareCanvas computes all three
     * every frame.
     */
    private float gridRadius;
    private float plotRadius;
    /**
     * Scale maximum: pcv_calibrationMaxValue if set, otherwise computed once from the data.
     */
    private float maxValue;
    private float animProgress;

    private float ringStep;
    private TimedFloatAnimator progressAnimator;
    /**
     * One point per original, unpadded entry, centre-relative, holding the last series' vertex on
     * that spoke.
     */
    private List<PointF> vertices;
    private List<Path> fillPaths;
    private List<Integer> fillColors;

    // endregion

    public PolygonChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getDesiredHeight(int targetWidth) {
        return ScreenUtils.dpToPx(200);
    }

    @Override
    public void prepareData() {
        if (CollectionUtils2.isEmpty(data)) {
            return;
        }

        // New data clears the selection, so no tag shows until the next touch.
        selectedIndex = -1;
        // The maximum is found before prepareSeries pads the data.
        computeMaxValue();
        prepareSeries();
        onReady();
    }

    @Override
    public void onReady() {
        super.onReady();
        animProgress = 0;
        // Restarts growth from the centre; the animator callback raises animProgress and requests
        // redraws.
        progressAnimator.startPeriodic(50, 20);
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (CollectionUtils2.isEmpty(data)) {
            return;
        }

        // prepareCanvas translates to the centre and sets the radii, so every later step draws in
        // centre-relative coordinates.
        prepareCanvas(canvas);
        drawGrid(canvas);
        drawLabels(canvas);
        drawValues(canvas);
        drawPoints(canvas);
        drawTag(canvas);
        // Leaves the shared paint without a shadow for whatever draws next.
        paint.clearShadowLayer();
    }

    private void drawPoints(Canvas canvas) {
        // A shadowed halo disc per point, then an unshadowed highlight disc on each, leaves a halo
        // ring pointRingWidth wide.
        if (showPoints) {
            paint.setStyle(Paint.Style.FILL);
            //画个阴影
            paint.setShadowLayer(4, shadowOffset, shadowOffset, shadowColor);
            for (PointF point : vertices) {
                paint.setColor(pointHaloColor);
                canvas.drawCircle(point.x, point.y, pointRadius, paint);
            }
            paint.clearShadowLayer();
            for (PointF point : vertices) {
                paint.setColor(highlightColor);
                canvas.drawCircle(point.x, point.y, pointRadius - pointRingWidth, paint);
            }
        }
    }


    private void drawTag(Canvas canvas) {
        if (TextUtils.isEmpty(tagText) || selectedIndex < 0 || CollectionUtils2.isEmpty(data) || CollectionUtils2.isEmpty(vertices)) {
            return;
        }
        // vertices holds only unpadded spokes, so a selection past its end draws nothing.
        if (selectedIndex >= vertices.size()) {
            return;
        }

        PointF point = vertices.get(selectedIndex);
        float tagX;
        // Right-side tags start a gap beyond the point's circle; left-side tags end the same gap
        // before it, so their left edge subtracts the full tag width.
        if (tagOnRight) {
            tagX = point.x + pointRadius + tagGap;
        } else {
            tagX = point.x - pointRadius - tagGap - suffixWidth - tagTextBounds.width() - tagPadding * 2;
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(highlightColor);
        paint.setShadowLayer(5, tagShadowOffset, tagShadowOffset, shadowColor);

        //绘制标签
        tagRect.set(tagX, point.y - tagHeight / 2, suffixWidth + tagX + tagTextBounds.width() + tagPadding * 2, point.y + tagHeight / 2);
        canvas.drawRoundRect(tagRect, tagCornerRadius, tagCornerRadius, paint);

        //绘制文字
        paint.clearShadowLayer();
        paint.setColor(tagTextColor);
        paint.setTextSize(tagTextSize);
        // The text centres because drawLabels set CENTER alignment earlier in the same frame; x is
        // the middle of the text-plus-suffix area.
        canvas.drawText(tagText + suffix, tagX + tagPadding + (tagTextBounds.width() + suffixWidth) / 2, point.y + tagTextBounds.height() / 2, paint);
    }

    private void prepareCanvas(Canvas canvas) {
        // Not wrapped in save/restore, so the translation holds for the rest of drawContent.
        canvas.translate(viewWidth / 2, viewHeight / 2);
        //计算绘制半径
        plotRadius = Math.min(viewWidth, viewHeight) * 0.5f;
        gridRadius = plotRadius - labelMargin - labelHeight;
        ringStep = gridRadius / (ringCount - 1);

        // With four spokes the first points right (angle 0); otherwise it points up, since
        // sin(-90°) is -1 and canvas y grows downward. Angles grow clockwise on screen.
        startAngle = seriesCount == 4 ? 0 : Math.toRadians(-90);
    }

    private void drawLabels(Canvas canvas) {
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(labelColor);
        paint.setTextAlign(Paint.Align.CENTER);
        // Lowering the baseline by 0.3 of the line height roughly centres text on its spoke end;
        // the clamp keeps y between -plotRadius + 0.9 * labelHeight and plotRadius - offset, so
        // top and bottom labels stay inside the view.
        float offset = labelHeight * 0.3f;
        for (int i = 0; i < seriesCount; i++) {
            String text = data.get(i).getText();
            // Entries with empty text get no label.
            if (!TextUtils.isEmpty(text)) {
                double tempAngle = startAngle + angleStep * i;
                float tempY = (float) (Math.sin(tempAngle) * plotRadius);
                float tempX = (float) (Math.cos(tempAngle) * plotRadius);
                tempY = StringUtils.clamp(tempY + offset, -plotRadius + labelHeight * 0.9f, plotRadius - offset);
                canvas.drawText(text, tempX, tempY, paint);
            }
        }
    }

    private void drawValues(Canvas canvas) {
        // The outer loop walks spokes and the inner loop series, so each series path gains one
        // vertex per spoke in angle order.
        ChartUtils.resetPaths(fillPaths);
        for (int i = 0; i < seriesCount; i++) {
            List<ArrayChartDataModel.ChartModel> list = data.get(i).getList();
            if (CollectionUtils2.isEmpty(list)) {
                continue;
            }

            int size = list.size() - 1;
            for (int index = 0; index <= size; index++) {
                // Series paths are counted from the first entry, so every entry must hold no more
                // values than it.
                Path path = fillPaths.get(index);
                double tempAngle = startAngle + angleStep * i;
                ArrayChartDataModel.ChartModel model = list.get(index);
                // Each ratio is capped at animProgress, so vertices grow out together and stop at
                // their own ratio: with maxValue 100 and value 60, progress 0.3 puts the vertex at
                // 0.3 * gridRadius, and from progress 0.6 on it stays at 0.6 * gridRadius.
                float value = model.getValue() / maxValue;
                float x = (float) (Math.cos(tempAngle) * gridRadius);
                float y = (float) (Math.sin(tempAngle) * gridRadius);
                if (value > animProgress) {
                    value = animProgress;
                }
                x = value * x;
                y = value * y;
                // Only the last series' vertices on unpadded spokes are recorded; highlightColor
                // ends as that series' colour on the last such spoke.
                if (index == size && i < vertices.size()) {
                    vertices.get(i).set(x, y);
                    highlightColor = model.getColor();
                }
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < fillPaths.size(); i++) {
            Path path = fillPaths.get(i);
            // Closing joins the last spoke's vertex back to spoke 0.
            path.close();
            paint.setColor(fillColors.get(i));
            canvas.drawPath(path, paint);
        }
    }

    private void drawGrid(Canvas canvas) {
        paint.setColor(gridColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(gridStrokeWidth);
        for (int times = 0; times < ringCount; times++) {
            // Ring radius is times * ringStep, so ring 0 collapses to the centre.
            float currentRadius = times * ringStep;
            gridPath.reset();
            int seriesCount = this.seriesCount;
            for (int i = 0; i < seriesCount; i++) {
                double tempAngle = startAngle + angleStep * i;
                float x = (float) (Math.cos(tempAngle) * currentRadius);
                float y = (float) (Math.sin(tempAngle) * currentRadius);
                if (i == 0) {
                    gridPath.moveTo(x, y);
                } else {
                    gridPath.lineTo(x, y);
                }
                //最外圈时绘制中心到顶点的轴线
                if (times == ringCount - 1) {
                    axisPath.reset();
                    axisPath.moveTo(0, 0);
                    axisPath.lineTo(x, y);
                    canvas.drawPath(axisPath, paint);
                }
            }
            gridPath.close();
            canvas.drawPath(gridPath, paint);
        }
    }

    private void computeMaxValue() {
        // pcv_calibrationMaxValue defaults to Float.MIN_VALUE, the smallest positive float, which
        // marks it unset; any larger value is kept as a fixed scale. Once computed here maxValue
        // also exceeds it, so later calls keep the first scale.
        if (maxValue > Float.MIN_VALUE) {
            return;
        }

        for (ArrayChartDataModel tempModel : data) {
            List<ArrayChartDataModel.ChartModel> tempList = tempModel.getList();
            for (ArrayChartDataModel.ChartModel chartModel : tempList) {
                if (chartModel.getValue() > maxValue) {
                    maxValue = chartModel.getValue();
                }
            }
        }
        // The last tick value becomes the maximum, so the outer ring matches a tick rather than
        // the raw largest value.
        List<Integer> values = ChartUtils.computeTickValues(ringCount, maxValue);
        maxValue = values.get(values.size() - 1);
    }

    @Override
    public void initAttributes(Context context, AttributeSet attrs) {
        // Software layer so the shadow layers set on circles and round rectangles are rendered.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PolygonChartView);
        labelColor = array.getColor(R.styleable.PolygonChartView_pcv_textColor,
                Color.parseColor("#757575"));
        textSize = array.getDimensionPixelSize(R.styleable.PolygonChartView_pcv_textSize,
                ScreenUtils.spToPx(13));
        labelMargin = array.getDimensionPixelSize(R.styleable.PolygonChartView_pcv_textChartMargin, ScreenUtils.dpToPx(4));
        gridStrokeWidth = array.getDimensionPixelSize(R.styleable.PolygonChartView_pcv_calibrationStrokeWidth, ScreenUtils.dpToPx(0.6f));
        gridColor = array.getColor(R.styleable.PolygonChartView_pcv_calibrationColor, Color.parseColor("#dedede"));
        ringCount = array.getInt(R.styleable.PolygonChartView_pcv_calibrationCount, 6);
        showPoints = array.getBoolean(R.styleable.PolygonChartView_pcv_isShowPoint, true);
        maxValue = array.getFloat(R.styleable.PolygonChartView_pcv_calibrationMaxValue, Float.MIN_VALUE);
        pointRadius = array.getDimensionPixelSize(R.styleable.PolygonChartView_pcv_pointRadius, ScreenUtils.dpToPx(6));
        tagTextSize = array.getDimensionPixelSize(R.styleable.PolygonChartView_pcv_tagTextSize, ScreenUtils.spToPx(12));
        tagTextColor = array.getColor(R.styleable.PolygonChartView_pcv_tagTextColor, Color.WHITE);
        suffix = array.getString(R.styleable.PolygonChartView_pvc_suffixString);
        array.recycle();
        // TypedArray.getString returns null for a missing attribute; an empty suffix lets
        // concatenation and measuring skip null checks.
        if (suffix == null) {
            suffix = "";
        }

        // Measured at tagTextSize, the size selectAt uses for the tag text, so the two widths add
        // up.
        measureSuffix();

        tagRect = new RectF(0, 0, 0, 0);
        tagTextBounds = new Rect(0, 0, 0, 0);
        gridPath = new Path();
        axisPath = new Path();

        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Line height of the label font, used for the label ring radius and the label offsets in
        // drawLabels.
        labelHeight = fontMetrics.descent - fontMetrics.ascent;
        paint.setTextAlign(Paint.Align.CENTER);

        //动画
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

        // Refilled per series by prepareSeries.
        fillPaths = new ArrayList<>(2);
        fillColors = new ArrayList<>(2);
        // Each touch event selects the nearest point; returning false does not consume the event.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectAt(event.getX(), event.getY());
                return false;
            }
        });
    }


    private void selectAt(float x, float y) {
        if (CollectionUtils2.isEmpty(vertices) || CollectionUtils2.isEmpty(data)) {
            return;
        }
        int minIndex = -1;
        // Finds the vertex nearest the touch by squared distance; vertices are centre-relative, so
        // half the view size is added to compare them with the touch's view coordinates. Before
        // the first drawValues every vertex sits at the centre.
        float minValue = Integer.MAX_VALUE;
        float currentX = viewWidth * 0.5f;
        float currentY = viewHeight * 0.5f;
        for (int i = 0; i < vertices.size(); i++) {
            float value = MathUtils.distanceSquared(vertices.get(i).x + currentX,
                    vertices.get(i).y + currentY, x, y);
            if (value < minValue) {
                minIndex = i;
                minValue = value;
            }
        }
        // A touch nearest the already selected vertex changes nothing.
        if (minIndex < 0 || minIndex == selectedIndex) {
            return;
        }

        selectedIndex = minIndex;
        // With 5 spokes, floor(2.5) = 2, so spokes 0 to 2 (top and right side) get right-hand tags
        // and 3 to 4 left-hand ones.
        tagOnRight = (selectedIndex <= Math.floor(seriesCount * 0.5f));
        List<ArrayChartDataModel.ChartModel> list = data.get(selectedIndex).getList();
        if (CollectionUtils2.isEmpty(list)) {
            tagText = "";
            tagTextBounds.set(0, 0, 0, 0);
        } else {
            // Shows the last series' value, matching the recorded vertex; bounds are measured at
            // tagTextSize so drawTag can size and centre the tag.
            tagText = StringUtils.formatFloat(list.get(list.size() - 1).getValue());
            paint.setTextSize(tagTextSize);
            paint.getTextBounds(tagText, 0, tagText.length(), tagTextBounds);
        }
        invalidate();
    }


    private void measureSuffix() {
        if (TextUtils.isEmpty(suffix)) {
            suffixWidth = 0;
        } else {
            paint.setTextSize(tagTextSize);
            suffixWidth = paint.measureText(suffix);
        }
    }

    private void prepareSeries() {
        // The value count comes from the first entry and sizes the padding entries.
        int maxValueCount = data.get(0).getList().size();
        seriesCount = data.size();

        // Vertices are allocated before padding, so padded spokes never get points, a tag or a
        // touch target.
        vertices = new ArrayList<>(seriesCount);
        for (int index = 0; index < seriesCount; index++) {
            vertices.add(new PointF(0, 0));
        }

        //补齐
        while (data.size() < MIN_SERIES_COUNT) {
            ArrayChartDataModel model = new ArrayChartDataModel(maxValueCount);
            data.add(model);
        }

        seriesCount = data.size();
        // Example: 5 spokes give 72 degrees between neighbours.
        angleStep = Math.toRadians(360.0f / seriesCount);

        List<ArrayChartDataModel.ChartModel> list = data.get(0).getList();
        fillPaths.clear();
        fillColors.clear();
        // One path and one translucent fill colour per value of the first entry.
        for (int i = 0; i < list.size(); i++) {
            fillPaths.add(new Path());
            fillColors.add(StatusBarUtil.withAlpha(list.get(i).getColor(), FILL_ALPHA));
        }
    }

}
