/*
 * Holds chart data as a header text plus a list of ChartModel entries, each carrying a color, a
 * value, an optional label, start and end colors and a scratch temp value. An instance gets its
 * list in one of three ways: a single entry, a caller-supplied list, or a run of transparent
 * zero-valued placeholders from generateEmptyData. More entries can be appended afterwards with
 * addChildModel.
 */
package net.fenrezo.android.ui.widget.chart.model;

import android.graphics.Color;
import android.support.annotation.ColorInt;

import java.util.ArrayList;
import java.util.List;

public class ArrayChartDataModel {

    /**
     * One entry of the chart, with a main color, a value and optional text; mTempValue is only
     * read and written through its accessors, and nothing here derives it from mValue.
     */
    public static class ChartModel {
        @ColorInt
        private int mColor;
        private String mText;
        private float mValue;
        private float mTempValue;
        @ColorInt
        int mStartColor;
        @ColorInt
        int mEndColor;

        /**
         * Start and end colors both copy the main color, so a single-color entry reports the same
         * value from all three color getters; text stays null.
         */
        public ChartModel(@ColorInt int color, float value) {
            mColor = color;
            mStartColor = color;
            mEndColor = color;
            mValue = value;
        }

        /**
         * Delegates to the two-argument constructor first, so start and end colors also equal the
         * given color.
         */
        public ChartModel(String text, int color, float value) {
            this(color, value);
            mText = text;
        }

        /**
         * Lets start and end colors differ from the main color; text is left null here.
         */
        public ChartModel(@ColorInt int color, @ColorInt int startColor, @ColorInt int endColor, float value) {
            mColor = color;
            mStartColor = startColor;
            mEndColor = endColor;
            mValue = value;
        }

        @ColorInt
        public int getColor() {
            return mColor;
        }

        public void setColor(@ColorInt int color) {
            mColor = color;
        }

        public int getStartColor() {
            return mStartColor;
        }

        public void setStartColor(int startColor) {
            mStartColor = startColor;
        }

        public int getEndColor() {
            return mEndColor;
        }

        public void setEndColor(int endColor) {
            mEndColor = endColor;
        }

        public float getValue() {
            return mValue;
        }

        public void setValue(float value) {
            mValue = value;
        }

        public String getText() {
            return mText;
        }

        public float getTempValue() {
            return mTempValue;
        }

        public void setTempValue(float tempValue) {
            mTempValue = tempValue;
        }
    }

    //头部
    private String mText;
    //占比
    private List<ChartModel> mList;


    public ArrayChartDataModel(String text, @ColorInt int color, float value) {
        mText = text;
        mList = new ArrayList<>();
        mList.add(new ChartModel(color, value));
    }

    /**
     * Keeps the caller's list reference as is, so later changes made through either reference show
     * up in both.
     */
    public ArrayChartDataModel(String text, List<ChartModel> list) {
        mText = text;
        mList = list;
    }

    /**
     * Header text becomes the empty string, and the list holds sectorSize placeholder entries.
     */
    public ArrayChartDataModel(int sectorSize) {
        mText = "";
        mList = generateEmptyData(sectorSize);
    }

    /**
     * Each placeholder is Color.TRANSPARENT with value 0; sectorSize 3 gives three such entries, 0
     * gives an empty list, and a negative size makes the ArrayList constructor throw
     * IllegalArgumentException.
     */
    public static List<ChartModel> generateEmptyData(int sectorSize) {
        List<ChartModel> dataModelList = new ArrayList<>(sectorSize);
        for (int i = 0; i < sectorSize; i++) {
            dataModelList.add(new ChartModel(Color.TRANSPARENT, 0));
        }
        return dataModelList;
    }

    /**
     * Creates the list on demand, which covers a null list passed to the constructor or to
     * setList.
     */
    public void addChildModel(ChartModel childModel) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.add(childModel);
    }


    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public List<ChartModel> getList() {
        return mList;
    }

    public void setList(List<ChartModel> list) {
        mList = list;
    }
}
