/*
 * Shows chart legend entries in a grid. Each entry is a single-line TextView with a colored dot to
 * the left of its text: the item's text, a space, then its value. Columns, spacing, dot size, text
 * size and color come from XML attributes, falling back to the field defaults, and setScrollable
 * switches scrolling on or off as a whole. setLegendData installs a fresh adapter over the given
 * list. The value formatter is read each time an entry view is built, so it affects views built
 * after it is set.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.widget.chart.model.BaseChartDataModel;
import net.fenrezo.android.ui.widget.custom.ScrollableNestedGridView;

/**
 * 数据说明（图例）
 */
public class ChartLegend extends ScrollableNestedGridView {

    /**
     * Gap in pixels between the dot and the text.
     */
    private static final int DRAWABLE_PADDING = ScreenUtils.dpToPx(6.0F);

    private int legendPointSize = ScreenUtils.dpToPx(6.0F);
    private float legendTextSize = ScreenUtils.spToPx(12.0F);
    private int legendTextColor = Color.parseColor("#999999");
    private LabelFormatter valueFormatter;

    private int numOfColumns = 3;
    private int horizontalSpacing = ScreenUtils.dpToPx(15.0F);
    private int verticalSpacing = ScreenUtils.dpToPx(6.0F);


    public ChartLegend(Context context) {
        this(context, null);
    }

    public ChartLegend(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartLegend(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);

        setOverScrollMode(OVER_SCROLL_NEVER);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Scrolling stays off unless the legendScrollable attribute turns it on.
        boolean scrollable = false;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChartLegend);
        if (typedArray != null) {
            legendPointSize = (int) typedArray.getDimension(R.styleable.ChartLegend_legendPointSize, legendPointSize);
            legendTextSize = typedArray.getDimension(R.styleable.ChartLegend_legendTextSize, legendTextSize);
            legendTextColor = typedArray.getColor(R.styleable.ChartLegend_legendTextColor, legendTextColor);
            horizontalSpacing = (int) typedArray.getDimension(R.styleable.ChartLegend_legendHorizontalSpacing, horizontalSpacing);
            verticalSpacing = (int) typedArray.getDimension(R.styleable.ChartLegend_legendVerticalSpacing, verticalSpacing);
            numOfColumns = typedArray.getInt(R.styleable.ChartLegend_legendNumOfColumns, numOfColumns);
            scrollable = typedArray.getBoolean(R.styleable.ChartLegend_legendScrollable, false);
            typedArray.recycle();
        }

        // These calls run whether or not any attributes were given, so the grid always receives
        // the configured or default columns and spacing.
        setScrollable(scrollable);
        setNumColumns(numOfColumns);
        setHorizontalSpacing(horizontalSpacing);
        setVerticalSpacing(verticalSpacing);
    }

    public void setLegendData(List<BaseChartDataModel> data) {
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // A null list shows an empty grid; getItem and getView are only reached for
                // positions below this count.
                return data == null ? 0 : data.size();
            }

            @Override
            public Object getItem(int position) {
                return data.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each call builds a new TextView and dot bitmap from the current field values.
                TextView tv = new TextView(getContext());
                tv.setTextColor(legendTextColor);
                // legendTextSize already holds pixels, so the PX unit stops a second scaling. With
                // the plain sp setter, 12sp at scale 3 (36px) would become 108px.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, legendTextSize);
                tv.setCompoundDrawablePadding(DRAWABLE_PADDING);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setSingleLine();
                tv.setEllipsize(TextUtils.TruncateAt.END);

                BaseChartDataModel item = data.get(position);

                // A formatter's result replaces the raw value; without one, %s prints the value as
                // it converts to text.
                tv.setText(String.format("%s %s", item.getText(), valueFormatter == null ? item.getValue() : valueFormatter.format(item.getValue())));
                // A square of legendPointSize pixels is filled with the item color and then made
                // circular, giving a dot of that diameter.
                Bitmap bitmap = Bitmap.createBitmap(legendPointSize, legendPointSize, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(item.getColor());
                RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                bitmapDrawable.setCircular(true);
                tv.setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null, null);

                return tv;
            }
        });
    }

    public void setLegendDataWithFormatter(List<BaseChartDataModel> data, LabelFormatter formatter) {
        // The formatter is stored before the adapter is installed, so the first views built
        // already use it.
        valueFormatter = formatter;
        setLegendData(data);
    }

    public void setValueFormatter(LabelFormatter formatter) {
        // Only stored; entry views built afterwards use it.
        valueFormatter = formatter;
    }

    public void setScrollable(boolean scrollable) {
        // Scrolling and the vertical scrollbar are switched together.
        super.setScrollEnabled(scrollable);
        super.setVerticalScrollBarEnabled(scrollable);
    }

}
