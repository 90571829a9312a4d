/*
 * Stateless helpers shared by the chart renderers. They compute rounded tick steps for a value
 * axis, and slice and sweep angles for round charts, which are written back onto each model
 * through setTempValue. They also do hit and side tests plus some canvas drawing and measuring.
 * Some helpers change the passed Paint's text size or alignment and leave it that way.
 */
package net.fenrezo.android.ui.widget.chart.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.StringUtils;
import net.fenrezo.android.ui.widget.chart.model.ArrayChartDataModel;
import net.fenrezo.android.ui.widget.chart.model.BaseChartDataModel;

public class ChartUtils {

    public static final int SIDE_RIGHT = 0;
    public static final int SIDE_LEFT = 1;
    public static final int SIDE_BOTTOM = 2;
    public static final int SIDE_TOP = 3;

    /**
     * Gives the largest power of ten not above number, and 1 for anything below 10: 345 gives 100
     * and 7 gives 1.
     */
    public static int computePowerOfTen(double number) {
        int result = 1;
        for (double i = number; i >= 10; i /= 10) {
            result *= 10;
        }
        return result;
    }

    /**
     * Rounds the raw step max / (tickCount - 1) up to a multiple of half its power of ten, then
     * returns tickCount ticks starting at 0. For example, six ticks up to 97 give a raw step of
     * 19.4 and candidates 0, 5, 10, 15, 20, so the ticks are 0 to 100 by 20. A raw step between 0
     * and 1 becomes 1, and a negative max stops at 0.
     */
    public static List<Integer> computeTickValues(int tickCount, double max) {
        double stepSize = max / ((tickCount - 1) < 1 ? 1 : (tickCount - 1));

        boolean setInterval = false;

        if (stepSize == 0) {
            //如果整个表都是0
            stepSize = 1;
        }

        int pow = computePowerOfTen(stepSize);
        int step = 0;

        for (int i = pow; !setInterval; ) {
            for (float j = 0; j < 10; j += 0.5f) {
                step = (int) (i * j);
                if (stepSize <= step) {
                    setInterval = true;
                    break;
                }
            }
            // When even 9.5 times the power is too small, for example a raw step of 97 against 95,
            // the search moves up one power and settles on 100.
            if (!setInterval) {
                i *= 10;
            }

        }

        List<Integer> res = new ArrayList<>(tickCount);
        for (int i = 0; i < tickCount; i++) {
            res.add(i * step);
        }
        return res;
    }

    /**
     * 根据点到x轴的角度获得点所在的侧边（上、下、左、右）
     */
    public static int getSide(float angle, int rotation) {
        //根据角度获取扇形所在的象限
        float a = angle - rotation;
        if (a == 90) {
            return SIDE_TOP;
        }
        if (a == 270) {
            return SIDE_BOTTOM;
        }
        if (a > 90 && a < 270) {
            return SIDE_LEFT;
        }
        return SIDE_RIGHT;
    }

    /**
     * The square includes its left and top edges but not its right and bottom ones; a zero or
     * negative radius leaves it empty.
     */
    public static boolean isInSquare(PointF center, float radius, float x, float y) {
        float minX = center.x - radius;
        float minY = center.y - radius;
        float maxX = center.x + radius;
        float maxY = center.y + radius;
        return minX < maxX && minY < maxY && x >= minX && x < maxX && y >= minY && y < maxY;
    }

    /**
     * Draws sixty ticks 6 degrees apart by rotating the canvas about the center, and restore
     * undoes the rotation. When the area is taller than wide, offset moves the ticks down to the
     * top of the square that bounds the circle.
     */
    public static void drawClockFace(Canvas canvas, Paint paint, int padding, int startX, int startY, int translateY, int radius) {
        canvas.drawCircle(startX, startY, Math.min(startX, startY) - padding, paint);
        canvas.save();
        int offset = startY > startX ? (startY - startX) : 0;
        for (int i = 0; i < 60; i++) {
            canvas.drawLine(startX, offset + translateY, startX, offset + translateY + radius, paint);
            canvas.rotate(6, startX, startY);
        }
        canvas.restore();
    }

    /**
     * Fits the largest centered square, inset by offset on every side. For example, 300 by 200
     * with offset 10 gives (60, 10, 240, 190), a 180-pixel square.
     */
    public static void layoutCenteredRect(RectF rect, int width, int height, int offset) {
        if (width >= height) {
            int size = (width - height) / 2;
            rect.set(size + offset, offset, width - size - offset, height - offset);
        } else {
            int size = (height - width) / 2;
            rect.set(offset, size + offset, width - offset, height - size - offset);
        }
    }

    public static void resetPaths(List<Path> paths) {
        if (!CollectionUtils2.isEmpty(paths)) {
            for (Path path : paths) {
                path.reset();
            }
        }
    }

    /**
     * Picks the label with the most characters among the formatted max and all item values, then
     * measures it in pixels. labelTextSize stays set on the paint.
     */
    public static float measureMaxLabelWidth(List<ArrayChartDataModel> data, float max, Paint paint, int labelTextSize) {
        if (CollectionUtils2.isEmpty(data)) {
            return 0;
        }
        //计算最大的标签宽度
        paint.setTextSize(labelTextSize);
        String maxLabel = StringUtils.formatFloat(max);
        for (ArrayChartDataModel dataModel : data) {
            if (CollectionUtils2.isEmpty(dataModel.getList())) {
                continue;
            }
            //取出最长的标签值
            for (ArrayChartDataModel.ChartModel chartDataModel : dataModel.getList()) {
                String value = StringUtils.formatFloat(chartDataModel.getValue());
                if (value.length() > maxLabel.length()) {
                    maxLabel = value;
                }
            }
        }
        return paint.measureText(maxLabel);
    }

    /**
     * Each item gets its share of 360 degrees minus one gap per nonzero item, with no gaps when
     * there is a single nonzero item. For example, values 1, 0, 3 with a 2-degree gap share 356
     * degrees as 89, 0 and 267. When all values are zero, the temp values are left untouched.
     */
    public static void computeSliceAngles(List<BaseChartDataModel> data, float baseGapAngle) {
        //所有项的角度之和
        float totalAngle = 0;
        if (!CollectionUtils2.isEmpty(data)) {
            int noneZeroCount = data.size();
            float sumValues = 0;
            //计算值为0的元素
            for (BaseChartDataModel item : data) {
                if (item.getValue() == 0) {
                    //让条数少一条
                    noneZeroCount--;
                    continue;
                }
                sumValues += item.getValue();
            }

            if (sumValues != 0) {
                //根据条数计算需要的总缝隙角度
                float tempAngle;
                if (noneZeroCount > 1) {
                    tempAngle = 360 - noneZeroCount * baseGapAngle;
                } else {
                    tempAngle = 360;
                }

                for (BaseChartDataModel item : data) {
                    float valueRatio = item.getValue() / sumValues;
                    float currentAngle = valueRatio * tempAngle;
                    totalAngle += currentAngle;
                    item.setTempValue(currentAngle);
                }

                //第一个扇形的宽度作为调节，使整个扇形角度之和为总度数
                if (totalAngle != tempAngle) {
                    float shiftAngle = tempAngle - totalAngle;
                    data.get(0).addTempValueShift(shiftAngle);
                }
            }
        }

    }

    public static float sumValues(List<BaseChartDataModel> data) {
        float result = 0;
        if (!CollectionUtils2.isEmpty(data)) {
            for (BaseChartDataModel item : data) {
                result += item.getValue();
            }
        }
        return result;
    }

    /**
     * FontMetrics.top is negative and bottom is positive, so subtracting their mean from y centers
     * the glyph box on y.
     */
    public static void drawCenteredText(Canvas canvas, String value, int x, int y, Paint paint) {
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        canvas.drawText(value, x, (int) (y - metrics.top / 2 - metrics.bottom / 2), paint);
    }

    public static float getFontHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return fontMetrics.descent - fontMetrics.top;
    }

    /**
     * Writes each item's share of 360 degrees and returns the largest. Empty data or a zero sum
     * returns 0 without writing anything, and a largest share of 0 is reported as 360.
     */
    public static float computeSweepAngles(List<BaseChartDataModel> data, float sumValues) {
        float maxSweepAngle = 0;
        if (CollectionUtils2.isEmpty(data) || sumValues == 0) {
            return maxSweepAngle;
        }
        for (BaseChartDataModel item : data) {
            float valueRatio = item.getValue() / sumValues;
            float value = valueRatio * 360;
            item.setTempValue(value);
            maxSweepAngle = value > maxSweepAngle ? value : maxSweepAngle;
        }
        maxSweepAngle = maxSweepAngle == 0 ?360 : maxSweepAngle;
        return maxSweepAngle;
    }
}
