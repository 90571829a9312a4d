/*
 * Draws several lines across a row of evenly spaced x positions: one position per
 * ArrayChartDataModel, one line per item in its list, and a grid line and label under each
 * position. prepareData fixes the line count and colours from the first entry and picks the y-axis
 * maximum. drawContent then derives the geometry and draws the grid, labels, lines, extra text and
 * value tag in that order, because the later steps read values that the lines pass stores. An
 * animator reveals the lines from left to right. Touches select the nearest position, and the
 * value of its last line is shown in a tag.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.StringUtils;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.tools.TimedFloatAnimator;
import net.fenrezo.android.ui.widget.chart.model.ArrayChartDataModel;
import net.fenrezo.android.ui.widget.chart.model.ArrayChartDataModel.ChartModel;
import net.fenrezo.android.ui.widget.chart.render.ChartUtils;

/**
 * 竖向的线形图
 */
public class VerticalLineChartView extends BaseCustomView<List<ArrayChartDataModel>> {
    public static final int shadowOffset = ScreenUtils.dpToPx(1);
    public static final int tagHeight = ScreenUtils.dpToPx(20);
    public static final int tagPaddingHorizontal = ScreenUtils.dpToPx(10);
    public static final int tagCornerRadius = ScreenUtils.dpToPx(20);
    public static final int chartTopMargin = ScreenUtils.dpToPx(20);
    public static final int tagArrowWidth = ScreenUtils.dpToPx(12);
    public static final int tagRadius = ScreenUtils.dpToPx(10);
    public static final int shadowColor = Color.parseColor("#33000000");

    /**
     * Tag placement codes returned by computeTagSide and handled by layoutTag. FLAG_SHOW_TAG_LEFT
     * lays the tag out to the right of the point, and FLAG_SHOW_TAG_RIGHT lays it out to its left.
     */
    private static final int FLAG_SHOW_TAG_RIGHT = 0;
    private static final int FLAG_SHOW_TAG_TOP = 1;
    private static final int FLAG_SHOW_TAG_LEFT = 2;
    private static final int FLAG_SHOW_TAG_BOTTOM = 3;

    private static final int gridLineWidth = ScreenUtils.dpToPx(0.5f);
    private static final int bottomPadding = ScreenUtils.dpToPx(10);
    private static final int pointHighlightColor = Color.parseColor("#11ffffff");
    private static final int pointGlowColor = Color.parseColor("#22ffffff");
    private static final int pointRingOffset = ScreenUtils.dpToPx(5.5f);

    private int textSize; // 底部字号
    private int textNormalColor;
    private int textSelectedColor;
    private int calibrationNormalColor; // 标尺颜色
    private int calibrationSelectedColor; // 标尺颜色
    private float lineStrokeWidth; // 线条粗细
    private int pointRadius; // 提示点半径
    private int tagTextSize; // 提示框文字大小
    private int tagTextColor; // 提示框文字颜色 
    private int tagBackgroundColor; // 提示框背景色

    private int maxIndex; // 最大绘制索引
    /**
     * -1 means nothing is selected, and drawTag then draws no tag.
     */
    private int selectedIndex = -1; // 选择的点索引
    private BlurMaskFilter glowFilter; // 绘制发光的点
    private float xStep; // 相邻点的横向间距

    private float chartHeight, chartWidth;
    private float textHeight;
    private float topOffset; // 顶部偏移

    /**
     * Y of the first line's first point in chart coordinates, below topOffset. drawLines writes it
     * and drawExtraText reads it.
     */
    private float firstPointY;
    private ChartModel selectedModel; // 选择的点
    private String selectedText;
    private TimedFloatAnimator animator;
    private float animProgress; // 动画完成进度
    /**
     * A value of Float.MIN_VALUE or less means no maximum was given, and prepareData derives one.
     */
    private float maxValue; // 最大值
    private boolean showDefaultTag;
    private Path fillPath;
    private int fillColor;
    private RectF tagBounds;
    private float tagTextHeight;
    private String horizontalExtraText; // 首个点旁的辅助文字
    private RectF extraTextBounds; // 首个点的左侧显示的辅助文字区域
    private float extraTextWidth, extraTextHeight;
    private int horizontalExtraTextSize;

    // 每条线的颜色与路径
    private List<Integer> lineColors;
    private List<Path> linePaths; // 每条线一个 path

    private PathEffect dashEffect = new DashPathEffect(new float[]{ScreenUtils.dpToPx(4), ScreenUtils.dpToPx(2), ScreenUtils.dpToPx(4)}, 1);

    public VerticalLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void prepareData() {
        if (CollectionUtils2.isEmpty(this.data)) {
            return;
        }

        // With a single entry maxIndex would be 0 and xStep = chartWidth / maxIndex would not be
        // finite. A copy with empty text, which drawXLabels skips, is therefore put in front, so
        // the same values appear at both ends.
        if (this.data.size() == 1) {
            // 兼容单个元素，插入一个空文字的副本
            List<ChartModel> models = data.get(0).getList();
            final List<ChartModel> newModels = new ArrayList<>(models.size());
            for (ChartModel model : models) {
                newModels.add(new ChartModel(model.getColor(), model.getValue()));
            }
            ArrayChartDataModel newModel = new ArrayChartDataModel("", newModels);
            // 往前面插入一个对象
            this.data.add(0, newModel);
        }

        maxIndex = data.size() - 1;

        // 只取第一个数据的集合
        List<ChartModel> list = data.get(0).getList();

        // The first entry fixes the number of lines. drawLines looks up linePaths by each entry's
        // item index, so no entry may have more items than the first.
        int lineCount = list.size();

        lineColors = new ArrayList<>(lineCount);
        linePaths = new ArrayList<>(lineCount);

        int color;
        for (int i = 0; i < lineCount; i++) {
            color = list.get(i).getColor();
            lineColors.add(color);
            linePaths.add(new Path());
        }

        // Float.MIN_VALUE is the smallest positive float, so this holds for an unset attribute or
        // a non-positive value. The data maximum is replaced by the last of the tick values
        // ChartUtils computes for 6 ticks. Once set, the value stays above the threshold, so later
        // calls keep it until setMaxValue changes it.
        if (maxValue <= Float.MIN_VALUE) {
            // 没有设置最大值，则取所有数据中的最大值并计算刻度
            for (ArrayChartDataModel model : this.data) {
                for (ChartModel model1 : model.getList()) {
                    if (model1.getValue() > maxValue) {
                        maxValue = model1.getValue();
                    }
                }
            }

            List<Integer> values = ChartUtils.computeTickValues(6, maxValue);
            maxValue = values.get(values.size() - 1);
        }

        onReady();
    }

    private void selectMaxPoint() {
        if (!showDefaultTag) {
            // 不默认显示提示框
            return;
        }

        // Ranks entries by their first line's value. The >= lets a later equal value win, and the
        // start of -1 lets any non-negative value be picked. If every list is empty, selectedIndex
        // keeps its value and selectIndex clamps it into range.
        float currentMax = -1;
        float crtMax;
        for (int i = 0; i <= maxIndex; i++) {
            List<ChartModel> entryList = data.get(i).getList();
            if (CollectionUtils2.isEmpty(entryList)) {
                continue;
            }
            crtMax = entryList.get(0).getValue();
            if (crtMax >= currentMax) {
                selectedIndex = i;
                currentMax = crtMax;
            }
        }

        selectIndex(selectedIndex); // 选中第一条线数值最大的点
        // Cleared so the default selection happens only once, on the first draw that has data.
        showDefaultTag = false;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }


    /**
     * 首个点的左侧显示的辅助文字
     */
    public void setHorizontalExtraText(String extraText) {
        this.horizontalExtraText = extraText;
        // Only the width is remeasured, at horizontalExtraTextSize. The height measured in
        // initAttributes is kept.
        measureExtraText();
    }

    @Override
    public void onReady() {
        super.onReady();

        // Setting progress back to 0 hides the lines again, so each new data set is revealed from
        // the left.
        this.animProgress = 0;
        this.animator.startPeriodic(50, 20);
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (CollectionUtils2.isEmpty(this.data)) {
            return;
        }

        // Half a point width is left at each end so the outer points aren't cut off. With
        // viewWidth 1000, pointRadius 20 and maxIndex 4, chartWidth is 960 and xStep is 240, so
        // the points sit at view x 20, 260, 500, 740 and 980.
        final int doublePadding = pointRadius * 2; // 图表两端留出点的宽度
        this.chartWidth = this.viewWidth - doublePadding; // 整个X轴长度
        this.chartHeight = this.viewHeight - topOffset - bottomPadding - textHeight; // 整个Y轴高度
        this.xStep = chartWidth / maxIndex;

        // The order matters: drawLines stores firstPointY and each model's tempValue, which
        // drawExtraText and, through selectMaxPoint, layoutTag read later in this pass.
        drawGrid(canvas);
        drawXLabels(canvas); // 底部的文字
        drawLines(canvas); // 线条
        drawExtraText(canvas); // 第一个绘制点旁边的辅助文字
        drawTag(canvas); // 绘制选中点的提示框
    }

    private void drawExtraText(Canvas canvas) {
        if (TextUtils.isEmpty(horizontalExtraText)) {
            return;
        }
        // firstPointY is relative to the translated chart origin, so topOffset is added to get
        // view coordinates. The pill is tagHeight tall, centred on that y, and as wide as the text
        // plus tagPaddingHorizontal on both sides.
        float centerY = firstPointY + topOffset;
        extraTextBounds.set(pointRadius, centerY - tagHeight * 0.5f, pointRadius + extraTextWidth + tagPaddingHorizontal * 2, centerY + tagHeight * 0.5f);
        paint.setColor(shadowColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(extraTextBounds, tagCornerRadius, tagCornerRadius, paint);
        paint.setColor(textNormalColor);
        paint.setTextSize(horizontalExtraTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // Setting the baseline half the measured text height below the centre leaves the glyphs
        // vertically centred.
        canvas.drawText(horizontalExtraText, extraTextBounds.centerX(), extraTextBounds.centerY() + extraTextHeight * 0.5f, paint);
    }

    private void drawXLabels(Canvas canvas) {
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);

        canvas.save();
        // Moves the origin to the first point's x and to the view's bottom edge, which becomes the
        // text baseline.
        canvas.translate(pointRadius, this.viewHeight);

        String text;
        for (int i = 0; i <= maxIndex; i++) {
            text = this.data.get(i).getText();
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            this.paint.setColor(i == selectedIndex ? textSelectedColor : textNormalColor);
            // The first label starts at its point and the last ends at its point, so neither runs
            // past the view edge. The others are centred.
            if (i == 0) {
                paint.setTextAlign(Paint.Align.LEFT);
            } else if (i == maxIndex) {
                paint.setTextAlign(Paint.Align.RIGHT);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
            }
            canvas.drawText(text, i * xStep, 0, this.paint);
        }
        canvas.restore();
    }

    private void drawTag(Canvas canvas) {
        if (this.showDefaultTag) {
            // 选择默认的点
            selectMaxPoint();
        }

        // selectedModel stays null until selectIndex finds a non-empty list.
        if (this.selectedIndex < 0 || this.selectedModel == null || this.selectedIndex > this.maxIndex) {
            // 未被选择
            return;
        }

        // The shadow is applied to the background only and is cleared before the text is drawn.
        // The software layer set in initAttributes is what renders it.
        paint.setShadowLayer(5, shadowOffset, shadowOffset, shadowColor);
        paint.setColor(tagBackgroundColor);
        canvas.drawRoundRect(tagBounds, tagRadius, tagRadius, paint);
        paint.clearShadowLayer();

        paint.setColor(tagTextColor);
        paint.setTextSize(tagTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        // A baseline 0.4 of the glyph height below the centre places the value text roughly in the
        // middle of the tag.
        canvas.drawText(this.selectedText, tagBounds.centerX(), tagBounds.centerY() + tagTextHeight * 0.4f, this.paint);
    }

    /**
     * chartValue is a point's y in chart coordinates, with 0 at the chart top. The two ends force
     * a sideways tag so it stays inside the view. With default sizes topOffset is 10dp, so a point
     * at y 25dp is under the 30dp threshold and gets its tag underneath.
     */
    public int computeTagSide(float chartValue) {
        if (selectedIndex == 0) {
            return FLAG_SHOW_TAG_LEFT;
        }

        if (selectedIndex == maxIndex) {
            return FLAG_SHOW_TAG_RIGHT;
        }

        // 点距离顶部足够远时，TAG显示在上方，否则显示在下方
        // topOffset 顶部绘制点的空白     
        // chartTopMargin 顶部绘制TAG的空白
        if (chartValue >= topOffset + chartTopMargin) {
            return FLAG_SHOW_TAG_TOP;
        }

        return FLAG_SHOW_TAG_BOTTOM;
    }

    public void setTagBackgroundColor(int color) {
        tagBackgroundColor = color;
    }

    private void drawLines(Canvas canvas) {
        // The paths are rebuilt from the data on every frame, so resetting them first keeps old
        // segments from piling up.
        fillPath.reset();
        ChartUtils.resetPaths(this.linePaths); // 重置路径

        canvas.save();
        canvas.translate(pointRadius, topOffset);

        // 可绘制的图表高度
        final float drawHeight = viewHeight - this.topOffset - this.bottomPadding - textHeight;
        //动画比例等于 0 - 1
        final float clipWidth = (viewWidth - pointRadius) * this.animProgress;     

        // 从左到右，依次画点，多条曲线的每个点都进行赋值
        for (int i = 0; i <= maxIndex; i++) {
            List<ChartModel> list = this.data.get(i).getList();
            final float x = i * xStep;

            // 每个索引的数据集合，每一项对应一条线
            if (CollectionUtils2.isEmpty(list)) {
                continue;
            }

            final int size = list.size() - 1; // 最后一项的索引
            for (int j = 0; j <= size; j++) {
                Path path = linePaths.get(j);
                if (path == null) {
                    continue;
                }
                ChartModel model = list.get(j);
                // Maps a value to y with 0 at the top: maxValue 100, value 25 and drawHeight 400
                // give 300. A value above maxValue gets a negative y. layoutTag reads the stored y
                // back later.
                final float value = (1 - (model.getValue() / maxValue)) * drawHeight;
                // 保存到临时值
                model.setTempValue(value);

                if (i == 0) {
                    path.moveTo(0, value);
                } else {
                    path.lineTo(x, value);
                }

                // Only the last line in each entry gets the fill area and the points, which
                // matches the line that selectIndex shows in the tag.
                if (j == size) {
                    if (i == 0) {
                        // 第一个点，从区域底部开始填充路径
                        fillPath.moveTo(x, drawHeight);
                    }

                    fillPath.lineTo(x, value);

                    // A point appears only once the reveal reaches its x. Points are drawn before
                    // clipRect, so the clip never cuts one.
                    if (x <= clipWidth) {
                        drawPoint(canvas, x, value, i == selectedIndex);
                    }
                }

                if (i == 0 && j == 0) {
                    // 第一组的第一个，用于定位辅助文字的高度
                    firstPointY = value;
                }
            }
        }

        // Closing along the chart bottom back to the start turns the last line into a filled area
        // beneath it.
        fillPath.lineTo(chartWidth, drawHeight);
        fillPath.close();

        // Applied after the points but before the paths and fill, so only the lines and fill are
        // revealed gradually. It also cuts off anything above the chart top or below drawHeight.
        canvas.clipRect(0, 0, clipWidth, drawHeight);

        this.paint.setStyle(Paint.Style.STROKE);
        for (int i = 0, size = this.linePaths.size() - 1; i <= size; i++) {
            this.paint.setColor(this.lineColors.get(i));
            // The first line is drawn dashed and thinner. The path effect is removed right
            // afterwards so later strokes and the fill stay solid.
            if (i == 0) {
                // 使用虚线绘制
                this.paint.setStrokeWidth(lineStrokeWidth * 0.4f);
                this.paint.setPathEffect(dashEffect);
                canvas.drawPath(this.linePaths.get(i), paint);
                this.paint.setPathEffect(null);
            } else {
                this.paint.setStrokeWidth(lineStrokeWidth);
                canvas.drawPath(this.linePaths.get(i), paint);
            }
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawPath(fillPath, paint);

        canvas.restore();
    }

    private void drawPoint(Canvas canvas, float x, float y, boolean selected) {
        // A selected point gets a blurred glow disc of pointRadius and a slightly smaller ring on
        // top. The mask filter is cleared so the ring and later shapes aren't blurred.
        if (selected) {
            //highlight circle
            this.paint.setMaskFilter(this.glowFilter);
            this.paint.setColor(pointGlowColor);
            canvas.drawCircle(x, y, pointRadius, paint);
            this.paint.setMaskFilter(null);

            this.paint.setColor(pointHighlightColor);
            canvas.drawCircle(x, y, pointRadius - pointRingOffset * 0.2f, paint);
        }

        // 中心绘制一个白色小圆点
        this.paint.setColor(Color.WHITE);
        // With the default 10dp radius the white dot has a 4.5dp radius.
        canvas.drawCircle(x, y, pointRadius - pointRingOffset, paint);
    }

    private void drawGrid(Canvas canvas) {
        canvas.save();
        canvas.translate(pointRadius, topOffset); // 以图表左上角为原点

        // This is the same height that drawLines uses, so the grid lines end at the chart bottom.
        final float drawHeight = viewHeight - this.topOffset - this.textHeight - this.bottomPadding;

        this.paint.setStyle(Paint.Style.FILL);
        // drawLine uses the stroke width whatever the style, so FILL still gives lines
        // gridLineWidth thick.
        this.paint.setStrokeWidth(gridLineWidth);

        // 画若干竖线，每个数据点一条
        for (int i = 0; i <= maxIndex; i++) {
            final float offsetX = xStep * i;
            this.paint.setColor(selectedIndex == i ? calibrationSelectedColor : calibrationNormalColor);
            canvas.drawLine(offsetX, 0, offsetX, drawHeight, this.paint);
        }
        canvas.restore();
    }

    private void measureExtraText() {
        if (!TextUtils.isEmpty(horizontalExtraText)) {
            paint.setTextSize(horizontalExtraTextSize);
            this.extraTextWidth = paint.measureText(horizontalExtraText);
        }
    }

    @Override
    public void initAttributes(Context context, AttributeSet attrs) {
        // A software layer renders the shadow layer in drawTag and the BlurMaskFilter in
        // drawPoint.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalLineChartView);
        this.textSize = a.getDimensionPixelSize(R.styleable.VerticalLineChartView_vlc_textSize, ScreenUtils.spToPx(12.5f));
        this.textNormalColor = a.getColor(R.styleable.VerticalLineChartView_vlc_textNormalColor, Color.parseColor("#aaffffff"));
        this.textSelectedColor = a.getColor(R.styleable.VerticalLineChartView_vlc_textSelectedColor, Color.WHITE);
        this.calibrationNormalColor = a.getColor(R.styleable.VerticalLineChartView_vlc_calibrationNormalColor, Color.parseColor("#33ffffff"));
        this.calibrationSelectedColor = a.getColor(R.styleable.VerticalLineChartView_vlc_calibrationSelectedColor, Color.parseColor("#bbffffff"));
        this.lineStrokeWidth = a.getDimensionPixelSize(R.styleable.VerticalLineChartView_vlc_lineStrokeWidth, ScreenUtils.dpToPx(2));
        this.pointRadius = a.getDimensionPixelSize(R.styleable.VerticalLineChartView_vlc_pointRadius, ScreenUtils.dpToPx(10));
        this.tagTextSize = a.getDimensionPixelSize(R.styleable.VerticalLineChartView_vlc_tagTextSize, ScreenUtils.spToPx(12.5f));
        this.tagTextColor = a.getColor(R.styleable.VerticalLineChartView_vlc_tagTextColor, Color.WHITE);
        // Float.MIN_VALUE is the no-maximum marker that prepareData tests.
        this.maxValue = a.getFloat(R.styleable.VerticalLineChartView_vlc_calibrationMaxValue, Float.MIN_VALUE);
        this.fillColor = a.getColor(R.styleable.VerticalLineChartView_vlc_fillColor, Color.parseColor("#11000000"));
        this.tagBackgroundColor = a.getColor(R.styleable.VerticalLineChartView_vlc_tagBackgroundColor, Color.parseColor("#41a1fa"));
        this.horizontalExtraText = a.getString(R.styleable.VerticalLineChartView_vlc_horizontalExtraText);
        this.horizontalExtraTextSize = a.getDimensionPixelSize(R.styleable.VerticalLineChartView_vlc_horizontalExtraTextSize, ScreenUtils.spToPx(11));
        this.showDefaultTag = a.getBoolean(R.styleable.VerticalLineChartView_vlc_defaultShowTag, true);
        a.recycle();

        this.extraTextBounds = new RectF(0, 0, 0, 0);
        this.tagBounds = new RectF(0, 0, 0, 0);

        Rect bounds = new Rect(0, 0, 0, 0);

        // One Rect is reused for all three measurements, and each height is copied out as a float
        // at once.
        this.textHeight = measureTextHeight(textSize, bounds);
        this.extraTextHeight = measureTextHeight(horizontalExtraTextSize, bounds);
        this.tagTextHeight = measureTextHeight(tagTextSize, bounds);

        measureExtraText();

        this.glowFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
        this.fillPath = new Path();

        this.animator = new TimedFloatAnimator() {
            @Override
            protected void onValueChanged(float value) {
                animProgress = value;
                if (animProgress < 0) {
                    animProgress = 0;
                }

                if (animProgress > 1) {
                    animProgress = 1;
                }

                postInvalidate();
            }
        };
        this.animator.setStep(0.02f);
        this.animator.setCurrent(0);
        this.animator.setTarget(1);

        // Every touch event re-selects by x. Returning false still lets the view's own touch
        // handling run.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectAt(event.getX());
                return false;
            }
        });

        // At least pointRadius so a point at the maximum isn't cut off at the top, and at least
        // half of chartTopMargin.
        topOffset = Math.max(pointRadius, chartTopMargin / 2);
    }

    /**
     * Returns the height of one sample character's bounds at the given size. It leaves the shared
     * paint set to that text size.
     */
    private float measureTextHeight(int textSize, Rect bounds) {
        paint.setTextSize(textSize);
        this.paint.getTextBounds("正", 0, 1, bounds);
        return bounds.height();
    }

    private void selectAt(float touchX) {
        if (CollectionUtils2.isEmpty(this.data)) {
            return;
        }

        // Rounds to the nearest point, measured from the first point's x. With xStep 100, an x of
        // 260 gives index 2 with remainder 60, which is over 50, so index 3. Out-of-range results
        // are clamped in selectIndex.
        int index = (int) ((touchX - pointRadius) / this.xStep);
        float value = (touchX - pointRadius) % this.xStep;
        if (value > this.xStep / 2f) {
            index += 1;
        }
        // Redraws only when the touch has moved to a different point.
        if (index != this.selectedIndex) {
            selectIndex(index);
            invalidate();
        }
    }

    void selectIndex(int index) {
        // The index is clamped, so touches left of the first point select 0 and touches past the
        // last select maxIndex.
        this.selectedIndex = StringUtils.clamp(index, 0, maxIndex);
        List<ChartModel> list = this.data.get(this.selectedIndex).getList();

        if (CollectionUtils2.isEmpty(list)) {
            this.selectedModel = null;
            this.selectedText = "";
        } else {
            // The tag shows the last line's value, which is the line the points and fill belong
            // to.
            this.selectedModel = list.get(list.size() - 1);

            paint.setTextSize(tagTextSize);
            selectedText = StringUtils.formatFloat(this.selectedModel.getValue());

            Rect bounds = new Rect(0, 0, 0, 0);
            paint.getTextBounds(selectedText, 0, selectedText.length(), bounds);

            // layoutTag reads xStep and the model's tempValue, so a drawLines pass must already
            // have run for the current data.
            layoutTag(bounds);
        }
    }

    public void layoutTag(Rect bounds) {
        float left, top, right, bottom;
        // positionX is in view coordinates, while selectedY is in chart coordinates. The point
        // itself therefore sits at view y selectedY + topOffset.
        float positionX = pointRadius + selectedIndex * xStep;

        float selectedY = this.selectedModel.getTempValue();
        switch (computeTagSide(selectedY)) {
            case FLAG_SHOW_TAG_TOP: {
                // With defaults (topOffset 10dp, chartTopMargin 20dp) this tag spans from 30dp to
                // 10dp above the point's centre. Its width is the text plus tagArrowWidth on each
                // side.
                left = positionX - bounds.width() * 0.5f - tagArrowWidth;
                right = positionX + bounds.width() * 0.5f + tagArrowWidth;
                // 原值减去两个顶部偏移
                top = selectedY - topOffset - topOffset;
                bottom = top + chartTopMargin;
            }
            break;
            case FLAG_SHOW_TAG_RIGHT: {
                // Placed left of the point, clear of its radius. With defaults, top = selectedY
                // puts the tag from 10dp above to 10dp below the point's centre.
                right = positionX - pointRadius;
                left = right - bounds.width() - tagArrowWidth * 2;
                top = selectedY;
                bottom = top + chartTopMargin;
            }
            break;
            case FLAG_SHOW_TAG_LEFT: {
                // Mirrors the case above, but on the right of the point.
                left = positionX + pointRadius;
                right = left + bounds.width() + tagArrowWidth * 2;
                top = selectedY;
                bottom = top + chartTopMargin;
            }
            break;
            default: { // FLAG_SHOW_TAG_BOTTOM
                // With defaults this tag starts 10dp below the point's centre and is
                // chartTopMargin tall.
                left = positionX - bounds.width() * 0.5f - tagArrowWidth;
                right = positionX + bounds.width() * 0.5f + tagArrowWidth;
                top = selectedY + topOffset + topOffset;
                bottom = top + chartTopMargin;
            }
            break;
        }
        tagBounds.set(left, top, right, bottom);
    }

    @Override
    public int getDesiredHeight(int widthMeasureSpec) {
        return ScreenUtils.dpToPx(200);
    }
}
