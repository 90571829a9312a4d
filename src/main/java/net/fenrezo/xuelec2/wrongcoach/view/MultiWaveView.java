/*
 * Animated background of four filled sine waves drawn on a SurfaceView from a timer task. The
 * first onMeasure builds the waves and registers this view as the holder callback, so colors,
 * height and size must be set before the view is first measured. surfaceCreated then starts the
 * repeating draw task, and surfaceDestroyed or stopDrawing cancels it. drawFrame and
 * releaseSurface share drawLock, so the surface is never released in the middle of a frame.
 */
package net.fenrezo.xuelec2.wrongcoach.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.extension.helper.TimerHelper;

public class MultiWaveView extends SurfaceView implements SurfaceHolder.Callback {
    private List<Wave> waves;
    private SurfaceHolder holder;
    private final Object drawLock = new Object();
    public final int defaultWaveHeight = ScreenUtils.dpToPx(35);
    public final int defaultMargin = ScreenUtils.dpToPx(5);

    private int backgroundColor = 0xff007bed;
    private int primaryWaveColor = 0x33ffffff;
    private int secondaryWaveColor = 0x40ffffff;
    private int tertiaryWaveColor = 0x33ffffff;
    private int quaternaryWaveColor = 0x88359eff;
    private int waveHeight = defaultWaveHeight;
    /**
     * Passed to each wave as its density; the wavelength is the measured width divided by this
     * value, so it must be at least 1 or the integer division throws.
     */
    private int waveSize = 1;

    private TimerHelper timer = new TimerHelper();

    public MultiWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * All four waves use waveHeight as both amplitude and baseline and differ only in speed (2, 5,
     * 8, 18) and phase shift (0, 100, 200, 400), so they drift at different rates.
     */
    private void initWaves() {
        //设置波尺寸
        waves = new ArrayList<>(4);
        waves.add(new MultiWaveView.Wave(waveHeight, waveSize, 2, waveHeight, 0, createPaint(primaryWaveColor)));
        waves.add(new MultiWaveView.Wave(waveHeight, waveSize, 5, waveHeight, 100, createPaint(secondaryWaveColor)));
        waves.add(new MultiWaveView.Wave(waveHeight, waveSize, 8, waveHeight, 200, createPaint(tertiaryWaveColor)));
        waves.add(new MultiWaveView.Wave(waveHeight, waveSize, 18, waveHeight, 400, createPaint(quaternaryWaveColor)));

        //初始化holder
        holder = getHolder();
        holder.addCallback(this);
        setZOrderMediaOverlay(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    public void setColor(@ColorInt int backgroundColor, @ColorInt int primaryWaveColor, @ColorInt int secondaryWaveColor, @ColorInt int tertiaryWaveColor, @ColorInt int quaternaryWaveColor) {
        this.backgroundColor = backgroundColor;
        this.primaryWaveColor = primaryWaveColor;
        this.secondaryWaveColor = secondaryWaveColor;
        this.tertiaryWaveColor = tertiaryWaveColor;
        this.quaternaryWaveColor = quaternaryWaveColor;
    }

    public void setWaveHeigt(int waveHeight) {
        this.waveHeight = waveHeight;
    }

    public void setWaveSize(@IntRange(from = 1L) int waveSize) {
        this.waveSize = waveSize;
    }

    /**
     * Returns early once releaseSurface has cleared the holder, and skips the frame when
     * lockCanvas yields no canvas. Each frame first fills the background, then draws the waves in
     * list order, so later waves paint over earlier ones.
     */
    public void drawFrame() {
        if (holder == null) {
            return;
        } // lockCanvas
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(backgroundColor);// 补缺
            for (MultiWaveView.Wave wave : waves) {
                wave.draw(canvas);
            }
            holder.unlockCanvasAndPost(canvas);// 结束锁定画图，并提交改变。
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Waves are built only once, after super.onMeasure so that the measured width is ready.
        // Later measures reuse them and keep the bounds and wavelength from the first pass.
        if (CollectionUtils2.isEmpty(waves)) {
            initWaves();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 开启线程
        startDrawing();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        timer.cancel();
    }

    public void startDrawing() {
        // Runs drawFrame repeatedly, with 0 and 10 as the timing arguments. The lock keeps it from
        // overlapping releaseSurface, and exceptions are printed instead of escaping the task.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (drawLock) {
                    try {
                        drawFrame();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, 0, 10);
    }

    public void stopDrawing() {
        timer.cancel();
    }

    public void releaseSurface() {
        // Holding drawLock waits for any frame in progress. Setting holder to null afterwards
        // makes later drawFrame calls return at once.
        synchronized (drawLock) {
            if (holder != null) {
                holder.getSurface().release();
                holder = null;
            }
        }
    }

    private Paint createPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        return paint;
    }

    // 水波序列
    public class Wave {
        private int amplitude = 20;// 振幅
        private int speed = 3;// 波速,频率
        private int density = 1;// 波密,波长
        private int wavelength = 200;// 波长
        private int offset = 0;// 偏移量
        private int baseline;// 基线
        private int phaseShift;// 相位差

        private Paint paint;
        private RectF bounds;
        private Path path;

        public Wave(int amplitude, int density, int speed, int baseline, int phaseShift, Paint paint) {
            this.amplitude = amplitude;
            this.density = density;
            this.speed = speed;
            this.baseline = baseline;
            this.phaseShift = phaseShift;
            this.paint = paint;
            init();
        }

        private void init() {
            // Reads the outer view's padding and measured width, so a Wave built before measuring
            // would get zero width. Only bounds.width() is used when drawing.
            bounds = new RectF(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingRight(), getMeasuredWidth() - getPaddingBottom());
            wavelength = getMeasuredWidth() / density;

            path = new Path();
        }

        public void draw(Canvas canvas) {
            canvas.drawPath(buildPath(), paint);
        }

        // 按正弦曲线生成波形路径
        private Path buildPath() {
            path.reset();
            // 增加偏移量,产生动画
            offset += speed;
            // The offset grows by speed each frame and restarts at zero once it reaches twice the
            // bounds width. For example, with a width of 1080 and speed 18 it resets after 120
            // frames.
            if (offset >= bounds.width() * 2) {
                offset = 0;
            }
            int d=5;
            // 计算各个点的的Y值,得到path
            for (int x = 0; x < bounds.width(); x+=d) {
                // Because the angle is PI times s, one full sine period spans twice the
                // wavelength. With wavelength 1080 and offset and phase at 0, x = 540 gives s =
                // 0.5 and y = baseline + amplitude, the lowest point of the curve on screen.
                float s = (x + offset + phaseShift) / (float) wavelength;
                float y = (float) (baseline + amplitude * Math.sin(Math.PI * s));

                if (x == 0){
                    path.moveTo(0, y);
                }
                else{
                    path.lineTo(x, y);
                }

            }

            // The curve is sampled every 5 pixels, then closed down to baseline plus four
            // amplitudes across the full measured width, so the area below the curve is filled.
            path.lineTo(getMeasuredWidth(), (baseline + amplitude* 4));
            path.lineTo(0, (baseline + amplitude * 4));
            path.close();
            return path;
        }
    }
}
