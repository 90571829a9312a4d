/*
 * Draws a radar chart: concentric calibration circles, one spoke per data item, a text label
 * beyond each spoke's end, and a gradient-filled polygon joining each item's value point.
 * initAttributes sets up the paints from XML attributes. prepareData computes the spoke angles,
 * splits long labels and caches their widths from the current data. drawContent then uses those
 * angles and widths on every draw. The angles list and the width cache are shared state, so
 * prepareData must run after the data changes and before drawContent relies on them.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.widget.chart.model.RadarChartDataModel;

public class RadarChartView extends BaseCustomView<List<RadarChartDataModel>> {
    /**
     * Degrees in canvas convention, where y grows downward, so -90 points straight up and later
     * angles go clockwise.
     */
    private static final int START_ANGLE = -90;//起始角度
    /**
     * Labels longer than this many characters are cut here, and the remainder is shown at the
     * start of the label's second line.
     */
    private static final int MAX_LABEL_LENGTH = 8;//label最大长度

    private int circleMargin;//图表区域边距

    private int calibrationExceedLength;//刻度线超出 最外层刻度标签 的长度
    private int calibrationColor;//刻度颜色
    private int calibrationCount;//刻度数量
    private int textColor;//文字颜色
    private int maskStartColor;//蒙版起始颜色
    private int maskEndColor;//蒙版结束颜色
    private int valueColor;//描述文字颜色

    private int itemCount;//数据项数
    private RectF chartRect = new RectF();
    private Path chartPath = new Path();
    private Paint maskPaint;
    private Paint textPaint;
    /**
     * One angle in degrees per data item, in the same order as data, rebuilt by prepareData.
     */
    private List<Float> angles = new ArrayList<>();
    private float lineHeight;//行高
    private HashMap<String, Float> labelWidthCache = new HashMap<>();//标签文字宽度缓存

    public RadarChartView(Context context) {
        super(context);
    }

    public RadarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RadarChartView);
        calibrationCount = array.getInt(R.styleable.RadarChartView_rcv_calibration_count, 4);
        calibrationColor = array.getColor(R.styleable.RadarChartView_rcv_calibration_strokeColor, 0x70FFFFFF);
        int calibrationStrokeWidth = array.getDimensionPixelSize(R.styleable.RadarChartView_rcv_calibration_strokeWidth, ScreenUtils.dpToPx(0.5f));

        textColor = array.getColor(R.styleable.RadarChartView_rcv_text_color, 0xAAFFFFFF);
        circleMargin = array.getDimensionPixelSize(R.styleable.RadarChartView_rcv_circle_margin, 0);
        calibrationExceedLength = array.getDimensionPixelSize(R.styleable.RadarChartView_rcv_calibration_exceedLength, ScreenUtils.dpToPx(14f));
        maskStartColor = array.getColor(R.styleable.RadarChartView_rcv_mask_start_color, 0xDD4CE8FF);
        maskEndColor = array.getColor(R.styleable.RadarChartView_rcv_mask_end_color, 0xDD59F8A4);
        int textSize = array.getDimensionPixelSize(R.styleable.RadarChartView_rcv_tex_size, ScreenUtils.spToPx(11f));
        array.recycle();

        //画笔
        paint.setStrokeWidth(calibrationStrokeWidth);
        // The inherited paint draws both the calibration circles and the spokes.
        paint.setColor(calibrationColor);
        paint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        // Color of the description drawn after the overflow text on a label's second line; it is
        // fixed here and not read from attributes.
        valueColor = 0xFF41FF9D;
        lineHeight = textSize * 1.2f;

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void prepareData() {
        itemCount = data.size();
        // With no items nothing is recomputed, and drawContent also returns early because
        // itemCount is 0.
        if (itemCount == 0) {
            return;
        }

        angles.clear();
        labelWidthCache.clear();
        // Example: 5 items give a step of 72, so the angles are -90, -18, 54, 126 and 198,
        // starting at the top.
        float step = 360f / itemCount;
        for (int i = 0; i < itemCount; i++) {
            angles.add(START_ANGLE + step * i);
            RadarChartDataModel dataModel = data.get(i);
            String text = dataModel.getText();
            // The split is written back onto the model: a 12-character text keeps its first 8
            // characters as text, and the last 4 go to tempText, which drawLabel shows at the
            // start of the second line.
            if (text != null && text.length() > MAX_LABEL_LENGTH) {
                dataModel.setText(text.substring(0, MAX_LABEL_LENGTH));
                dataModel.setTempText(text.substring(MAX_LABEL_LENGTH));
            }
            // Widths of all three strings are cached now so drawLabel can look them up on each
            // draw.
            measureLabel(dataModel.getText());
            measureLabel(dataModel.getTempText());
            measureLabel(dataModel.getDescription());
        }


        // Vertical gradient from the top of the chart area to viewHeight - circleMargin, so
        // viewHeight must already hold the view's height when this runs.
        LinearGradient gradient = new LinearGradient(circleMargin,
                circleMargin,
                circleMargin, viewHeight - circleMargin,
                maskStartColor,
                maskEndColor, Shader.TileMode.CLAMP);
        maskPaint.setShader(gradient);
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (itemCount <= 0) {
            return;
        }

        chartRect.set(circleMargin,
                circleMargin,
                viewWidth - circleMargin,
                viewHeight - circleMargin);

        float cx = chartRect.centerX();
        float cy = chartRect.centerY();
        // Radius of the largest circle that fits in the margin-inset area; the spokes reach this
        // full radius.
        float radius = Math.min(chartRect.width(), chartRect.height()) / 2;

        //绘制刻度圈
        float calibrationStep = (radius - calibrationExceedLength) / calibrationCount;
        // Rings are evenly spaced up to radius - calibrationExceedLength, so the spokes run past
        // the outermost ring by that length; for example, radius 200, exceed 40 and count 4 give
        // rings at 40, 80, 120 and 160.
        for (int i = 0; i < calibrationCount; i++) {
            canvas.drawCircle(cx, cy, calibrationStep * (i + 1), paint);
        }

        // Labels are anchored slightly outside the spoke tip, pushed out by 5 percent of the
        // margin.
        float textRadius = radius + circleMargin * 0.05f;
        cx = chartRect.centerX();
        cy = chartRect.centerY();

        chartPath.reset();
        for (int i = 0; i < angles.size(); i++) {
            float degree = angles.get(i);
            RadarChartDataModel dataModel = data.get(i);

            // Degrees to radians for cos and sin.
            double angleHuDu = degree * 3.14 / 180;

            canvas.drawLine(cx, cy,
                    (float) (cx + radius * Math.cos(angleHuDu)),
                    (float) (cy + radius * Math.sin(angleHuDu)), paint);

            //绘制文字标签
            drawLabel(canvas, (float) (cx + textRadius * Math.cos(angleHuDu)),
                    (float) (cy + textRadius * Math.sin(angleHuDu)),
                    dataModel.getText(),
                    dataModel.getDescription(),
                    dataModel.getTempText(),
                    (int) degree);


            // Values above maxValue are clamped to 1 so a point never passes the outermost ring;
            // with the numbers above, ratio 0.5 puts the point at distance 80.
            float ratio = dataModel.getValue() / dataModel.getMaxValue();
            if (ratio > 1) {
                ratio = 1;
            }
            float distance = ratio * (radius - calibrationExceedLength);
            float x = (float) (cx + distance * Math.cos(angleHuDu));
            float y = (float) (cy + distance * Math.sin(angleHuDu));

            // The first point starts the polygon and the rest extend it; close() then joins the
            // last point back to the first before the shape is filled with the gradient paint.
            if (i == 0) {
                chartPath.moveTo(x, y);
            } else {
                chartPath.lineTo(x, y);
            }
        }
        chartPath.close();
        canvas.drawPath(chartPath, maskPaint);
    }

    /**
     * Takes the shifted degree from drawLabel, where 0 is the top; the 350 branch covers angles
     * just left of the top.
     */
    private boolean isAngleAtTop(int degree) {
        return degree >= 350 || degree < 10;
    }

    /**
     * Shifted degrees 170 to 190 are the items near the bottom.
     */
    private boolean isAngleAtBottom(int degree) {
        return degree >= 170 && degree <= 190;
    }


    /**
     * 测量标签宽度后，以text为键将其缓存
     *
     * @return 标签文字宽度
     */
    private float measureLabel(String text) {
        // Empty or null text counts as width 0 and is not cached.
        float width;
        if (TextUtils.isEmpty(text)) {
            width = 0;
        } else {
            width = textPaint.measureText(text);
            //缓存文字宽度
            labelWidthCache.put(text, width);
        }
        return width;
    }

    /**
     * 根据传入的text，从缓存中取得该字符串的宽度，满足条件则实时测量并缓存
     *
     * @return 标签文字宽度
     */
    private float getLabelWidth(String text) {
        float width;
        if (TextUtils.isEmpty(text)) {
            width = 0;
        } else {
            //得到text的宽度
            if (labelWidthCache.containsKey(text)) {
                // Widths of strings seen in prepareData come from the cache; any other string is
                // measured now and added.
                width = labelWidthCache.get(text);
            } else {
                width = measureLabel(text);
            }
        }
        return width;
    }

    /**
     * 绘制文字标签，并根据角度调整位置
     */
    private void drawLabel(Canvas canvas,
                           float x,
                           float y,
                           String label,
                           String description,
                           String content,
                           int degree) {
        // Shifts the range -90..270 to 0..360 so that 0 is the top and angles run clockwise,
        // matching isAngleAtTop and isAngleAtBottom.
        degree += 90;

        float originX = x;
        // margin ends up as the x of the second line, which holds content followed by description.
        float margin;
        float labelWidth = getLabelWidth(label);
        float descriptionWidth = getLabelWidth(description) + getLabelWidth(content);

        // Near the top, the label sits one line above the anchor and both lines are centered on
        // it.
        if (isAngleAtTop(degree)) {
            y -= lineHeight;
            x -= labelWidth / 2;

            margin = originX - descriptionWidth / 2;

        } else if (isAngleAtBottom(degree)) {
            // Near the bottom, everything moves down by 0.8 of a line so the text clears the spoke
            // tip.
            y += (lineHeight * 0.8f);
            x -= labelWidth / 2;
            margin = originX - descriptionWidth / 2;
        } else {
            // Offset that centers the second line under the label.
            margin = (labelWidth - descriptionWidth) / 2;
            // Left half: the label's right edge sits at the anchor and is clamped at 0. The second
            // line is centered under the label, shifted by the same clamping offset, and also kept
            // at 0 or more.
            if (degree > 190) {
                x -= labelWidth;
                float offset = x < 0 ? 0 - x : 0;
                x = Math.max(x, 0);

                margin = Math.max(offset + originX - descriptionWidth - margin, 0);
            } else {
                // Right half: the label starts at the anchor but is pulled left so it ends within
                // the view width. The second line is centered under the label and kept within the
                // width too.
                float offset = Math.min(x, getWidth() - labelWidth);
                x = offset;
                margin = Math.min(x - originX + originX + margin, getWidth() - descriptionWidth);
            }
        }

        // Reset because the previous call may have left valueColor on the shared paint.
        textPaint.setColor(textColor);
        if (!TextUtils.isEmpty(label)) {
            canvas.drawText(label, x, y, textPaint);
            // The second line goes one line below the label; with an empty label it takes the
            // label's place.
            y += lineHeight;
        }

        if (!TextUtils.isEmpty(content)) {
            canvas.drawText(content, margin, y, textPaint);
            // The description follows directly after the overflow text on the same line.
            margin += getLabelWidth(content);
        }

        if (!TextUtils.isEmpty(description)) {
            textPaint.setColor(valueColor);
            canvas.drawText(description, margin, y, textPaint);
        }
    }
}
