/*
 * One row of the intelligent-review list: either a separator label or an item with a book type,
 * item type, count, text and drawable icon. Every setter returns the same object, so a row can be
 * built in one chained expression. No field is checked against another, so the code that reads a
 * row decides which fields matter for a label.
 */
package net.fenrezo.xuelec2.words.model;

import android.support.annotation.DrawableRes;

/**
 * 智能复习 item 数据
 */

public class IntelligentReviewItemEntity {

    /***** 分割 label *****/
    private boolean isLabel = false;
    /***** 教材类型 *****/
    private int bookType;
    /***** 类型 *****/
    private int itemType;
    /***** 额外数字信息 *****/
    private int count;
    /***** 文字信息 *****/
    private String labelStr;
    /***** Item 的图标 Res *****/
    @DrawableRes
    private int iconRes;

    public boolean isLabel() {
        return isLabel;
    }

    public IntelligentReviewItemEntity setLabel(boolean label) {
        isLabel = label;
        return IntelligentReviewItemEntity.this;
    }

    public int getBookType() {
        return bookType;
    }

    public IntelligentReviewItemEntity setBookType(int bookType) {
        this.bookType = bookType;
        return IntelligentReviewItemEntity.this;
    }

    public int getItemType() {
        return itemType;
    }

    public IntelligentReviewItemEntity setItemType(int itemType) {
        this.itemType = itemType;
        return IntelligentReviewItemEntity.this;
    }

    public int getCount() {
        return count;
    }

    public IntelligentReviewItemEntity setCount(int count) {
        this.count = count;
        return IntelligentReviewItemEntity.this;
    }

    public String getLabelStr() {
        return labelStr;
    }

    public IntelligentReviewItemEntity setLabelStr(String labelStr) {
        this.labelStr = labelStr;
        return IntelligentReviewItemEntity.this;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * The annotation lets lint check that callers pass a drawable resource id.
     */
    public IntelligentReviewItemEntity setIconRes(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
        return IntelligentReviewItemEntity.this;
    }
}
