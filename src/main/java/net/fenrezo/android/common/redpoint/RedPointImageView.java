/*
 * An ImageView that draws its image and, when enabled, a filled point at the top-right corner of
 * the scaled image. The point is surrounded by a transparent ring that is cut out of the image.
 * Visibility of the point comes from a RedPointTracker updated by RedPointManager, or from
 * setForceShowPoint, which overrides it. onDraw draws the image first, which stores the current
 * image matrix, and then uses that matrix's scale to find the corner for the point. Everything is
 * drawn in an offscreen layer so the clearing paint only erases this view's own pixels.
 */
package net.fenrezo.android.common.redpoint;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import java.util.List;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.tools.ScreenUtils;

public class RedPointImageView extends AppCompatImageView implements RedPointObserver {

    /**
     * Whether drawPoint paints anything; it is changed only through setDrawPoint.
     */
    private boolean drawPoint;

    private RedPointTracker tracker = new RedPointTracker();

    @ColorInt
    private int pointColor = getResources().getColor(R.color.color_ff4d2b);

    /**
     * Diameter of the point in pixels. It defaults to 8dp and can be set from the rpivPointSize
     * attribute.
     */
    private float pointSize = ScreenUtils.dpToPx(8);

    /**
     * Width of the cleared gap between the point's edge and the image, 1dp.
     */
    private float ringWidth = ScreenUtils.dpToPx(1);

    /**
     * Extra offsets, in pixels, added to the point's default position inside the image corner;
     * positive values move it right and down.
     */
    private float leftPadding = 0;
    private float topPadding = 0;

    private Paint fillPaint;

    /**
     * Paint using CLEAR mode, which erases the pixels under the ring inside the layer.
     */
    private Paint clearPaint;

    /**
     * The matrix saved by drawImage in the current onDraw and read by drawPoint right after it.
     */
    private Matrix imageMatrix;

    /**
     * When true, the point is shown regardless of the nodes.
     */
    private boolean forceShowPoint;

    public RedPointImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RedPointImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RedPointImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setAlpha(0xff);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RedPointImageView);
        // Both attributes fall back to the field defaults when they are not set.
        if (typedArray != null) {
            pointColor = typedArray.getColor(R.styleable.RedPointImageView_rpivPointColor, pointColor);
            pointSize = typedArray.getDimension(R.styleable.RedPointImageView_rpivPointSize, pointSize);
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
        // The tracker copy is refreshed first, so clearing the force flag later still uses the
        // latest nodes.
        setDrawPoint(forceShowPoint ? true : tracker.hasVisibleNode());
    }

    public void setForceShowPoint(boolean forceShowPoint) {
        this.forceShowPoint = forceShowPoint;
        setDrawPoint(this.forceShowPoint ? true : tracker.hasVisibleNode());
    }


    private void setDrawPoint(boolean drawPoint) {
        this.drawPoint = drawPoint;
        // postInvalidate is used so redraws can be requested from any thread.
        postInvalidate();
    }

    public void setPointColor(@ColorInt int pointColor) {
        this.pointColor = pointColor;
        postInvalidate();
    }

    public void setPointTopPadding(float padding) {
        this.topPadding = padding;
        postInvalidate();
    }

    public void setPointLeftPadding(float padding) {
        this.leftPadding = padding;
        postInvalidate();
    }

    public void setPointPadding(float horizontalPadding, float verticalPadding) {
        this.leftPadding = horizontalPadding;
        this.topPadding = verticalPadding;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An offscreen layer the size of the view is needed because CLEAR would otherwise erase
        // whatever lies beneath this view. Restoring the layer composites the result.
        canvas.saveLayer(0, 0, getMeasuredWidth(), getMeasuredHeight(), fillPaint, Canvas.ALL_SAVE_FLAG);
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // The image must be drawn before the point so the cleared ring cuts into the image.
        drawImage(canvas);
        drawPoint(canvas);
        canvas.restore();
    }

    private void drawPoint(Canvas canvas) {
        if (!drawPoint) {
            return;
        }

        fillPaint.setColor(pointColor);

        // With no drawable the size is 0×0, so the point sits at the centre of the content area.
        Rect rect = getDrawable() == null ? new Rect() : getDrawable().getBounds();

        float width = rect.width();
        float height = rect.height();

        if (imageMatrix != null) {
            float[] values = new float[9];
            imageMatrix.getValues(values);
            // Only the matrix scale is applied. For example, 24×24 bounds at scale 2 give 48×48,
            // and the corner is found as if that scaled image were centred in the content area.
            width = width * values[Matrix.MSCALE_X];
            height = height * values[Matrix.MSCALE_Y];
        }

        canvas.save();
        float radius = pointSize / 2;
        float ringRadius = ringWidth + radius;
        // This moves the origin to the centre of the area inside the padding, measured from the
        // padding offset already applied in onDraw.
        canvas.translate((getMeasuredWidth() - getPaddingRight() - getPaddingLeft()) / 2.0F,
                (getMeasuredHeight() - getPaddingBottom() - getPaddingTop()) / 2.0F);
        canvas.translate(width / 2, -height / 2);
        // The centre moves one radius left and one radius down, so the point fits inside the
        // corner. With an 8dp size, the radius is 4dp and the cleared ring has a radius of 5dp.
        canvas.translate(-radius + leftPadding, radius + topPadding);

        // clear a ring around the point, then fill the point itself
        canvas.drawCircle(0, 0, ringRadius, clearPaint);
        canvas.drawCircle(0, 0, radius, fillPaint);
        canvas.restore();
    }

    private void drawImage(Canvas canvas) {
        canvas.save();
        Drawable drawable = getDrawable();
        // The matrix is read on every draw so scale changes made since the last draw are picked
        // up.
        imageMatrix = getImageMatrix();
        if (imageMatrix != null) {
            canvas.concat(imageMatrix);
        }
        if (drawable != null) {
            drawable.draw(canvas);
        }
        canvas.restore();
    }
}
