/*
 * Shows a tooltip bubble with content text, a dismiss button and a triangle pointer, inflated from
 * a layout and configured from XML attributes. showAbove and showBelow make it visible, move the
 * triangle to be the first or last child, swap its drawable, and then position the bubble next to
 * a target view. Placement needs this view's own width, so when it is not yet laid out the work is
 * deferred with post. Positions come from the target's getX/getY and are applied through this
 * view's setX/setY, so they line up only when both views share a parent.
 */
package net.fenrezo.android.ui.normal;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.ui.R;

//带三角指示的提示控件
public class XLIndicatorTextView extends LinearLayout {

    private View triangleView;
    private TextView contentView;
    private TextView buttonView;
    /**
     * Gap between the bubble and the target, also the top and bottom edge clamp in placeNear.
     */
    private int horizontalMargin = 0;
    /**
     * Left and right edge clamp for the bubble's x in placeNear.
     */
    private int verticalMargin = ScreenUtils.dpToPx(10.0F);

    public XLIndicatorTextView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public XLIndicatorTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public XLIndicatorTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.xl_indicator_text_view, this, true);

        triangleView = root.findViewById(R.id.view_xlIndicator_triangle);
        contentView = (TextView) root.findViewById(R.id.tv_xlIndicator_text);
        buttonView = (TextView) root.findViewById(R.id.tv_xlIndicator_btn);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.XLIndicatorTextView);
        String contentText = array.getString(R.styleable.XLIndicatorTextView_itv_content_text);
        setContentText(contentText);

        String btnText = array.getString(R.styleable.XLIndicatorTextView_itv_button_text);
        // Falls back to the built-in label when the attribute is missing or empty.
        setButtonText(TextUtils.isEmpty(btnText) ? "知道了" : btnText);
        horizontalMargin = array.getDimensionPixelSize(R.styleable.XLIndicatorTextView_itv_horizontal_margin, 0);
        verticalMargin = array.getDimensionPixelSize(R.styleable.XLIndicatorTextView_itv_vertical_margin, ScreenUtils.dpToPx(10.0F));
        // Defaults to opaque white content text when the attribute is not set.
        int textColor = array.getColor(R.styleable.XLIndicatorTextView_itv_text_color, 0xFFFFFFFF);
        contentView.setTextColor(textColor);

        int btnTextColor = array.getColor(R.styleable.XLIndicatorTextView_itv_button_color, 0xFF3C74D1);
        buttonView.setTextColor(btnTextColor);

        // Recycled only after every attribute has been read.
        array.recycle();
    }

    public void setContentText(CharSequence str) {
        contentView.setText(str);
    }

    public void setButtonText(String str) {
        buttonView.setText(str);
    }

    private void positionNear(final View targetView,final boolean showAbove) {
        // A width of 0 means the view has not been laid out yet. Posting the placement runs it
        // after layout, when getWidth and getHeight are real.
        if (getWidth() > 0) {
            placeNear(targetView,showAbove);
            return;
        }
        //尚未添加到 Layout，获取宽度将是0
        post(new Runnable() {
            @Override
            public void run() {
                placeNear(targetView,showAbove);
            }
        });
    }

    /**
     * For a target at x 100 with width 200, its center is 200. A 300 px bubble with a 30 px
     * verticalMargin on a 1080 px screen gives x = min(max(50, 30), 750) = 50, so the triangle's
     * left edge is set at 150 inside the bubble.
     */
    private void placeNear(View targetView,boolean showAbove) {
        float root_center_x = targetView.getX() + targetView.getWidth() * 0.5f;
        float x = Math.min(Math.max(root_center_x - getWidth() * 0.5f, verticalMargin), ScreenUtils.getScreenWidth() - getWidth() - verticalMargin);
        setX(x);
        triangleView.setX(root_center_x - x);//居中

        float y = targetView.getY();
        // true puts the bubble below the target's bottom edge plus the margin; false puts it
        // above, by the bubble's height plus the margin.
        y = showAbove ? y + (targetView.getHeight() + horizontalMargin) : y - horizontalMargin - getHeight();
        // Keeps the bubble at least horizontalMargin inside the top and bottom of the screen.
        y = Math.min(Math.max(y, horizontalMargin), ScreenUtils.getScreenHeight() - getHeight() - horizontalMargin);
        this.setY(y);
    }

    //显示/更新提示
    public void showAbove(View targetView) {
        setVisibility(VISIBLE);
        // The triangle is removed before being re-added, so repeated calls never add it twice;
        // index 0 places it above the content.
        removeView(triangleView);
        addView(triangleView, 0);
        triangleView.setBackgroundResource(R.drawable.xl_triangle_2b2b2b);
        positionNear(targetView,true);
    }

    //显示/更新提示
    public void showBelow(View targetView) {
        setVisibility(VISIBLE);
        removeView(triangleView);
        // Appended as the last child, so the triangle sits under the content.
        addView(triangleView);
        triangleView.setBackgroundResource(R.drawable.xl_triangle_up_down_2b2b2b);
        positionNear(targetView,false);
    }

    public void setBtnClickListener(OnClickListener listener) {
        buttonView.setOnClickListener(listener);
    }
}
