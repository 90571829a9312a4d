/*
 * An animated voice-level view with two modes, chosen only through XML attributes. Line mode draws
 * a middle bar plus 20 sine curves under a parabolic envelope. Rect mode draws outlined bars that
 * scroll right. setVolume raises a target height; on each animation step currentHeight climbs
 * toward it by a thirtieth of the view height, then decays back to a floor of 10. onDraw always
 * ends with refresh, so the view keeps redrawing itself: line mode invalidates immediately and
 * throttles its motion by lineSpeed, while rect mode redraws every 30 ms and moves on each frame.
 */
package net.fenrezo.android.media.audio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.fenrezo.android.media.R;

/**
 * 音频波形显示View
 */
public class VoiceLineView extends View {
    /**
     * 中线视图模式
     */
    private final int MODE_LINE = 0;
    /**
     * 矩形视图模式
     */
    private final int MODE_RECT = 1;
    /**
     * 视图模式
     */
    private int viewMode;

    /**
     * 中线画笔
     */
    private Paint middlePaint;
    /**
     * 声音波画笔
     */
    private Paint wavePaint;
    /**
     * 波纹路径
     */
    List<Path> wavePaths = null;
    /**
     * 中线颜色
     */
    private int middleColor = Color.BLACK;
    /**
     * 波纹颜色（矩形颜色）
     */
    private int waveColor = Color.BLACK;
    /**
     * 中线高度（矩形高度，矩形高度从中线开始计算）
     */
    private float middleHeight = 4;
    /**
     * 灵敏度
     */
    private int sensibility = 4;
    /**
     * 最大声音分贝
     */
    private float maxVolume = 100;

    /**
     * 波纹初始点，模拟波纹流动（中线视图有效）
     */
    private float phase = 0;
    /**
     * 当前高度是否正在向目标高度增长
     */
    private boolean volumeActive = false;
    /**
     * 振幅（中线视图有效）
     */
    private float amplitude = 1;
    /**
     * 当前中线高度（矩形高度，中线高度+当前高度为实际高度）
     */
    private float currentHeight = 10;
    /**
     * 波纹精细度（中线视图有效）
     */
    private int fineness = 1;
    /**
     * 目标中线高度（矩形高度，中线高度+当前高度为实际高度）
     */
    private float targetHeight = 1;
    /**
     * 矩形偏移量（矩形视图有效）
     */
    private long timeOffset = 50;
    /**
     * 矩形宽度（矩形视图有效）
     */
    private float rectWidth = 25;
    /**
     * 矩形间距（矩形视图有效）
     */
    private float rectSpace = 5;
    /**
     * 矩形初始高度（矩形视图有效）
     */
    private float rectInitHeight = 4;
    /**
     * 矩形队列（矩形视图有效）
     */
    private List<Rect> rectList;
    /**
     * 上一次刷新波纹的时间(ms)
     */
    private long lastPhaseTime = 0;
    /**
     * 波纹速度(ms)
     */
    private int lineSpeed = 90;

    /**
     * Construction from code keeps every default, including line mode, and so builds the 20 paths
     * that line mode draws.
     */
    public VoiceLineView(Context context) {
        super(context);

        wavePaths = new ArrayList<>(20);
        for (int i = 0; i < 20; i++) {
            wavePaths.add(new Path());
        }
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    public VoiceLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
    }

    /**
     * 获取自定义属性
     *
     * @param context
     * @param attrs   属性
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs
                , R.styleable.voiceView);
        viewMode = typedArray.getInt(R.styleable.voiceView_viewMode,
                MODE_LINE);
        waveColor = typedArray.getColor(R.styleable.voiceView_voiceLine,
                Color.BLACK);
        maxVolume = typedArray.getFloat(R.styleable.voiceView_maxVolume,
                100f);
        sensibility = typedArray.getInt(R.styleable.voiceView_sensibility,
                4);

        // Only the current mode's attributes are read; rect mode leaves wavePaths unset because
        // drawRects never uses them.
        if (viewMode == MODE_RECT) {
            rectWidth = typedArray.getDimension(R.styleable.voiceView_rectWidth,
                    25f);
            rectSpace = typedArray.getDimension(R.styleable.voiceView_rectSpace,
                    5f);
            rectInitHeight = typedArray.getDimension(R.styleable.voiceView_rectInitHeight,
                    4);
        } else {
            middleColor = typedArray.getColor(R.styleable.voiceView_middleLine,
                    Color.BLACK);
            middleHeight = typedArray.getDimension(R.styleable.voiceView_middleLineHeight,
                    4f);
            lineSpeed = typedArray.getInt(
                    R.styleable.voiceView_lineSpeed, 90);
            fineness = typedArray.getInt(R.styleable.voiceView_fineness,
                    1);

            wavePaths = new ArrayList<>(20);
            for (int i = 0; i < 20; i++) {
                wavePaths.add(new Path());
            }
        }
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewMode == MODE_RECT) {
            drawRects(canvas);
        } else {
            drawMiddleLine(canvas);
            drawWaves(canvas);
        }
        //刷新视图
        refresh();
    }

    /**
     * 绘制中线
     *
     * @param canvas
     */
    private void drawMiddleLine(Canvas canvas) {
        if (middlePaint == null) {
            middlePaint = new Paint();
            middlePaint.setColor(middleColor);
            middlePaint.setAntiAlias(true);
        }

        canvas.save();

        // A full-width bar middleHeight thick, centred on the vertical middle.
        canvas.drawRect(0, getHeight() / 2 - middleHeight / 2, getWidth(), getHeight() / 2 + middleHeight / 2, middlePaint);

        canvas.restore();
    }

    /**
     * 绘制声音波纹（随时间流动）
     *
     * @param canvas
     */
    private void drawWaves(Canvas canvas) {
        //波纹时间偏移处理
        advancePhase();
        if (wavePaint == null) {
            wavePaint = new Paint();
            wavePaint.setColor(waveColor);
            wavePaint.setAntiAlias(true);
            wavePaint.setStyle(Paint.Style.STROKE);
            wavePaint.setStrokeWidth(2);
        }
        canvas.save();
        int centerPoint = getHeight() / 2;
        // Every path restarts at the right edge's middle. The loop then walks x leftward in
        // fineness steps with amplitude 4·h·(x/W)·(1−x/W), which is 0 at both edges and h at the
        // centre; e.g. W 400, h 40, x 100 gives 30. Wave i is shifted by 1.22^i degrees and scaled
        // by (2i−15)/20, from −0.65 to 1.25, so waves 1 to 7 are inverted.
        for (int i = 0; i < wavePaths.size(); i++) {
            wavePaths.get(i).reset();
            wavePaths.get(i).moveTo(getWidth(), getHeight() / 2);
        }
        //正弦曲线横坐标
        for (float x = getWidth() - 1; x >= 0; x = x - fineness) {
            //振幅取值抛物线，声音分贝越大振幅越大
            amplitude = 4 * currentHeight * x / getWidth() - (4 * currentHeight * x * x / getWidth()) / getWidth();
            //同时绘制多条波形曲线
            for (int i = 1; i <= wavePaths.size(); i++) {
                //正弦曲线纵坐标
                float waveY = (float) (Math.sin((x - Math.pow(1.22, i)) * Math.PI / 180 - phase)) * amplitude;
                //波形位于反抛物线上，波形起始点最“平坦”
                wavePaths.get(i - 1).lineTo(x, 2 * i * waveY / wavePaths.size() - 15 * waveY / wavePaths.size() + centerPoint);
            }
        }
        //绘制路径
        for (int i = 0; i < wavePaths.size(); i++) {
            // The last wave is opaque and the others get alpha i·130/20, e.g. 65 for i = 10, so
            // the first path, with alpha 0, is skipped.
            if (i == wavePaths.size() - 1) {
                wavePaint.setAlpha(255);
            } else {
                wavePaint.setAlpha(i * 130 / wavePaths.size());
            }
            if (wavePaint.getAlpha() > 0) {
                canvas.drawPath(wavePaths.get(i), wavePaint);
            }
        }
        canvas.restore();
    }

    /**
     * 绘制矩形视图
     *
     * @param canvas
     */
    private void drawRects(Canvas canvas) {
        if (wavePaint == null) {
            wavePaint = new Paint();
            wavePaint.setColor(waveColor);
            wavePaint.setAntiAlias(true);
            wavePaint.setStyle(Paint.Style.STROKE);
            wavePaint.setStrokeWidth(2);
        }
        if (rectList == null) {
            rectList = new LinkedList<>();
        }
        // timeOffset grows by 6 per frame, so when space is at least 6, exactly one frame in every
        // space pixels of travel satisfies the remainder test and adds a bar, e.g. one bar every 5
        // frames for the default space of 30.
        int space = (int) (rectSpace + rectWidth);
        if (timeOffset % space < 6) {
            // The bar is placed 10 pixels left of the visible area after translation; e.g.
            // timeOffset 60, space 30 gives x from −95 to −70, which becomes −35 to −10 after the
            // translate. Its height adds currentHeight unless that sits at the floor of 10.
            Rect rectToAdd = new Rect(
                    (int) (-rectWidth - 10 - timeOffset + timeOffset % space),
                    (int) (getHeight() / 2 - rectInitHeight / 2 - (currentHeight == 10 ? 0 : currentHeight / 2)),
                    (int) (-10 - timeOffset + timeOffset % space),
                    (int) (getHeight() / 2 + rectInitHeight / 2 + (currentHeight == 10 ? 0 : currentHeight / 2))
            );
            // Drops the oldest bar before adding once the list exceeds width/space + 2, e.g. 12
            // for width 300 and space 30, so the list settles at 13 bars.
            if (rectList.size() > getWidth() / (rectSpace + rectWidth) + 2) {
                rectList.remove(0);
            }
            rectList.add(rectToAdd);
        }
        // Shifting the canvas by the growing offset makes every stored bar slide right without
        // changing its coordinates.
        canvas.translate(timeOffset, 0);
        for (int i = rectList.size() - 1; i >= 0; i--) {
            canvas.drawRect(rectList.get(i), wavePaint);
        }
        //矩形时间偏移处理
        advanceOffset();
    }

    /**
     * 设置声音分贝，传入参数影响声音波振幅（矩阵高度）
     *
     * @param volume 声音分贝
     */
    public void setVolume(int volume) {
        // Inputs at or below maxVolume·sensibility/25, 16 with the defaults, are ignored and the
        // height keeps decaying. Otherwise, e.g. height 200 and volume 50 give a target of
        // 200·50/2/100 = 50.
        if (volume > (maxVolume * sensibility / 25)) {
            volumeActive = true;
            targetHeight = getHeight() * volume / 2 / maxVolume;
        }
    }

    /**
     * 改变当前波形起始点
     */
    private void advancePhase() {
        // The phase moves 1.5 radians at most once every lineSpeed ms, and the first call always
        // moves it. An early return also skips the height update, so in line mode the height
        // changes only at that rate.
        if (lastPhaseTime == 0) {
            lastPhaseTime = System.currentTimeMillis();
            phase += 1.5;
        } else {
            if (System.currentTimeMillis() - lastPhaseTime <= lineSpeed) {
                return;
            } else {
                lastPhaseTime = System.currentTimeMillis();
                phase += 1.5;
            }
        }
        // Rises by height/30 (integer division) per step until the target is reached, e.g. 10 per
        // step at height 300. After that it falls by height/30, or by height/60 when below
        // height/30. A value pushed below 10 is reset to 10 on the next step.
        if (currentHeight < targetHeight && volumeActive) {
            currentHeight += getHeight() / 30;
        } else {
            volumeActive = false;
            if (currentHeight <= 10) {
                //静音状态下保留10的高度
                currentHeight = 10;
            } else if (currentHeight < getHeight() / 30) {
                currentHeight -= getHeight() / 60;
            } else {
                currentHeight -= getHeight() / 30;
            }
        }
    }

    /**
     * 改变矩形视图时间起始点偏移
     */
    private void advanceOffset() {
        // Same height rule as advancePhase, but applied on every rect-mode frame, together with a
        // 6-pixel scroll.
        timeOffset += 6;
        if (currentHeight < targetHeight && volumeActive) {
            currentHeight += getHeight() / 30;
        } else {
            volumeActive = false;
            if (currentHeight <= 10) {
                currentHeight = 10;
            } else if (currentHeight < getHeight() / 30) {
                currentHeight -= getHeight() / 60;
            } else {
                currentHeight -= getHeight() / 30;
            }
        }
    }

    /**
     * 刷新视图
     */
    public void refresh() {
        //矩形模式延时发起重绘请求，刷新画面
        if (viewMode == MODE_RECT) {
            // Called from onDraw, so this keeps the animation running for as long as the view is
            // drawn.
            postInvalidateDelayed(30);
        } else {
            invalidate();
        }
    }
}
