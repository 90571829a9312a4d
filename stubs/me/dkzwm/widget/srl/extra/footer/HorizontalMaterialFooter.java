// Stand-in for SmoothRefreshLayout's HorizontalMaterialFooter, which no registry serves.
package me.dkzwm.widget.srl.extra.footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import me.dkzwm.widget.srl.extra.IRefreshView;

/**
 * Stand-in for SmoothRefreshLayout's HorizontalMaterialFooter (no registry serves it): a material
 * style spinning arc at the end of a horizontal list, in the progress bar colours in turn.
 */
public class HorizontalMaterialFooter extends View implements IRefreshView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private int[] colors = {Color.GRAY};
    private boolean running;
    private long startTime;

    public HorizontalMaterialFooter(Context context) {
        this(context, null);
    }

    public HorizontalMaterialFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalMaterialFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        setMinimumWidth((int) (64 * getResources().getDisplayMetrics().density));
    }

    public void setProgressBarColors(int[] colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors;
        }
    }

    @Override
    public int getType() {
        return TYPE_FOOTER;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onRefreshBegin() {
        running = true;
        startTime = System.currentTimeMillis();
        invalidate();
    }

    @Override
    public void onRefreshComplete() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn while the footer is only being pulled, while the library's footer
        // already shows its arc growing with the pull.
        if (!running) {
            return;
        }
        long t = System.currentTimeMillis() - startTime;
        float size = Math.min(getWidth(), getHeight()) / 3f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        arc.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        // One turn each second; the colour changes with every turn.
        paint.setColor(colors[(int) (t / 1000 % colors.length)]);
        canvas.drawArc(arc, t % 1000 * 0.36f, 270, false, paint);
        postInvalidateOnAnimation();
    }
}
