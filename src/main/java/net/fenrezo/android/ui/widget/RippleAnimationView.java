/*
 * Draws a bitmap with a centered circle cut out of it, and animates the circle's radius to reveal
 * or hide what lies beneath. startAnimation records the direction and builds a ValueAnimator
 * running from 0 to half the view's diagonal. If the view has no size yet, it defers this with
 * post. Each frame stores the radius and requests a redraw, and onDraw combines the bitmap and
 * circle in an offscreen layer. Animation start and end are passed on to an optional
 * RippleCallback, and onDraw draws nothing until setImageBitmap has supplied a bitmap.
 */
package net.fenrezo.android.ui.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带有圆形扩散动画的 View
 */
public class RippleAnimationView extends View implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener{
    private boolean expanding;
    private float radius;//扩散圆的半径
    private float halfDiagonal = 0;//View对角线的一半
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);//画笔
    private Bitmap bitmap;//准备应用切换效果的bitmap
    private long expandDuration = 600;//展开动画的时长
    private long collapseDuration = 400;//收缩动画的时长
    private ValueAnimator animator;//动画，负责改变圆的半径
    private RippleCallback rippleCallback;

    public RippleAnimationView(Context context) {
        super(context);
        initPaint();
    }

    public RippleAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint(){
        //圆与bitmap重叠的部分被清除
        paint.setStyle(Paint.Style.FILL);
        // XOR clears the pixels where the circle overlaps the bitmap drawn before it in the same
        // layer, leaving a transparent hole.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
    }

    public void setImageBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    public void startAnimation(boolean expanding){
        this.expanding = expanding;
        // A zero half diagonal means the view has no size yet; the posted runnable runs after
        // layout, when getWidth and getHeight are set.
        if (getViewHalfDiagonal() > 0){
            createAnimator();
        } else {
            this.post(new Runnable(){
                @Override
                public void run() {
                    //当前view已经layout
                    createAnimator();
                }});
        }
    }

    public void setRippleCallback(RippleCallback rippleCallback) {
        this.rippleCallback = rippleCallback;
    }

    private void createAnimator(){
        animator = ValueAnimator.ofFloat(0, getViewHalfDiagonal());
        animator.removeUpdateListener(this);
        animator.addUpdateListener(this);
        animator.removeListener(this);
        animator.addListener(this);
        //如果在扩散，就使用正序动画，否则使用反转动画
        if (expanding){
            animator.setDuration(expandDuration);
            animator.start();
        } else {
            animator.setDuration(collapseDuration);
            animator.reverse();
        }
    }

    public boolean isExpanding() {
        return expanding;
    }

    public void finishAnimation(){
        if (animator != null) {
            // end() moves the animator to its final value and fires its end listeners, so the
            // callback's onEnd runs.
            animator.end();
        }
    }

    /**
     * 获得View的对角线的一半
     */
    public float getViewHalfDiagonal(){
        // The value is computed on the first call that sees a positive size and is cached
        // afterwards. Example: 300x400 gives sqrt(250000) = 500, halved to 250, the radius at
        // which the circle reaches the corners.
        if (halfDiagonal <= 0){
            halfDiagonal = (float) (Math.sqrt((getWidth() * getWidth() + getHeight() * getHeight())) * 0.5);
        }
        return halfDiagonal;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getViewHalfDiagonal() <= 0){
            return;
        }

        //新建一个图层
        int layerId = canvas.saveLayer(0,0,getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        //画目标
        canvas.drawBitmap(bitmap, 0,0, null);
        //画源，即圆
        canvas.drawCircle(getWidth()/2, getHeight()/2, radius, paint);
        //最后将画得内容显示在当前的图层中
        canvas.restoreToCount(layerId);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // postInvalidate schedules onDraw with the new radius.
        radius = (float) animation.getAnimatedValue();
        postInvalidate();
    }

    @Override
    public void onAnimationStart(Animator animator) {
        if (rippleCallback != null) {
            rippleCallback.onStart();
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (rippleCallback != null) {
            rippleCallback.onEnd();
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // A cancelled animation is reported to the callback as ended, and a repeat as a new start.
        if (rippleCallback != null) {
            rippleCallback.onEnd();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        if (rippleCallback != null) {
            rippleCallback.onStart();
        }
    }

    public interface RippleCallback {
        void onStart();
        void onEnd();
    }
}
