/*
 * A small view that is a plain filled circle, shown (VISIBLE) only while its RedPointTracker finds
 * a server node matching its keys, and otherwise INVISIBLE. It registers with RedPointManager on
 * attach or when keys are set, and unregisters on detach. onMeasure always makes the view square,
 * taking the size from an exact width or height when one is given and otherwise using the current
 * point size.
 */
package net.fenrezo.android.common.redpoint;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.tools.ScreenUtils;

public class RedPointView extends View implements RedPointObserver {

    private RedPointTracker tracker = new RedPointTracker();

    @ColorInt
    private int pointColor = getResources().getColor(R.color.color_ff4d2b);

    /**
     * The diameter in pixels, 8dp at first; onMeasure overwrites it whenever it gets an exact
     * dimension.
     */
    private int pointSize = ScreenUtils.dpToPx(8);

    private Paint paint;

    public RedPointView(Context context) {
        super(context);
        init(context, null);
    }

    public RedPointView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RedPointView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // The view starts hidden and becomes visible only once a node matches.
        setVisibility(INVISIBLE);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RedPointView);
        if (typedArray != null) {
            pointColor = typedArray.getColor(R.styleable.RedPointView_rpvPointColor, pointColor);
            typedArray.recycle();
        }
    }

    @Override
    public void setRedNodeTypes(String... keys) {
        tracker.setKeys(keys);
        // The view registers straight away, since keys may be set after it is already attached.
        tracker.registerObserver(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        tracker.registerObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The view unregisters before detaching so the manager stops calling it.
        tracker.unregisterObserver(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onRedNodesChanged(@NonNull List<RE_FindRedNodes.RedNodeItem> nodes) {
        tracker.setNodes(nodes);
        // INVISIBLE keeps the view's space, so the layout does not shift when the point toggles.
        setVisibility(tracker.hasVisibleNode() ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(pointColor);
        // The circle's diameter equals the square side set in onMeasure, so it fills the view.
        canvas.drawCircle(getMeasuredWidth() / 2.0F, getMeasuredHeight() / 2.0F, pointSize / 2.0F, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // an exact width or height decides the point size, the smaller one when both are exact
        if (!(widthMode == MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.AT_MOST)
                || !(heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED)) {
            // The condition holds when either mode is EXACTLY. For example, an exact width of 20
            // with an AT_MOST height gives 20, and exact sizes of 20 by 12 give 12. Otherwise the
            // previous size is kept.
            pointSize = Math.min(widthMode == MeasureSpec.EXACTLY ? widthSize : Integer.MAX_VALUE,
                    heightMode == MeasureSpec.EXACTLY ? heightSize : Integer.MAX_VALUE);
        }
        // This overrides the size super.onMeasure set, so the view is always pointSize by
        // pointSize.
        setMeasuredDimension(pointSize, pointSize);
    }
}
