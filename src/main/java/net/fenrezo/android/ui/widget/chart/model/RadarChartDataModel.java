/*
 * Holds one point of a radar chart: a label, a description, a value and its maximum, an integer
 * extra value, and a temp text that is set only through its setter.
 */
package net.fenrezo.android.ui.widget.chart.model;

public class RadarChartDataModel {
    private String mText;
    private String mTempText;
    private String mDescription;
    private float mMaxValue;
    private float mValue;
    private int mExtraValue;

    /**
     * Parameter names shadow the fields, which is why each assignment uses this; mTempText stays
     * null until setTempText is called.
     */
    public RadarChartDataModel(String mText, String description, float mMaxValue, float mValue, int mExtraValue) {
        this.mText = mText;
        this.mDescription = description;
        this.mMaxValue = mMaxValue;
        this.mValue = mValue;
        this.mExtraValue = mExtraValue;
    }

    public int getExtraValue() {
        return mExtraValue;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }


    public void setText(String text) {
        mText = text;
    }

    /**
     * Max value, value and extra value have no setters, so they are fixed once constructed.
     */
    public float getMaxValue() {
        return mMaxValue;
    }

    public String getText() {
        return mText;
    }

    public float getValue() {
        return mValue;
    }

    public String getTempText() {
        return mTempText;
    }

    public void setTempText(String tempText) {
        mTempText = tempText;
    }
}
