/*
 * Draws expanding, fading rounded rectangles centered in the view, like ripples. While running, a
 * self-reposting Runnable adds a Wave every loopCreateDuration milliseconds. Each Wave derives its
 * size and alpha from the time since it was created. onDraw paints the live waves, drops those
 * older than shapeLifeDuration and keeps redrawing every 10 ms while any remain. Attaching to a
 * window starts the loop, and detaching stops it while letting waves already on screen fade out.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fenrezo.android.ui.R;

public class WaveRoundRectView extends View {

    /**
     * The final wave size, which follows the view size unless setMaxSize fixed it.
     */
    private float maxWidth;
    private float maxHeight;
    private float initialWidth;
    private float initialHeight;

    private float roundPx = 0;
    private boolean sizeFixed;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Wave> waves = new ArrayList<>();
    private int loopCreateDuration;
    private long shapeLifeDuration;
    private Interpolator interpolator = new LinearInterpolator();
    private long lastCreateTime;
    private boolean running;
    /**
     * Reposts itself every loopCreateDuration ms; once running is false, the next run returns
     * without reposting, which ends the chain.
     */
    private Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            spawnWave();
            postDelayed(loopRunnable, loopCreateDuration);
        }
    };
    private RectF rect;

    private class Wave {

        /**
         * A wave's age is measured from its construction, so every wave grows independently of the
         * others.
         */
        private long startTime = System.currentTimeMillis();

        int getAlpha() {
            Float width = getSize().first;
            // Fraction of the width growth already done, fed through the interpolator: with
            // initialWidth 40, maxWidth 200 and width 80 the input is 0.25, and with the linear
            // interpolator the alpha is 255 - 63.75, truncated to 191.
            float input = (width - initialWidth) / (maxWidth - initialWidth);
            float output = interpolator.getInterpolation(input);

            return (int) (255 - (output * 255));
        }

        Pair<Float, Float> getSize() {
            long deltaTime = System.currentTimeMillis() - startTime;
            // Time fraction of the lifetime; 500 ms into a 2000 ms life gives 0.25, so with the
            // linear interpolator the width grows from 40 to 80 on its way to 200.
            float input = deltaTime * 1.0f / shapeLifeDuration;
            float width = initialWidth + interpolator.getInterpolation(input) * (maxWidth - initialWidth);
            float height = initialHeight + interpolator.getInterpolation(input) * (maxHeight - initialHeight);

            return Pair.create(width, height);
        }
    }

    public WaveRoundRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        rect = new RectF();
    }

    public WaveRoundRectView(Context context) {
        this(context, null);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // With no attributes, the durations, initial sizes and corner radius keep zero until their
        // setters are called.
        if (attrs == null) {
            return;
        }

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WaveRoundRectView);
        int color = ta.getColor(R.styleable.WaveRoundRectView_wrv_wave_color, getResources().getColor(R.color.orange));
        initialWidth = ta.getDimensionPixelSize(R.styleable.WaveRoundRectView_wrv_init_width, 0);
        initialHeight = ta.getDimensionPixelSize(R.styleable.WaveRoundRectView_wrv_init_height, 0);
        roundPx = ta.getDimensionPixelSize(R.styleable.WaveRoundRectView_wrv_round_corner, 0);

        loopCreateDuration = ta.getInt(R.styleable.WaveRoundRectView_wrv_loop_duration, 600);
        shapeLifeDuration = ta.getInt(R.styleable.WaveRoundRectView_wrv_shape_life_duration, 2000);
        ta.recycle();

        paint.setColor(color);
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // setMaxSize sets sizeFixed, after which layout changes no longer move the end size.
        if (!sizeFixed) {
            maxWidth = w;
            maxHeight = h;
        }
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    public void setRoundPx(float roundPx) {
        this.roundPx = roundPx;
    }

    @Deprecated
    //请勿刻意调用
    public void start() {
        // Prevents a second Runnable chain from being posted on repeated starts.
        if (running) {
            return;
        }
        running = true;
        loopRunnable.run();
    }

    public void stop() {
        //不能在此清空动画列表，否则将出现波纹突兀消失问题
        running = false;
    }

    //你可能想主动停止不再执行动画，调用此方法
    public void clear() {
        // Unlike stop(), this drops the waves at once and redraws, so they vanish immediately.
        running = false;
        waves.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (Iterator iterator = waves.iterator(); iterator.hasNext(); ) {
            Wave wave = (Wave) iterator.next();
            Pair<Float, Float> size = wave.getSize();

            long timeLasted = System.currentTimeMillis() - wave.startTime;
            // Expired waves are removed through the iterator, which avoids a
            // ConcurrentModificationException while looping.
            if (timeLasted < shapeLifeDuration) {
                paint.setAlpha(wave.getAlpha());
                // Centers the rect in the max area: x is half the leftover width, so an 80-wide
                // wave in a 200-wide area starts at 60.
                float x = (maxWidth - (float) size.first) * 0.5f;
                float y = (maxHeight - (float) size.second) * 0.5f;
                rect.set(x, y, x + (float) size.first, y + (float) size.second);
                canvas.drawRoundRect(rect, roundPx, roundPx, paint);
            } else {
                iterator.remove();
            }

        }

        // The redraw loop continues only while waves remain; spawnWave's invalidate restarts it.
        if (waves.size() > 0) {
            postInvalidateDelayed(10);
        }
    }

    public void setInitialWidth(float initialWidth) {
        this.initialWidth = initialWidth;
    }

    public void setShapeLifeDuration(long shapeLifeDuration) {
        this.shapeLifeDuration = shapeLifeDuration;
    }

    public void setMaxSize(float maxWidth, float maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        sizeFixed = true;

    }

    private void spawnWave() {
        long now = System.currentTimeMillis();
        long deltaTime = now - lastCreateTime;
        // Keeps waves at least loopCreateDuration apart however often this is called;
        // lastCreateTime starts at 0, so the first call always creates a wave.
        if (deltaTime < loopCreateDuration) {
            return;
        }

        Wave wave = new Wave();
        waves.add(wave);
        invalidate();
        lastCreateTime = now;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        // Null falls back to a linear interpolator, so the Wave calculations always have one to
        // use.
        if (this.interpolator == null) {
            this.interpolator = new LinearInterpolator();
        }
    }

    public void setLoopCreateDuration(int loopCreateDuration) {
        this.loopCreateDuration = loopCreateDuration;
    }
}
