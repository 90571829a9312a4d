/*
 * Shows four practice statistics in a table header, each in a DataStatisticsView: challenge count,
 * accuracy, total duration and average duration. init inflates the layout and reads the text
 * color, text size and cell margin from XML attributes. It applies the margin as the left margin
 * of accuracyView and averageDurationView. showStatistics fills all four cells with those stored
 * style values.
 */
package net.fenrezo.xuelec2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.DateUtil;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.xuelec2.R;

public class PracticeLessonHeaderView extends TableLayout {

    private DataStatisticsView totalCountView;
    private DataStatisticsView accuracyView;
    private DataStatisticsView totalDurationView;
    private DataStatisticsView averageDurationView;

    private int textColor;
    private int textSize;

    public PracticeLessonHeaderView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public PracticeLessonHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        setBackgroundResource(R.drawable.ck);
        setPadding(0, ScreenUtils.dpToPx(28), 0, ScreenUtils.dpToPx(25));
        LayoutInflater.from(context).inflate(R.layout.d2, this);

        totalCountView = (DataStatisticsView) findViewById(R.id.g4);
        accuracyView = (DataStatisticsView) findViewById(R.id.g5);
        totalDurationView = (DataStatisticsView) findViewById(R.id.g2);
        averageDurationView = (DataStatisticsView) findViewById(R.id.g3);

        // attrs is null when the one-argument constructor is used, and then every read below falls
        // back to its default: #212121 text, 20 dp margin and 20 dp text size. Index 0 is the
        // color, 1 the text size and 2 the margin.
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.PracticeLessonHeaderView);
        textColor = typedArray.getColor(0, Color.parseColor("#212121"));
        int margin = typedArray.getDimensionPixelOffset(2, ScreenUtils.dpToPx(20));
        textSize = typedArray.getDimensionPixelOffset(1, ScreenUtils.dpToPx(20));

        TableRow.LayoutParams params = (TableRow.LayoutParams) accuracyView.getLayoutParams();
        params.leftMargin = margin;
        params = (TableRow.LayoutParams) averageDurationView.getLayoutParams();
        params.leftMargin = margin;
        // Recycled only after all three reads; the TypedArray must not be used after this.
        typedArray.recycle();
    }

    /**
     * Count and accuracy are shown as given. Each duration is turned into its decimal text; when
     * CollectionUtils2.isEmptyValue reports that text empty, a full-width dash is shown instead of
     * the output of DateUtil.formatDuration.
     */
    public void showStatistics(String totalCount, String accuracy, long totalDuration,
                               long averageDuration) {
        // textSize is a pixel value from getDimensionPixelOffset and is passed unchanged to every
        // cell.
        totalCountView.setData(R.mipmap.e4, "总挑战次数", totalCount, textSize, textColor);
        accuracyView.setData(R.mipmap.cl, "正确率", accuracy, textSize, textColor);
        final String total = CollectionUtils2.isEmptyValue(totalDuration + "") ?
                "－" : DateUtil.formatDuration(totalDuration);
        totalDurationView.setData(R.mipmap.ag, "累计挑战时长", total, textSize, textColor);
        final String average = CollectionUtils2.isEmptyValue(averageDuration + "") ?
                "－" : DateUtil.formatDuration(averageDuration);
        averageDurationView.setData(R.mipmap.ah, "平均挑战时长", average, textSize, textColor);
    }
}
