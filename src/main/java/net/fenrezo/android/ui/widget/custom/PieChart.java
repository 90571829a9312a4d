/*
 * Draws a pie chart of labelled integer values with a colour legend to its right, a soft dark ring
 * around the pie, and an optional image-and-text placeholder when the values sum to nothing. The
 * constructor reads sizes, colours and placeholder content from XML attributes. setData hands the
 * map and colour list to applyData, waiting for the first global layout if the view has no width
 * yet. applyData sums the values, measures the longest label, lays out either the placeholder or
 * the pie and legend, then marks the data ready. onDraw draws nothing until then, and after that
 * it reads only the positions computed during layout.
 */
package net.fenrezo.android.ui.widget.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import net.fenrezo.android.core.ui.Logger2;
import net.fenrezo.android.ui.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PieChart extends View {

    private Paint paint;
    private LinkedHashMap<String, Integer> data;
    private List<Integer> colors;
    private RectF arcRect;
    /**
     * Angle where the next slice begins; it is reset on each draw and advanced by every slice
     * drawn.
     */
    private Float startAngle;

    private float leftPadding;
    private float topPadding;
    //饼状图半径
    private float radius;
    //饼状图周围阴影宽度
    private float shadeWidth;
    //饼状图右侧颜色块大小
    private float pickSize;
    //饼状图右侧颜色块子项空隙
    private float pickPadding;
    //饼状图右侧颜色块圆角大小
    private float pickRound;
    //饼状图右侧颜色块和文字之间的距离
    private float pickTextPadding;
    //饼状图右侧文字大小
    private float textSize;
    //饼状图右侧文字子项间隙
    private float textVerticalPadding;
    //饼状文字颜色
    private int textColor;
    //数据为空时饼状图灰色代替
    private int emptyColor;

    /**
     * When positive, each slice after the first is drawn in a rectangle this much larger on every
     * side than the rectangle before it.
     */
    private float radiusChange;

    private int total;
    private int sdkVersion;
    private int maxLabelWidth;
    private int totalHeight;
    /**
     * Width of the "%" glyph at textSize; it also serves as each legend row's height and as the
     * label baseline offset.
     */
    private int percentWidth;

    private RadialGradient shader;
    private int emptyCenterY;
    private int centerY;
    private int centerX;
    private int pieLeft;
    private int legendX;
    private int labelX;
    private int legendTop;

    private boolean dataReady = false;

    private Drawable noDataImage;
    private String noDataText;
    private float noDataTextSize;
    private float noDataTextPadding;
    private int noDataTextColor;

    private int iconX;
    private int iconY;
    private int iconWidth;
    private int iconHeight;
    private int noDataTextX;
    private int noDataTextY;


    public PieChart(Context context) {
        this(context, null);
    }


    /**
     * 处理xml中设置的一些属性
     */
    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        //读取attrs中的属性
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.PieChart);
        // -1 marks "not set", which makes layoutPie center the pie and legend horizontally.
        leftPadding = a.getDimension(R.styleable.PieChart_pieLeftPadding, -1);
        topPadding = a.getDimension(R.styleable.PieChart_pieTopPadding, getResources().getDimensionPixelSize(R.dimen.chart_vertical_margin));
        // 0 makes layoutPie derive the radius from the view height.
        radius = a.getDimension(R.styleable.PieChart_pieRadius, 0);
        shadeWidth = a.getDimension(R.styleable.PieChart_shadeWidth, 20);
        pickSize = a.getDimension(R.styleable.PieChart_piePickSize, getResources().getDimensionPixelSize(R.dimen.chart_pie_color_pick_size));
        pickPadding = a.getDimension(R.styleable.PieChart_piePickPadding, getResources().getDimensionPixelSize(R.dimen.chart_pie_rect_padding));
        pickRound = a.getDimension(R.styleable.PieChart_piePickRound, getResources().getDimensionPixelSize(R.dimen.chart_pie_color_pick_round));
        pickTextPadding = a.getDimension(R.styleable.PieChart_piePickTextPadding, getResources().getDimensionPixelSize(R.dimen.chart_pie_rect_text_padding));
        textSize = a.getDimension(R.styleable.PieChart_pieTextSize, getResources().getDimensionPixelSize(R.dimen.chart_pie_text_size));
        textVerticalPadding = a.getDimension(R.styleable.PieChart_pieTextVerticalPadding, getResources().getDimensionPixelSize(R.dimen.chart_pie_text_vertical_padding));
        textColor = a.getColor(R.styleable.PieChart_pieTextColor, getResources().getColor(R.color.gray_dark));
        emptyColor = a.getColor(R.styleable.PieChart_pieEmptyColor, getResources().getColor(R.color.gray_bg));
        radiusChange = a.getDimension(R.styleable.PieChart_raduisChange, 0);

        //为空时的显示
        noDataImage = a.getDrawable(R.styleable.PieChart_pieNoDataImg);
        noDataText = a.getString(R.styleable.PieChart_pieNoDataText);
        noDataTextSize = a.getDimension(R.styleable.PieChart_pieNoDataTextSize, getResources().getDimensionPixelSize(R.dimen.chart_pie_text_size));
        noDataTextColor = a.getColor(R.styleable.PieChart_pieNoDataTextColor, getResources().getColor(R.color.color757575));
        noDataTextPadding = a.getDimension(R.styleable.PieChart_pieNoDataTextTopBottomPadding, getResources().getDimensionPixelSize(R.dimen.chart_pie_no_data_text_padding));
        a.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        percentWidth = (int) paint.measureText("%");

        data = new LinkedHashMap<>();
        sdkVersion = Build.VERSION.SDK_INT;
    }


    /**
     * Picks the label with the most characters for width measurement (on a tie the earlier one
     * stays) and sums all values. The placeholder layout is used only when the sum is zero or less
     * and placeholder text or an image is set. Otherwise the legend height is rows times the "%"
     * width plus the gaps between rows, so 3 rows of 20 px with 10 px gaps give 80 px.
     */
    private void applyData(LinkedHashMap<String, Integer> data, List<Integer> colors) {
        this.data = data;
        this.colors = colors;

        String label = "";
        int sum = 0;
        for (Map.Entry<String, Integer> entry : data.entrySet()) {
            label = entry.getKey().length() > label.length() ? entry.getKey() : label;
            sum += entry.getValue();
        }

        total = sum;
        if (total <= 0 && (!TextUtils.isEmpty(noDataText) || noDataImage != null)) {
            layoutNoData();
        } else {
            int childCount = data.size();
            paint.setTextSize(textSize);
            maxLabelWidth = (int) paint.measureText(label);
            totalHeight = (int) (percentWidth * childCount + (childCount - 1) * textVerticalPadding);
            layoutPie(getWidth(), getHeight());
        }

        dataReady = true;
        invalidate();
    }

    /**
     * Places the placeholder text above the bottom padding and the image in the space above it,
     * using the view's current size. With height 400, text size 30 and padding 20, the text top is
     * 350; a 100 px image fits in the 310 px above it, so it goes at y 125 and the text moves up
     * to 125 + 100 + 20 = 245.
     */
    private void layoutNoData() {
        if (noDataImage != null) {
            iconWidth = noDataImage.getIntrinsicWidth();
            iconHeight = noDataImage.getIntrinsicHeight();
        }

        if (!TextUtils.isEmpty(noDataText)) {
            paint.setTextSize(noDataTextSize);

            int textWidth = (int) paint.measureText(noDataText);
            noDataTextX = (getWidth() - textWidth) / 2;
            // Text wider than the view would get a negative x, so x is held at the padding.
            if (noDataTextX < noDataTextPadding) {
                noDataTextX = (int) noDataTextPadding;
            }
            noDataTextY = (int) (getHeight() - (noDataTextSize + noDataTextPadding));
        } else {
            noDataTextY = (int) (getHeight() - noDataTextPadding);
        }

        // An image wider than the view is shrunk to the view width less the padding on both sides.
        if (iconWidth > getWidth()) {
            iconWidth = (int) (getWidth() - noDataTextPadding * 2);
            iconX = (int) noDataTextPadding;
        } else {
            iconX = (getWidth() - iconWidth) / 2;
        }

        if (iconHeight > noDataTextY - noDataTextPadding * 2) {
            iconHeight = (int) (noDataTextY - noDataTextPadding * 2);
            iconY = (int) noDataTextPadding;
        } else if (iconHeight <= 0) {
            noDataTextY = (int) ((getHeight() - noDataTextSize) / 2);
        } else {
            iconY = (noDataTextY - iconHeight) / 2;
            noDataTextY = (int) (iconY + iconHeight + noDataTextPadding);
        }

    }

    /**
     * Geometry is only computed the first time the pie is laid out. Later setData calls keep the
     * first layout.
     */
    private void layoutPie(int width, int height) {
        if (shader == null) {
            centerY = height / 2;
            // A derived radius fills the height less topPadding above and below; height 300 with
            // 20 px padding gives radius 130.
            if (radius == 0) {
                radius = centerY - topPadding;
                emptyCenterY = (int) (topPadding + radius);
            } else {
                emptyCenterY = centerY;
            }
            // Centers the pie-plus-legend block: with width 600, radius 100, pickPadding 20,
            // pickSize 20, pickTextPadding 10 and a 150 px label, the block is 400 wide, so
            // pieLeft is 100, centerX 200, legendX 320 and labelX 350.
            pieLeft = (width - (int) (radius * 2 + pickPadding + pickSize + pickTextPadding + maxLabelWidth)) / 2;
            if (leftPadding != -1) {
                pieLeft = (int) leftPadding;
            }
            centerX = (int) (pieLeft + radius);
            legendX = (int) (centerX + radius + pickPadding);
            labelX = (int) (legendX + pickSize + pickTextPadding);
            // Centers the legend block vertically, using the height from applyData.
            legendTop = (height - totalHeight) / 2;
            // Fades from opaque black at the center to transparent at radius plus shadeWidth;
            // drawShade strokes with it, so only the outer band shows. A non-null shader also
            // marks that the layout is done.
            shader = new RadialGradient(centerX, centerY, radius + shadeWidth, 0xFF000000, 0, Shader.TileMode.CLAMP);
        }
    }

    public void setData(final LinkedHashMap<String, Integer> data, final List<Integer> colors) {
        // A zero width means the view has not been laid out, so the computed positions would be
        // wrong; the listener removes itself, so the data is applied once.
        if (getWidth() == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    applyData(data, colors);
                }

            });
        } else {
            applyData(data, colors);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!dataReady)
            return;
        // Rebuilt on each draw so that drawExplodedSlice's growth does not carry into the next
        // frame; -90 degrees starts the first slice at twelve o'clock.
        arcRect = new RectF(pieLeft, centerY - radius, centerX + radius, centerY + radius);
        startAngle = -90f;
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        // With a zero sum the placeholder replaces everything; when no placeholder is set, a grey
        // disc is drawn and the legend still follows.
        if (total == 0) {
            if (!TextUtils.isEmpty(noDataText) || noDataImage != null) {
                drawNoData(canvas);
                return;
            } else {
                drawEmptyCircle(canvas);
            }

        }

        int index = 0;
        for (Map.Entry<String, Integer> entry : data.entrySet()) {
            // Colours repeat when there are more entries than colours.
            int color = colors.get(index % colors.size());
            int legendY = legendTop + percentWidth * index;
            // Row top is legendTop plus one "%" width per row plus one gap per earlier row; with
            // legendTop 100, width 20 and gap 10, row 2 is at 160.
            int labelY = index > 0 ? (int) (legendY + index * textVerticalPadding) : legendY;
            // Entries that are zero or less get no slice but keep their legend row.
            if (entry.getValue() > 0) {
                if (radiusChange > 0) {
                    drawExplodedSlice(canvas, color, entry.getValue());
                } else {
                    drawSlice(canvas, color, entry.getValue());
                }

            }
            drawLegend(canvas, color, labelY, entry.getKey());
            index++;
        }

        // The STROKE style makes drawShade paint a ring rather than a disc.
        if (shadeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            drawShade(canvas);
        }
    }

    private void drawNoData(Canvas canvas) {
        if (!TextUtils.isEmpty(noDataText)) {
            paint.setColor(noDataTextColor);
            // The baseline is one text size below noDataTextY, which layoutNoData treats as the
            // text's top.
            canvas.drawText(noDataText, noDataTextX, noDataTextY + noDataTextSize, paint);
        }

        if (noDataImage != null) {
            // Saves, clips to the icon box and translates so the drawable's bounds can start at
            // 0,0; restoreToCount returns the canvas to its state before the save.
            int checkPoint = canvas.getSaveCount();

            canvas.save();
            canvas.clipRect(iconX, iconY, getWidth() - iconX, iconHeight + iconY);
            canvas.translate(iconX, iconY);

            noDataImage.setBounds(0, 0, iconWidth, iconHeight);
            noDataImage.draw(canvas);

            canvas.restoreToCount(checkPoint);
        }
    }

    private void drawEmptyCircle(Canvas canvas) {
        paint.setColor(emptyColor);
        canvas.drawCircle(centerX, emptyCenterY, radius, paint);
    }

    private void drawLegend(Canvas canvas, int color, int labelY, String labelText) {
        paint.setColor(color);
        RectF pieColorBlock = new RectF(legendX, labelY, legendX + pickSize, labelY + pickSize);
        // Rounded corners are drawn only on Lollipop and later; older versions get square blocks.
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(pieColorBlock, pickRound, pickRound, paint);
        } else {
            canvas.drawRect(pieColorBlock, paint);
        }
        paint.setColor(textColor);
        canvas.drawText(labelText, labelX, percentWidth + labelY, paint);


    }

    private void drawSlice(Canvas canvas, int color, int value) {
        paint.setColor(color);
        // The sweep is the value's share of 360 degrees; 50 out of a total of 200 sweeps 90
        // degrees.
        float ratio = 360.0f * value / total;
        canvas.drawArc(arcRect, startAngle, ratio, true, paint);
        startAngle += ratio;
    }

    private void drawExplodedSlice(Canvas canvas, int color, int value) {
        paint.setColor(color);
        float ratio = 360.0f * value / total;
        canvas.drawArc(arcRect, startAngle, ratio, true, paint);
        startAngle += ratio;
        Logger2.errorMessage(arcRect.toString() + "*********************mStartAngle" + startAngle);
        // Enlarges the shared rectangle after drawing, so the next slice, not this one, is drawn
        // radiusChange wider on every side; the log calls record the rectangle and the angle.
        arcRect.top = arcRect.top - radiusChange;
        arcRect.left = arcRect.left - radiusChange;
        arcRect.right = arcRect.right + radiusChange;
        arcRect.bottom = arcRect.bottom + radiusChange;
        Logger2.errorMessage(arcRect.toString() + "*********************mStartAngle" + startAngle);
    }

    private void drawShade(Canvas canvas) {
        paint.setShader(shader);
        paint.setStrokeWidth(shadeWidth);
        // A stroke of width shadeWidth centered at radius plus half that width covers the band
        // from radius to radius plus shadeWidth, just outside the pie.
        canvas.drawCircle(centerX, centerY, radius + (shadeWidth / 2), paint);
    }
}
