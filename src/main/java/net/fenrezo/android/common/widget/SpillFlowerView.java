/*
 * Draws a continuous fall of colored petals. A java.util.Timer posts a redraw every 10 ms, and
 * each onDraw first adds four new petals if 500 ms have passed since the last batch, then draws
 * every petal and moves it one step. Petals start at the top edge, two in each half, and drift
 * down and toward the middle while turning. Petals whose vertical offset passes the measured
 * height are dropped. start and stop manage the timer and are tied to window attach and detach.
 */
package net.fenrezo.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 翻花view
 */
public class SpillFlowerView extends View {
    /**
     * Runs on the timer thread, so it uses postInvalidate to ask for a redraw on the UI thread.
     */
    private TimerTask refreshTask = new TimerTask() {
        @Override
        public void run() {
            SpillFlowerView.this.postInvalidate();
        }
    };

    private List<Petal> list;

    private Timer timer;

    private int[] colors = {-8150800, -1049091, -5901064, -10949513, -161793};

    public static final int HALF_SIZE = 16;

    private long lastSpawnTime;

    public SpillFlowerView(Context context) {
        super(context);
        init();
    }

    public SpillFlowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpillFlowerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        list = new ArrayList<>();
        start();
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void start() {
        // stop cancels and clears the task, and a cancelled TimerTask can't be scheduled again, so
        // a fresh one is made before restarting.
        if (refreshTask == null) {
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    SpillFlowerView.this.postInvalidate();
                }
            };
        }
        // init and onAttachedToWindow both call start; this check keeps them from scheduling a
        // second timer.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(refreshTask, 0, 10);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPetals(canvas);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    /**
     * 绘制画花效果，移除已落出视图的花瓣
     */
    private void drawPetals(Canvas canvas) {
        spawnPetals();

        int viewHeight = getMeasuredHeight();
        Iterator<Petal> iterator = list.iterator();
        Petal c;
        while (iterator.hasNext()) {
            c = iterator.next();
            c.draw(canvas);
            // A height of 0 means the view isn't measured yet, so nothing is removed then.
            // Removing through the iterator avoids a ConcurrentModificationException.
            if (viewHeight > 0 && c.getOffsetY() > viewHeight) {
                iterator.remove();
            }
        }
    }

    private void spawnPetals() {
        //控制出花的速度
        if (System.currentTimeMillis() - lastSpawnTime >= 500) {
            lastSpawnTime = System.currentTimeMillis();
            int width;
            // Before measurement the width falls back to 360, so spawn positions still have a
            // range.
            if (getMeasuredWidth() > 0) {
                width = getMeasuredWidth();
            } else {
                width = 360;
            }
            // Left-half petals get left=false and so a positive speedX, which moves them right.
            // Right-half petals move left, so both sides drift toward the middle.
            list.add(new Petal(0, width / 2, false));
            list.add(new Petal(width / 2, width, true));
            list.add(new Petal(0, width / 2, false));
            list.add(new Petal(width / 2, width, true));
        }
    }

    /**
     * 花瓣
     */
    public class Petal {
        private int centerX;
        private int centerY;
        /**
         * 下落时的横坐标
         */
        private int offsetX;

        /**
         * 掉落的纵坐标
         */
        private int offsetY;
        private Path path;
        private Paint paint;
        private int angle;
        private Random random = new Random();

        /**
         * 每个花瓣的下落速度不能快慢一样
         */
        private int speedX;
        private int speedY;

        /**
         * Picks x uniformly in start..end inclusive. For start 0 and end 180, 181 times a value in
         * [0,1) truncates to 0..180.
         */
        public Petal(int start, int end, boolean left) {
            // 随机出生点
            setup((int) ((end - start + 1) * Math.random()) + start, 0, left);
        }

        private void setup(int x, int y, boolean left) {
            centerX = x;
            centerY = y;
            path = new Path();
            // space skews the square into a parallelogram whose top-left and bottom-right corners
            // reach 9.6 px past the 32 px square.
            float space = 9.6F;
            //画花瓣
            path.moveTo(centerX - HALF_SIZE - space, centerY - HALF_SIZE);
            path.lineTo(centerX - HALF_SIZE, centerY + HALF_SIZE);
            path.lineTo(centerX + HALF_SIZE + space, centerY + HALF_SIZE);
            path.lineTo(centerX + HALF_SIZE, centerY - HALF_SIZE);
            Matrix matrix = new Matrix();
            // The cast gives a fixed tilt of 1 to 90 degrees around the spawn point. The per-frame
            // spin is added separately in draw.
            matrix.postRotate((int) (Math.random() * 90 + 1), x, y);//饶自己中心点旋转
            path.transform(matrix);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(colors[(int) (5 * Math.random())]);

            // offsetY keeps its default 0. Each drawn frame moves a petal 5 or 6 px down and 2 or
            // 3 px sideways.
            offsetX = 0;
            //随机速度
            speedY = 5 + random.nextInt(2);
            speedX = 2 + random.nextInt(2);
            if (left) {
                speedX = -speedX;
            }
        }

        public int getOffsetY() {
            return offsetY;
        }

        //绘制花瓣
        public void draw(Canvas canvas) {
            // Offset and angle are applied to the canvas rather than the path, so the path built
            // in setup is reused. save and restore keep them from carrying over to the next petal.
            // State advances after drawing, so each onDraw moves a petal exactly one step.
            canvas.save();
            canvas.translate(offsetX, offsetY);
            canvas.rotate(angle, centerX, centerY);
            canvas.drawPath(path, paint);
            offsetX += speedX;
            angle += 1;
            offsetY += speedY;
            canvas.restore();
        }
    }
}
