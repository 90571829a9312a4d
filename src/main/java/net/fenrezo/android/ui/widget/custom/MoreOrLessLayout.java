/*
 * Shows a block of text cut to maxLines lines, with a toggle button below it that expands the text
 * to all lines and collapses it again. Attributes set the sizes, colors, icons and the two button
 * labels, and both views are built in code and stacked vertically. setContentText resets to the
 * collapsed state and shows the toggle only when the text lays out to more lines than maxLines,
 * measuring after layout when needed.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;
import net.fenrezo.android.ui.emojicon.EmojiconHelper;

public class MoreOrLessLayout extends LinearLayout {

    private TextView contentView, toggleView;         //显示的内容 更多或者收起按钮
    private int textSize, iconTextSpace;             //内容字体大小  图片跟文字的间距
    private int moreIcon, lessIcon;                  //展开 收起的图标
    private String moreText, lessText;               //展开 收起的文字
    private int contentTextColor, toggleTextColor;   //内容文字的颜色  more,less的颜色
    private int lineCount, maxLines;                 //当前行数 最大行数

    /**
     * Despite its name, this is true while the content is cut to maxLines, so the next click
     * expands it; the click handler flips it.
     */
    private boolean expanded = true;                  //为true时点击按钮展开全部内容

    public MoreOrLessLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        //解析并保存attrs中的属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MoreOrLessLayout);

        // A pixel size; the 14 sp default is converted so contentView can take it with
        // COMPLEX_UNIT_PX.
        textSize = a.getDimensionPixelSize(R.styleable.MoreOrLessLayout_mlTextSize, ScreenUtils.spToPx(14.0F));
        iconTextSpace = a.getDimensionPixelSize(R.styleable.MoreOrLessLayout_iconTextSpace, 0);

        lessIcon = a.getResourceId(R.styleable.MoreOrLessLayout_lessIcon, R.mipmap.ic_arrow_up_blue);
        moreIcon = a.getResourceId(R.styleable.MoreOrLessLayout_moreIcon, R.mipmap.ic_arrow_down_blue);

        lessText = a.getString(R.styleable.MoreOrLessLayout_lessText);
        moreText = a.getString(R.styleable.MoreOrLessLayout_moreText);

        contentTextColor = a.getColor(R.styleable.MoreOrLessLayout_contentTextColor, getResources().getColor(R.color.Grey_900));
        toggleTextColor = a.getColor(R.styleable.MoreOrLessLayout_mlTextColor, getResources().getColor(R.color.color1567f0));

        // Defaults to 3 lines when the attribute is absent.
        maxLines = a.getInteger(R.styleable.MoreOrLessLayout_maxLineCount, 3);
        a.recycle();

        //初始化内容文本
        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        contentView.setTextColor(contentTextColor);
        contentView.setLineSpacing(ScreenUtils.dpToPx(8.0F), 1.0F);

        //初始化more或者less按钮
        toggleView = new TextView(context);
        // Hidden until setContentText finds more lines than maxLines.
        toggleView.setVisibility(View.GONE);
        toggleView.setTextColor(toggleTextColor);
        toggleView.setPadding(0, ScreenUtils.dpToPx(5.0F), ScreenUtils.dpToPx(5.0F), ScreenUtils.dpToPx(5.0F));
        toggleView.setCompoundDrawablePadding(ScreenUtils.dpToPx(5.0F));
        toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(moreIcon), null);

        this.removeAllViews();
        //加入到主布局中
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(contentView, lp);
        lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The gap above the toggle applies only to positive values; 0 leaves no top margin.
        if (iconTextSpace > 0) {
            lp.setMargins(0, iconTextSpace, 0, 0);
        }
        addView(toggleView, lp);

        //设置监听
        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当前为收起状态时展开全部内容
                if (expanded) {
                    toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(lessIcon), null);
                    if (!TextUtils.isEmpty(lessText)) {
                        EmojiconHelper.setEmojiText(toggleView, lessText);
                    } else {
                        // Fallback label when no lessText attribute was given; moreText falls back
                        // the same way below.
                        toggleView.setText("收起");
                    }
                    // Integer.MAX_VALUE lifts the line cap so every line shows.
                    contentView.setMaxLines(Integer.MAX_VALUE);
                    expanded = false;
                } else {
                    if (!TextUtils.isEmpty(moreText)) {
                        EmojiconHelper.setEmojiText(toggleView, moreText);
                    } else {
                        toggleView.setText("查看更多");
                    }
                    toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(moreIcon), null);
                    // Collapses back to the stored maxLines, which setMaxLines may have changed
                    // since the text was set.
                    contentView.setMaxLines(maxLines);
                    expanded = true;
                }
            }
        });
    }

    /**
     * Only stores the value; it takes effect on the next setContentText or collapse click, not on
     * the text already shown.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setContentText(CharSequence contentText) {
        // Each new text starts collapsed, whatever state the previous text was left in.
        contentView.setMaxLines(maxLines);
        expanded = true;
        EmojiconHelper.setEmojiText(contentView, contentText);
        // Null or empty text hides the toggle and skips the line count.
        if (contentText == null || contentText.length() == 0) {
            toggleView.setVisibility(GONE);
            return;
        }
        if (!TextUtils.isEmpty(moreText)) {
            EmojiconHelper.setEmojiText(toggleView, moreText);
        } else {
            toggleView.setText("查看更多");
        }
        toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(moreIcon), null);
        // getLineCount returns 0 before the first layout, so a positive count means a layout
        // already exists and can be used directly.
        lineCount = contentView.getLineCount();
        if (lineCount > 0) {
            // The test is strictly greater: with maxLines 3, five laid-out lines show the toggle
            // and exactly three hide it.
            toggleView.setVisibility((lineCount > maxLines) ? View.VISIBLE : View.GONE);
        } else {
            // Runs after the pending layout pass, so the count reflects the new text.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    lineCount = contentView.getLineCount();
                    toggleView.setVisibility((lineCount > maxLines) ? View.VISIBLE : View.GONE);
                }
            });
        }
    }
}
