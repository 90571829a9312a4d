/*
 * Draws a set of bitmaps as particles that fly outward from the view's center toward random points
 * on its edges, looping for as long as it runs. A ValueAnimator that repeats forever serves only
 * as a frame clock: each update invalidates the view, and onDraw asks every Particle to advance
 * its progress and draw itself. setParticleResList builds the particles, one group of
 * particleDensity per bitmap. They draw only after the first onLayout has stored the size and
 * center they aim from. start and stop drive the animator, and detaching from the window stops it.
 */
package net.fenrezo.android.ui.widget.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ParticleExpandView extends View implements ValueAnimator.AnimatorUpdateListener {


    /**
     * Progress scale for each particle's flight, from 0 at the center to 1000 at its edge target;
     * the animator's own values are never read.
     */
    private static final int DURATION = 1000;

    private int viewWidth;
    private int viewHeight;
    private int centerX;
    private int centerY;

    //    密度
    private int particleDensity = 3;
    //    开始时的百分比
    private float particleStartPercent = 0;
    //    每次移动的速度
    private float particleSpeed = 2;

    /**
     * Filled by setParticleResList; repeated calls append to this list rather than replace it.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    private ValueAnimator animator;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Particle> particles = new ArrayList<>();

    public ParticleExpandView(Context context) {
        super(context);
        init(context, null);
    }

    public ParticleExpandView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ParticleExpandView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        animator = ValueAnimator.ofInt(0, DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(this);
    }


    public void setParticleDensity(int particleDensity) {
        this.particleDensity = particleDensity;
    }

    public void setParticleStartPercent(float particleStartPercent) {
        this.particleStartPercent = particleStartPercent;
    }

    public void setParticleSpeed(float particleSpeed) {
        this.particleSpeed = particleSpeed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing until onLayout has set the center and size that Particle.reset and render
        // read.
        if (isLayout) {
            for (Particle particle : particles) {
                particle.update(canvas);
            }
        }
    }


    public void start() {
        animator.start();
    }

    public void stop() {
        animator.cancel();
    }

    private boolean isLayout = false;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;
        viewHeight = bottom - top;

        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        if (!isLayout) {
            isLayout = true;
        }
    }

    /**
     * Rebuilds all particles with particleDensity per bitmap, so 2 bitmaps at density 3 give 6
     * particles; each starts with zero ranges, so its first update resets it.
     */
    private void initParticles() {
        particles.clear();
        for (int i = 0; i < bitmaps.size(); i++) {
            for (int j = 0; j < particleDensity; j++) {
                particles.add(new Particle(i));
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }


    public void setParticleResList(int... particleResList) {
        for (int i = 0; i < particleResList.length; i++) {
            bitmaps.add(((BitmapDrawable) getResources()
                    .getDrawable(particleResList[i])).getBitmap());
        }
        initParticles();
    }


    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }

    /**
     * Holds a target point in xRange/yRange and its progress along the line from the view's center
     * to that point.
     */
    public class Particle {

        int resIndex;
        int xRange;
        int yRange;
        float speed;
        float progress;

        public Particle(int resIndex) {
            this.resIndex = resIndex;
        }

        /**
         * One random draw picks the edge: 0.75 or above targets the top edge (y 0), 0.5 to 0.75
         * the bottom edge (y viewHeight), 0.25 to 0.5 the right edge (x viewWidth), and 0.25 or
         * below the left edge (x 0); the other coordinate is random along that edge. Speed is
         * particleSpeed plus up to 3 progress units per frame.
         */
        private void reset() {
            progress = particleStartPercent * DURATION;
            speed = (float) (particleSpeed + (Math.random() * 3));
            xRange = viewWidth;
            yRange = viewHeight;

            double randomValue = Math.random();
            if (randomValue >= 0.5) {
                xRange = (int) (xRange * Math.random());
                if (randomValue >= 0.75) {
                    yRange = 0;
                }
            } else {
                yRange = (int) (yRange * Math.random());
                if (randomValue <= 0.25) {
                    xRange = 0;
                }
            }
        }

        public void update(Canvas canvas) {
            // A target at the top-left corner, with both ranges zero as for a new particle, makes
            // the particle pick a new target first.
            if (xRange <= 0 && yRange <= 0) {
                reset();
            }
            progress += speed;
            // Past 1000 the particle restarts from particleStartPercent of the way out.
            if (progress > DURATION) {
                reset();
            }
            render(canvas);
        }

        /**
         * Interpolates from the center toward the target by progress/1000. In a 400x200 view the
         * center is (200, 100), so target (400, 50) at progress 500 gives x = 200 + 200*0.5 = 300
         * and y = 100 - 50*0.5 = 75. The bitmap's top-left corner is placed at that point.
         */
        private void render(Canvas canvas) {
            float percent = progress / DURATION;
            float x = Math.abs(xRange - centerX) * percent;
            float y = Math.abs(yRange - centerY) * percent;

            if (xRange > centerX) {
                x = centerX + x;
            } else {
                x = centerX - x;
            }
            if (yRange > centerY) {
                y = centerY + y;
            } else {
                y = centerY - y;
            }

            canvas.drawBitmap(bitmaps.get(resIndex), x, y, paint);
        }
    }
}
