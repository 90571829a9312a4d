/*
 * Data holder for a chart with two groups of options, primary and second, each with its own title.
 * An option is a name plus a list of color/percent entries, and a separate list of
 * DataCategoryInfo pairs carries name and color data. createOptionModel builds one option from a
 * single color and any number of percents. Every setter stores the given list reference directly
 * and makes no copy.
 */
package net.fenrezo.android.ui.widget.chart.model;

import java.util.ArrayList;
import java.util.List;

public class DoublePillarChartModel {
    /**
     * Pairs a category name with a color; both are set only through setters, so the color is 0
     * until set.
     */
    public static class DataCategoryInfo {
        private String mName;
        private int mColor;

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        public int getColor() {
            return mColor;
        }

        public void setColor(int color) {
            mColor = color;
        }
    }

    /**
     * One drawable piece of an option: a color and a percent, with no range check on the percent.
     */
    public static class OptionChartModel {
        private int mColor;
        private float mPercent;

        public int getColor() {
            return mColor;
        }

        public void setColor(int color) {
            mColor = color;
        }

        public float getPercent() {
            return mPercent;
        }

        public void setPercent(float percent) {
            mPercent = percent;
        }
    }

    /**
     * Named option whose entries are held in mOptionChartList, which stays null until the setter
     * or createOptionModel fills it.
     */
    public static class OptionModel {
        private String mName;
        private List<OptionChartModel> mOptionChartList;

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        public List<OptionChartModel> getOptionChartList() {
            return mOptionChartList;
        }

        public void setOptionChartList(List<OptionChartModel> optionChartList) {
            mOptionChartList = optionChartList;
        }
    }

    /**
     * Makes one entry per percent, in argument order, all sharing the same color; for example
     * ("A", c, 0.3f, 0.7f) yields two entries of color c with percents 0.3 and 0.7. Calling it
     * with no percents gives an empty list, and passing a null array throws NullPointerException
     * at percent.length.
     */
    public static OptionModel createOptionModel(String name, int color, float... percent) {
        OptionModel optionModel = new OptionModel();
        optionModel.setName(name);
        List<OptionChartModel> optionChartList = new ArrayList<>(percent.length);
        for (int i = 0; i < percent.length; i++) {
            OptionChartModel optionChartModel = new OptionChartModel();
            optionChartModel.setColor(color);
            optionChartModel.setPercent(percent[i]);
            optionChartList.add(optionChartModel);
        }
        optionModel.setOptionChartList(optionChartList);
        return optionModel;
    }

    private String mPrimaryTitle;
    private String mSecondTitle;
    /**
     * Category pairs are kept separately from both option groups; nothing here ties their count or
     * order to the options.
     */
    private List<DataCategoryInfo> mDataCategoryInfo;
    private List<OptionModel> mPrimaryOptionInfo;
    private List<OptionModel> mSecondOptionInfo;

    public String getPrimaryTitle() {
        return mPrimaryTitle;
    }

    public void setPrimaryTitle(String primaryTitle) {
        mPrimaryTitle = primaryTitle;
    }

    public String getSecondTitle() {
        return mSecondTitle;
    }

    public void setSecondTitle(String secondTitle) {
        mSecondTitle = secondTitle;
    }

    public List<DataCategoryInfo> getDataCategoryInfo() {
        return mDataCategoryInfo;
    }

    public void setDataCategoryInfo(List<DataCategoryInfo> dataCategoryInfo) {
        mDataCategoryInfo = dataCategoryInfo;
    }

    public List<OptionModel> getPrimaryOptionInfo() {
        return mPrimaryOptionInfo;
    }

    public void setPrimaryOptionInfo(List<OptionModel> primaryOptionInfo) {
        mPrimaryOptionInfo = primaryOptionInfo;
    }

    public List<OptionModel> getSecondOptionInfo() {
        return mSecondOptionInfo;
    }

    public void setSecondOptionInfo(List<OptionModel> secondOptionInfo) {
        mSecondOptionInfo = secondOptionInfo;
    }
}
