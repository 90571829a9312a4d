/*
 * Text label for a word in the memory record view. Every constructor applies a fixed white, bold,
 * centered style and bottom-gravity FrameLayout params. setData then sizes, pads, and backs the
 * label from the style map that WordDialogs.getPopupAttrs returns for the word's rank and
 * reviewRank.
 */
package net.fenrezo.xuelec2.words.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.xuelec2.words.helper.WordDialogs;
import net.fenrezo.xuelec2.words.model.RE_MemoryRecord;

/**
 * 记忆记录详情提示框字符样式
 */
public class MemoryRecordWordView extends AppCompatTextView {
    public MemoryRecordWordView(Context context) {
        super(context);
        applyStyle(context);
    }

    public MemoryRecordWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context);
    }

    public MemoryRecordWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle(context);
    }

    private void applyStyle(Context context) {
        setTextColor(Color.parseColor("#ffffff"));
        setGravity(Gravity.CENTER);
        getPaint().setFakeBoldText(true);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        setLayoutParams(layoutParams);
    }

    public void setData(RE_MemoryRecord.WrapperBean.WordListBean wordListBean) {
        // Each key read below must be present in the map, because unboxing a missing Integer
        // throws.
        android.support.v4.util.ArrayMap<String, Integer> styleAttrs = (android.support.v4.util.ArrayMap) WordDialogs.getPopupAttrs(wordListBean.rank, wordListBean.reviewRank);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, styleAttrs.get("ATTRS_FONT_SIZE"));
        setBackgroundResource(styleAttrs.get("ATTRS_BACKGROUND"));
        // Left and right padding both use ATTRS_LEFT_PADDING, and top and bottom both use
        // ATTRS_TOP_PADDING, so the padding is symmetric on each axis.
        setPadding(
                ScreenUtils.dpToPx(styleAttrs.get("ATTRS_LEFT_PADDING")),
                ScreenUtils.dpToPx(styleAttrs.get("ATTRS_TOP_PADDING")),
                ScreenUtils.dpToPx(styleAttrs.get("ATTRS_LEFT_PADDING")),
                ScreenUtils.dpToPx(styleAttrs.get("ATTRS_TOP_PADDING"))
        );
        setText(wordListBean.content);
    }
}
