/*
 * Statistic tile that inflates a layout holding an icon, a title and a content text, and fills
 * them through setData. The icon is applied as a background resource, and an overload also
 * restyles the content text; the getters expose the three child views for further changes.
 */
package net.fenrezo.xuelec2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.fenrezo.xuelec2.R;

/**
 * 数据统计控件
 */

public class DataStatisticsView extends RelativeLayout {

    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;

    public DataStatisticsView(Context context) {
        this(context, null);
    }

    public DataStatisticsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DataStatisticsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.cz, this);
        // Child lookups must follow the inflate call, or findViewById returns null.
        initViews();
    }

    private void initViews() {
        iconView = findViewById(R.id.lk);
        titleView = findViewById(R.id.a1j);
        contentView = findViewById(R.id.a1i);
    }

    public void setData(int resID, String title, String content) {
        iconView.setBackgroundResource(resID);
        titleView.setText(title);
        contentView.setText(content);
    }

    /**
     * size is taken in raw pixels, not sp; e.g. 48 means 48 px on every screen density.
     */
    public void setData(int resID, String title, String content, int size, int color) {
        setData(resID, title, content);
        contentView.setTextColor(color);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Replaces only the content text; the icon and title keep what setData set.
     */
    public void setContent(String content) {
        contentView.setText(content);
    }

    public ImageView getImageView() {
        return iconView;
    }

    public TextView getTvTitle() {
        return titleView;
    }

    public TextView getTvContent() {
        return contentView;
    }
}
