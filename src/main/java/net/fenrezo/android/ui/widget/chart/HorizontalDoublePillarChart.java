/*
 * Draws a horizontal bar chart with a primary option list on the left and an optional second list
 * on the right. Each option has a name and a group of colored bars. Left bars grow rightward from
 * the left label column, right bars grow leftward toward it, over a grid of percent columns.
 * Titles and a legend are drawn across the top. setData sizes the label column from the longest
 * name, finds the largest percent and animates animatedPercent from 0 toward it. Each animation
 * frame clamps the value and redraws, and every bar is cut at its own percent. onMeasure fixes
 * chartWidth and chartHeight and replays a setData that came before the width was known.
 */
package net.fenrezo.android.ui.widget.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.widget.chart.model.DoublePillarChartModel;

/**
 * 横向双向柱状图(数据封装参考DoublePillarChartModel)
 */


public class HorizontalDoublePillarChart extends View implements ValueAnimator.AnimatorUpdateListener {

    public HorizontalDoublePillarChart(Context context) {
        this(context, null);
    }

    public HorizontalDoublePillarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalDoublePillarChart(Context context,
                                       AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * Column labels by grid index: the two-sided grid uses all nine (0% to 100% and back to 0%),
     * the one-sided grid only the first five.
     */
    private static final String[] PERCENT_LABELS = {"0%", "25%", "50%", "75%", "100%", "75%", "50%", "25%", "0%"};
    /**
     * Moves the text baseline down by about a third of the text height so names sit roughly
     * centered on their row's middle.
     */
    private static final float baselineRatio = 0.34F;
    private int authorColor;
    private int optionColor;
    private int gridColor;
    private int axisLabelColor;
    private DoublePillarChartModel model;
    private Paint paint;
    private RectF barRect;


    /**
     * textSize times the longest name's character count, plus labelPadding, e.g. 39px * 4 chars +
     * 27px = 183px.
     */
    private int labelWidth;
    private int textHeight;
    private boolean primaryOnly;
    /**
     * Half the width of "100%": in one-sided mode this margin is left at the right edge so the
     * last grid label is not clipped.
     */
    private int halfLabelWidth;
    private boolean dataPending;
    /**
     * Largest percent over all bars; it is the animation target. Percents are treated as fractions
     * 0..1, since bar length is maxBarWidth * p and animatedPercent is clamped to [0, 1].
     */
    private float maxPercent;
    private float animatedPercent;

    /**
     * Content size without padding; onDraw translates by the left and top padding before drawing.
     */
    private int chartWidth;
    private int chartHeight;

    private ValueAnimator animator;

    private static final int titleGap = ScreenUtils.dpToPx(18);
    private static final int legendTextGap = ScreenUtils.dpToPx(6);
    private static final int legendItemGap = ScreenUtils.dpToPx(16);
    private static final int legendBoxSize = ScreenUtils.dpToPx(13);
    private static final int chartTopMargin = ScreenUtils.dpToPx(8);
    private static final int rowHeight = ScreenUtils.dpToPx(24);
    private static final int labelPadding = ScreenUtils.dpToPx(9);
    private static final int axisGap = ScreenUtils.dpToPx(2);
    private static final int axisLabelOffset = ScreenUtils.dpToPx(1);
    private static final int barGap = ScreenUtils.dpToPx(1);
    private static final int legendTop = ScreenUtils.dpToPx(3);
    private static final int barHeight = ScreenUtils.dpToPx(5);

    private static final int textSize = ScreenUtils.spToPx(13);


    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalDoublePillarChart);
        authorColor = a.getColor(R.styleable.HorizontalDoublePillarChart_hdpc_titleColor, Color.parseColor("#b8d3ff"));
        optionColor = a.getColor(R.styleable.HorizontalDoublePillarChart_hdpc_optionColor, Color.parseColor("#ddffffff"));
        gridColor = a.getColor(R.styleable.HorizontalDoublePillarChart_hdpc_splitColor, Color.parseColor("#5e96f2"));
        axisLabelColor = a.getColor(R.styleable.HorizontalDoublePillarChart_hdpc_splitColor, Color.argb(130, 255, 255, 255));
        a.recycle();

        // One animator is reused: each setData restarts it, and cancelAnimation stops it.
        animator = new ValueAnimator();
        animator.setDuration(1000);
        animator.addUpdateListener(this);
        animator.setStartDelay(100);

        // The text size in pixels doubles as the line height for the title row and the axis-label
        // row.
        textHeight = textSize;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        halfLabelWidth = (int) (0.5F * paint.measureText("100%"));
        barRect = new RectF();
    }

    public void setData(DoublePillarChartModel data) {
        if (data != null) {
            this.model = data;
            // Before the first measure the width is unknown. The model is kept, a layout is
            // requested, and onMeasure replays setData once chartWidth is positive. A null
            // argument is ignored.
            if (chartWidth <= 0) {
                dataPending = true;
                requestLayout();
                return;
            }
            dataPending = false;

            // Reset before updateLayout because computeMaxNameLength only ever raises maxPercent.
            maxPercent = 0;
            animatedPercent = 0f;

            //计算标签宽度和最大百分比
            updateLayout(model.getPrimaryOptionInfo(), model.getSecondOptionInfo());
            animator.setFloatValues(animatedPercent, maxPercent);
            animator.start();
        }
    }

    //根据选项名称的最大长度来确定Label的宽度
    private void updateLayout(List<DoublePillarChartModel.OptionModel> optionModels, List<DoublePillarChartModel.OptionModel> secondOptionModels) {
        primaryOnly = !CollectionUtils2.isEmpty(optionModels) && CollectionUtils2.isEmpty(secondOptionModels);  //只有第一种数据
        int maxLength1 = computeMaxNameLength(optionModels);   //得出选项名称的最大长度
        int maxLength2 = computeMaxNameLength(secondOptionModels);
        // Both lists share one label width, so the left and right columns match.
        labelWidth = textSize * Math.max(maxLength1, maxLength2) + labelPadding;
    }

    private int computeMaxNameLength(List<DoublePillarChartModel.OptionModel> optionModels) {
        int length = 0;
        if (!CollectionUtils2.isEmpty(optionModels)) {
            for (int i = 0; i < optionModels.size(); i++) {
                DoublePillarChartModel.OptionModel optionModel = optionModels.get(i);
                length = Math.max(length, optionModel.getName().length());
                for (int j = 0; j < optionModel.getOptionChartList().size(); j++) {
                    float percent = optionModel.getOptionChartList().get(j).getPercent();
                    // The largest percent is collected in the same pass that measures names.
                    if (percent > maxPercent) {
                        maxPercent = percent;
                    }
                }
            }
        }
        return length;
    }


    //绘制坐标线
    private void drawGrid(Canvas canvas) {
        float interval;
        int numColumn;
        paint.setTextSize(textSize);
        if (CollectionUtils2.isEmpty(model.getSecondOptionInfo())) {  //只有主要信息的情况下
            // One-sided: the grid spans from labelWidth to chartWidth - halfLabelWidth in 4 steps,
            // with integer division. E.g. (1000 - 200 - 40) / 4 = 190 gives lines at 200, 390, ...
            // 960. Two-sided: 8 steps between both label columns, e.g. (1000 - 400) / 8 = 75, with
            // 100% at x 500.
            interval = (chartWidth - labelWidth - halfLabelWidth) / 4;
            numColumn = 4;
        } else {
            interval = (chartWidth - labelWidth * 2.0f) / 8;
            numColumn = 8;
        }
        paint.setTextAlign(Paint.Align.CENTER);
        // Grid lines start below the title row and stop above the axis-label row.
        int top = textHeight + chartTopMargin;

        for (int iColumn = 0; iColumn <= numColumn; iColumn++) {
            float x = iColumn * interval + labelWidth;
            paint.setColor(gridColor);
            canvas.drawLine(x, top, x, chartHeight - textHeight - axisGap, paint);
            paint.setColor(axisLabelColor);
            canvas.drawText(PERCENT_LABELS[iColumn], x, chartHeight - axisLabelOffset, paint);
        }
    }

    //绘制标签内容
    private void drawOptionLists(Canvas canvas) {
        if (!CollectionUtils2.isEmpty(model.getPrimaryOptionInfo()) || !CollectionUtils2.isEmpty(model.getSecondOptionInfo())) { //有数据
            // This translate is never undone during the draw, which is why onDraw draws the grid
            // and titles before the lists.
            canvas.translate(0, textHeight + chartTopMargin);  //整体顶部的偏移量
            drawOptionList(canvas, model.getPrimaryOptionInfo(), true);
            drawOptionList(canvas, model.getSecondOptionInfo(), false);
        }
    }

    private void drawOptionList(Canvas canvas, List<DoublePillarChartModel.OptionModel> options, boolean left) {
        if (!CollectionUtils2.isEmpty(options)) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(textSize);
            // Names are centered in the label column minus its padding; the right list mirrors
            // this at chartWidth - labelX.
            float labelX = (labelWidth - labelPadding) / 2;
            // Each option gets an equal share of the band between the title row and the axis
            // labels; y starts at the middle of the first share.
            float height = (chartHeight - textHeight - chartTopMargin - axisGap - textHeight) / (float) options.size();// 每个选项所占高度
            float y = height / 2;
            for (int i = 0; i < options.size(); i++) {
                paint.setColor(optionColor);
                DoublePillarChartModel.OptionModel option = options.get(i);
                float x = left ? labelX : (chartWidth - labelX);
                canvas.drawText(option.getName(), x, y + baselineRatio * textHeight, paint);
                if (!CollectionUtils2.isEmpty(option.getOptionChartList())) {
                    drawBars(canvas, option.getOptionChartList(), y, left);
                }
                y += height;
            }
        }
    }

    //绘制柱状图,y表示当前标签位于整体图形高度的位置
    private void drawBars(Canvas canvas, List<DoublePillarChartModel.OptionChartModel> optionCharts, float y, boolean left) {
        int total = optionCharts.size();
        // Centers the bar group on the row middle: 3 bars of 15px with 3px gaps span 51px, so the
        // first bar starts at y - 25 (integer division).
        y = y - (barHeight * total + barGap * (total - 1)) / 2;  //使柱形组在标签处垂直居中
        paint.setStyle(Paint.Style.FILL);
        // Two-sided: each side gets half the space between the label columns, matching 4 grid
        // steps, e.g. (1000 - 400) / 2 = 300 = 4 * 75.
        float maxBarWidth = (chartWidth - 2 * labelWidth) / 2;
        float right = chartWidth - labelWidth;    //右侧柱形的右边界
        if (primaryOnly) {
            // One-sided: bars may span up to the halfLabelWidth margin, matching the one-sided
            // grid.
            maxBarWidth = chartWidth - labelWidth - halfLabelWidth;    //最大的柱形图宽度
            right = chartWidth - halfLabelWidth;
        }
        for (int ichart = 0; ichart < total; ichart++) {
            DoublePillarChartModel.OptionChartModel optionChart = optionCharts.get(ichart);
            paint.setColor(optionChart.getColor());
            float p = animatedPercent;//动画过程中的百分比
            // While animatedPercent has not passed maxPercent, each bar grows with the animation
            // and stops at its own percent. With maxPercent 0.6 and animatedPercent 0.3, a 0.5 bar
            // is drawn at 0.3 and a 0.2 bar at 0.2.
            if (animatedPercent <= maxPercent) {
                p = Math.min(animatedPercent, optionChart.getPercent());
            } else if (animatedPercent > maxPercent) {
                p = Math.max(animatedPercent, optionChart.getPercent());
            }
            float barLen = maxBarWidth * p;// 动画过程中长度不断变化

            // draw left pillar
            if (left) {
                // Left bars start at the left label column; right bars end at the right edge of
                // the bar area and extend leftward.
                barRect.set(labelWidth, y, barLen + labelWidth, y + barHeight);
            } else {
                // draw right pillar
                barRect.set(right - barLen, y, right, y + barHeight);

            }
            canvas.drawRect(barRect, paint);
            y += barHeight + barGap;
        }
    }

    // 绘制顶部标题和图例
    private void drawTitles(Canvas canvas) {
        paint.setColor(authorColor);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextAlign(Paint.Align.LEFT);
        if (!TextUtils.isEmpty(model.getPrimaryTitle())) {
            canvas.drawText(model.getPrimaryTitle(), 0, textHeight, paint);
        }

        if (!TextUtils.isEmpty(model.getSecondTitle())) {
            // The second title is right-aligned by measuring its width.
            float x = paint.measureText(model.getSecondTitle());
            canvas.drawText(model.getSecondTitle(), chartWidth - x, textHeight, paint);
        }

        if (!CollectionUtils2.isEmpty(model.getDataCategoryInfo())) {
            float x = 0;
            if (!TextUtils.isEmpty(model.getPrimaryTitle())) {
                // The legend follows the primary title after titleGap. Each entry is a colored
                // box, a gap, the name and then legendItemGap.
                x = paint.measureText(model.getPrimaryTitle()) + titleGap;
            }
            for (int iLegend = 0; iLegend < model.getDataCategoryInfo().size(); iLegend++) {
                DoublePillarChartModel.DataCategoryInfo legend = model.getDataCategoryInfo().get(iLegend);
                paint.setColor(legend.getColor());
                paint.setStyle(Paint.Style.FILL);
                // Boxes hang from legendTop rather than from the text baseline.
                barRect.set(x, legendTop, x + legendBoxSize, legendTop + legendBoxSize);
                canvas.drawRect(barRect, paint);
                paint.setStyle(Paint.Style.STROKE);
                x += (legendBoxSize + legendTextGap);
                paint.setColor(authorColor);
                canvas.drawText(legend.getName(), x, textHeight, paint);
                x += paint.measureText(legend.getName()) + legendItemGap;
            }
        }
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Clamped to [0, 1] so a bar can never be longer than its full width.
        animatedPercent = (float) animation.getAnimatedValue();
        if (animatedPercent < 0f) {
            animatedPercent = 0f;
        }
        if (animatedPercent > 1f) {
            animatedPercent = 1f;
        }
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a model is set and onMeasure has found a positive width.
        if (chartWidth > 0 && model != null) {
            canvas.translate(getPaddingLeft(), getPaddingTop());
            drawGrid(canvas);
            drawTitles(canvas);
            drawOptionLists(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Chart sizes are only computed when at least one option list has entries; otherwise the
        // default measurement stands.
        if (model != null) {
            if (!CollectionUtils2.isEmpty(model.getPrimaryOptionInfo()) || !CollectionUtils2.isEmpty(model.getSecondOptionInfo())) {

                chartWidth = getMeasuredWidth();
                if (chartWidth <= 0) {
                    // Falls back to the spec size when the measured width is still zero.
                    chartWidth = MeasureSpec.getSize(widthMeasureSpec);
                }
                if (chartWidth <= 0) {
                    return;
                }
                chartWidth -= getPaddingLeft();
                chartWidth -= getPaddingRight();
                // With an exact height the given size is used. Otherwise the height is built from
                // the larger list's row count, e.g. 39 + 24 + 72 * 5 + 6 + 39 = 468px for five
                // groups.
                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY && heightMeasureSpec != 0) {
                    chartHeight = getMeasuredHeight();
                    if (chartHeight <= 0) {
                        chartHeight = MeasureSpec.getSize(heightMeasureSpec);
                    }
                    chartHeight -= getPaddingTop();
                    chartHeight -= getPaddingBottom();
                } else {
                    int groupCount = 0;
                    if (!CollectionUtils2.isEmpty(model.getPrimaryOptionInfo())) {
                        groupCount = model.getPrimaryOptionInfo().size();
                    }
                    if (!CollectionUtils2.isEmpty(model.getSecondOptionInfo())) {
                        groupCount = Math.max(groupCount, model.getSecondOptionInfo().size());
                    }
                    chartHeight = textHeight + chartTopMargin + rowHeight * groupCount + axisGap + textHeight;
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), chartHeight + getPaddingTop() + getPaddingBottom());
                }

                if (dataPending) {
                    // chartWidth is positive here, so setData now runs its layout and starts the
                    // animation.
                    setData(model);
                    dataPending = false;
                }
            }
        }
    }
}
