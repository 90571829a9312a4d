/*
 * Base for views that draw one data object of type T inside their padded content area. setData
 * keeps the data and, once the view has a positive width, calls prepareData and invalidates.
 * Before that it only marks the data pending, and onMeasure replays setData once sizes are known.
 * onMeasure stores the content width and height without padding, and onDraw shifts the canvas by
 * the left and top padding before drawContent, so subclasses draw in content coordinates.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

abstract public class BaseCustomView<T> extends View {
    protected static final int INVALID_VALUE = -1;
    protected int viewWidth;
    protected int viewHeight;
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected T data;
    protected boolean dataPending;

    public BaseCustomView(Context context) {
        this(context, null, 0);
    }

    public BaseCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs inside the base constructor, before the subclass's own field initializers. A
        // subclass field with an initializer would overwrite whatever is assigned to it here.
        initAttributes(context, attrs);
    }

    abstract public void initAttributes(Context context, AttributeSet attrs);

    /**
     * Returning INVALID_VALUE, the default, makes onMeasure use a square content area for AT_MOST
     * and UNSPECIFIED heights.
     */
    public int getDesiredHeight(int desiredWidth) {
        return INVALID_VALUE;
    }

    public void onReady() {
        //empty
    }

    public void setData(T data) {
        if (data == null) {
            return;
        }

        this.data = data;

        if (viewWidth <= 0) {
            dataPending = true;
            return;
        }

        dataPending = false;
        prepareData();
        invalidate();
    }

    abstract public void prepareData();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (viewWidth <= 0) {
            return;
        }
        canvas.translate(getPaddingLeft(), getPaddingTop());

        drawContent(canvas);
    }

    abstract public void drawContent(Canvas canvas);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // getMeasuredWidth() can be 0 when the width is unspecified, so the spec size is the
        // fallback.
        viewWidth = getMeasuredWidth();
        if (viewWidth <= 0) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        }

        if (viewWidth <= 0) {
            return;
        }
        // From here on, viewWidth is the content width that getDesiredHeight and subclasses see.
        viewWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        int heightModeSpec = MeasureSpec.getMode(heightMeasureSpec);
        if (heightModeSpec == MeasureSpec.EXACTLY && heightMeasureSpec != 0) {
            viewHeight = getMeasuredHeight();
            if (viewHeight <= 0) {
                viewHeight = MeasureSpec.getSize(heightMeasureSpec);
            }
            viewHeight = viewHeight - getPaddingTop() - getPaddingBottom();
        } else {
            //当高度模式为AT_MOST和UNSPECIFIED时，计算需要的高度
            viewHeight = getDesiredHeight(viewWidth);
            if (viewHeight == INVALID_VALUE) {
                viewHeight = viewWidth;
            }
            int specWidth = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(specWidth, viewHeight + getPaddingTop() + getPaddingBottom());
        }

        // Data set before the first measure is applied now that viewWidth is positive.
        if (dataPending) {
            setData(this.data);
            dataPending = false;
            return;
        }
    }

}
