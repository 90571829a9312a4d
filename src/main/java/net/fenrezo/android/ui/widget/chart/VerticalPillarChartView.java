/*
 * Draws grouped vertical pillars, one group per ArrayChartDataModel, to the right of an
 * AxisLabelRenderer that supplies the value scale, tick lines and axis labels. initAttributes
 * reads the styled attributes, builds the axis with a provisional scale, and creates an animator
 * whose progress scales the pillar heights. prepareData scans the data for its largest value, lets
 * the axis compute its scale from it, and adopts the axis maximum before onReady restarts the grow
 * animation from zero. drawContent draws the axis first, then the pillars. Each pillar's height is
 * its value over that maximum, capped by the animation progress, so all pillars rise together
 * until each reaches its own height.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;

import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.tools.TimedFloatAnimator;
import net.fenrezo.android.ui.widget.chart.model.ArrayChartDataModel;
import net.fenrezo.android.ui.widget.chart.render.AxisLabelRenderer;

public class VerticalPillarChartView extends BaseCustomView<List<ArrayChartDataModel>> {
	//左侧轴
	AxisLabelRenderer axis;

	private int textSize;//文本大小
	private int pillarWidth;//柱宽度
	private int pillarMargin;//柱之间的间隔
	private RectF barRect;//柱矩形

	/** 最大高度比例 */
	private float animProgress;

	private int pillarCorner;
	private float maxValue;

	@ColorInt
	private int textColor;

	private TimedFloatAnimator animator;

	public VerticalPillarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void prepareData() {
		// Reset so a previous, larger data set cannot keep inflating the scale; with empty data or
		// no positive values the scan leaves it at 0.
		maxValue = 0;
		for (ArrayChartDataModel e : data) {
			for (ArrayChartDataModel.ChartModel model : e.getList()) {
				if (model.getValue() > maxValue) {
					maxValue = model.getValue();
				}
			}
		}
		// Pillars are scaled against the axis maximum rather than the raw largest value, so pillar
		// tops line up with the drawn tick labels.
		axis.computeValues(maxValue);
		maxValue = axis.getMaxValue();

		onReady();
	}

	@Override
	public void onReady() {
		super.onReady();
		// Progress drops to 0 so the next frames redraw the pillars growing from the baseline; the
		// animator callback then raises it and invalidates.
		animProgress = 0.0f;
		animator.startPeriodic(50, 20);
	}

	@Override
	public void drawContent(Canvas canvas) {
		axis.drawLabels(canvas, viewWidth, viewHeight);
		drawPillars(canvas);
	}

	@Override
	public void initAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalPillarChartView);
		pillarCorner = a.getDimensionPixelSize(R.styleable.VerticalPillarChartView_vpc_pillar_corner, 0);
		textColor = a.getColor(R.styleable.VerticalPillarChartView_vpc_textColor, Color.parseColor("#757575"));
		textSize = a.getDimensionPixelSize(R.styleable.VerticalPillarChartView_vpc_textSize, ScreenUtils.spToPx(12.5f));
		pillarWidth = a.getDimensionPixelSize(R.styleable.VerticalPillarChartView_vpc_pillar_width, ScreenUtils.dpToPx(10));
		pillarMargin = a.getDimensionPixelSize(R.styleable.VerticalPillarChartView_vpc_pillar_each_margin, ScreenUtils.dpToPx(4));

		int calibrationCount = a.getInteger(R.styleable.VerticalPillarChartView_vpc_calibration_count, 6);
		int calibrationColor = a.getColor(R.styleable.VerticalPillarChartView_vpc_calibration_color, Color.parseColor("#dedede"));
		int suggestDelta = a.getInteger(R.styleable.VerticalPillarChartView_vpc_suggest_calibration_delta, 10);
		int calibrationHeight = a.getDimensionPixelSize(R.styleable.VerticalPillarChartView_vpc_calibration_height, ScreenUtils.dpToPx(1));
		int calibrationTextSize = a.getDimensionPixelSize(R.styleable.VerticalPillarChartView_vpc_calibration_text_size, ScreenUtils.spToPx(12));
		a.recycle();

		barRect = new RectF(0, 0, 0, 0);

		axis = new AxisLabelRenderer();
		axis.initialize(paint, textColor, calibrationColor, calibrationHeight, calibrationTextSize, textSize);
		axis.setTickCount(calibrationCount);
		// Gives the axis a scale before any data arrives: with the defaults of 6 ticks and a delta
		// of 10, it computes values for 50.
		axis.computeValues((calibrationCount - 1) * suggestDelta);
		maxValue = axis.getMaxValue();

		// Starts at full height, so pillars drawn before any animation runs are not cut short.
		animProgress = 1.0f;
		animator = new TimedFloatAnimator() {

			@Override
			protected void onValueChanged(float value) {
				// The animator value is clamped to 0..1 because it is used directly as the
				// fraction of each pillar's full height.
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
		// The animator runs from 0 toward 1 in steps of 0.02.
		animator.setStep(0.02f);
		animator.setCurrent(0);
		animator.setTarget(1.0f);
	}

	private void drawPillars(Canvas canvas) {
		if (CollectionUtils2.isEmpty(data)) {
			return;
		}

		// The content area excludes the axis column on the left and the axis top offset and item
		// height vertically.
		int contentWidth = viewWidth - axis.getTotalWidth();
		int textHeight = axis.getTextHeight();
		int contentHeight = viewHeight - axis.getTopOffset() - axis.getItemHeight();

		// Splits the width into data.size() + 1 slots so group centres fall on slot boundaries:
		// 400px and 3 groups give 100px slots with centres at 100, 200 and 300.
		float columnWidth = contentWidth * 1.0f / (data.size() + 1);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.FILL);
		// Shifts the origin past the axis, so every x and y below is relative to the content
		// area's top-left corner.
		canvas.translate(axis.getTotalWidth(), axis.getTopOffset());

		// The group label sits half a text height above the bottom, in the translated coordinates.
		float labelY = viewHeight - axis.getTopOffset() - textHeight / 2;
		for (int i = 0; i < data.size(); i++) {
			List<ArrayChartDataModel.ChartModel> itemResultSubs = data.get(i).getList();
			int subjectCount = itemResultSubs.size();

			String label = data.get(i).getText();
			float startX = (i + 1) * columnWidth;
			paint.setColor(textColor);
			canvas.drawText(label, startX, labelY, paint);

			float pillarStartX, pillarSpace;
			// A group spans its pillars plus the gaps between them: 2 pillars 10px wide with a 4px
			// margin span 24px, so the first pillar starts 12px left of the group centre.
			pillarSpace = pillarWidth * subjectCount + pillarMargin * (subjectCount - 1);
			pillarStartX = startX - (int) pillarSpace / 2;
			for (int j = 0; j < subjectCount; j++) {
				if (j > 0) {
					pillarStartX += pillarWidth + pillarMargin;
				}
				paint.setColor(itemResultSubs.get(j).getColor());
				// Fraction of the axis maximum this pillar reaches; 25 on a 50 axis gives 0.5.
				float percent = itemResultSubs.get(j).getValue() / maxValue;

				// While the animation runs, no pillar exceeds the current progress; shorter
				// pillars stop early and taller ones keep growing.
				if (percent > animProgress) {
					percent = animProgress;
				}
				// The pillar's bottom stays at contentHeight and its top moves up with the
				// percentage, because canvas y grows downward.
				barRect.set(pillarStartX, (1 - percent) * contentHeight, pillarStartX + pillarWidth, contentHeight);
				canvas.drawRoundRect(barRect, pillarCorner, pillarCorner, paint);
			}
		}
	}

	/**
	 * The height is a fixed 180dp whatever width is offered.
	 */
	@Override
	public int getDesiredHeight(int viewWidth) {
		//默认180的高度
		return ScreenUtils.dpToPx(180);
	}
}
