/*
 * Plain chart data holder with a color, an optional label, a value and a separate temp value that
 * can be set or shifted step by step without touching the value.
 */
package net.fenrezo.android.ui.widget.chart.model;

import android.support.annotation.ColorInt;

public class BaseChartDataModel {
    @ColorInt
    private int mColor;
    private String mText;
    private float mValue;
    private float mTempValue;

    /**
     * Text stays null with this constructor.
     */
    public BaseChartDataModel(@ColorInt int color, float value) {
        mColor = color;
        mValue = value;
    }

    public BaseChartDataModel(String text, @ColorInt int color, float value) {
        mColor = color;
        mText = text;
        mValue = value;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(@ColorInt int color) {
        mColor = color;
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        mValue = value;
    }

    public float getTempValue() {
        return mTempValue;
    }

    public void setTempValue(float tempValue) {
        mTempValue = tempValue;
    }

    /**
     * Adds the shift to the current temp value; for example a temp value of 2 shifted by 0.5
     * becomes 2.5, while mValue is unchanged. Starting from a new instance, the temp value begins
     * at 0.
     */
    public void addTempValueShift(float shift) {
        mTempValue = mTempValue + shift;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }
}
