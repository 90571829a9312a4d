/*
 * Sizes an image view from its width. A non-zero ratio turns the height into an exact width
 * divided by the ratio, and a zero ratio leaves measuring to the image view.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import net.fenrezo.android.ui.R;


/**
 * 重写了 onMeasure 方法，按宽高比计算高度，宽高比由 ratio 属性指定
 */
public class RatioImageView extends AppCompatImageView {
    private float ratio = 0.0f;

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The ratio is read only for views inflated with attributes; views built in code start at
        // 0 until setRatio is called.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
            ratio = a.getFloat(R.styleable.RatioImageView_ratio, 0);
            a.recycle();
        }
    }

    /**
     * 设置宽高比
     *
     * @param ratio 宽高比
     */
    public void setRatio(float ratio) {
        // Takes effect on the next measure pass.
        this.ratio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = heightMeasureSpec;
        // For example, a width of 300 with ratio 1.5 gives an exact height of 200. The width spec
        // is passed through unchanged.
        if (ratio != 0.0f) {
            height = View.MeasureSpec.makeMeasureSpec((int) (width / ratio), View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, height);
    }
}
