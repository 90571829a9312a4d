/*
 * Shows a picture under a matrix and lets the user pan, pinch-zoom, double-tap zoom, fling, and
 * drag vertically to dismiss. It also animates entry and exit between a thumbnail rectangle and a
 * full-view rectangle. Every touch goes through onTouch. The GestureDetector handles taps, double
 * taps and long press, and the ScaleGestureDetector drives onScale. Remaining moves translate
 * imageMatrix while springBackX/Y record overdrag, and on release the code settles the scale,
 * springs back, flings through FlingRunnable, or asks the host to close. Transitions work through
 * animState: onDraw builds three ImageRects lazily, draws currentState itself and starts the
 * animator on the first drawn frame. fitImageToView needs the measured size, so requestFit defers
 * to onGlobalLayout until the width is known.
 */
package net.fenrezo.android.media.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.core.image.ImageLoadListener;
import net.fenrezo.android.core.image.ImageLoader;
import net.fenrezo.android.media.R;

/**
 * 预览缩放图 支持双击缩放, 多指缩放, 跟手动画
 */

public class ZoomImageView extends AppCompatImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Duration in milliseconds of the entry and exit animator built in startTransitionAnimation.
     */
    private static final int scaleAnimDuration = 250;
    /**
     * Pixel distance that a move must exceed, measured as a straight-line length in isBeyondSlop,
     * before dragPending and longPressed are cleared.
     */
    private static final int touchSlop = ScreenUtils.dpToPx(3.0F);
    /**
     * Compared with getDismissProgress on release. Vertical overdrag of more than 20% of the view
     * height, e.g. 201 px in a 1000 px view, calls notifyCloseImmediate instead of springing back.
     */
    private static final float closeThreshold = 0.20F;          // 超过百分之20强制退回
    /**
     * When not already swiping or kept by handleParentIntercept, a move starts a swipe only if its
     * vertical step is over 5 px and larger than its horizontal step.
     */
    private static final int swipeSlop = 5;                     // 防止误操作
    /**
     * 当模式为{@link ZoomState#IN}或者{@link ZoomState#OUT}
     * 用于根据动画进度计算位置和缩放大小
     */
    private Matrix tempMatrix = new Matrix();//取图片Matrix 当不是运行动画时 直接从{@link #imageMatrix} 获取
    /**
     * IN and OUT make onDraw paint the drawable through currentState; NORMAL lets super.onDraw use
     * imageMatrix.
     */
    private ZoomState animState = ZoomState.NORMAL;
    /**
     * Only transitionOut sets this, and nothing in this class resets it, so after an exit starts
     * onTouch returns false for every event.
     */
    private boolean touchDisabled = false; // 过场动画中禁止触摸
    /**
     * Filled only when the constructing Context implements the interface; held weakly so the view
     * alone does not keep that object reachable.
     */
    private WeakReference<PreviewActionListener> actionListenerRefHolder;
    private WeakReference<BackgroundAlphaListener> alphaListenerRef;
    /**
     * Holds the last double-tap animator so onDetachedFromWindow can remove its pending callbacks;
     * the animators posted by settleScale are not stored.
     */
    private ScaleAnimator pendingZoomAnimation;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * Current inertial scroll; stopped and dropped on the next ACTION_DOWN.
     */
    private FlingRunnable flingRunnable;
    /**
     * Obtained fresh on every ACTION_DOWN and recycled on the next down, on ACTION_CANCEL, or on
     * detach.
     */
    private VelocityTracker velocityTracker;
    /**
     * Pixel size of the shown drawable, set by computeTransitionRects and zeroed on detach; onDraw
     * and cancelTransitionAnimation use it for transition geometry.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * 缩放矩阵
     */
    private Matrix imageMatrix;
    /**
     * x方向反弹距离
     */
    private float springBackX = 0;
    /**
     * y方向反弹距离
     */
    private float springBackY = 0;
    /**
     * 是否处于滑动状态
     */
    private boolean isSwiping;
    /**
     * 当前触笔位置
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Set by any ACTION_MOVE after the last down or pointer-count change; release starts a fling
     * only when it is true.
     */
    private boolean hasMoved;
    /**
     * settleScale zeroes it, so the next event always looks like a pointer-count change and resets
     * the start point.
     */
    private int lastPointerCount;
    /**
     * True while a ScaleAnimator is stepping; double taps are ignored meanwhile.
     */
    private boolean isZoomAnimating;

    /**
     * ==============缩放相关参数==========
     */
    private float fitScale;// 最小缩放比
    /**
     * Upper bound that release pulls back to; pinching may go past it up to maxScaleLimit.
     */
    private float maxScale;// 画廊中最大缩放比
    private float midScale;// 画廊中双击使用中间缩放比
    private float minScale;// 画廊中最小缩放比例
    /**
     * Hard pinch ceiling at 20 times fitScale; on release settleScale animates back down to
     * maxScale (4 times).
     */
    private float maxScaleLimit; // 最大缩放限制

    /**
     * True between onScaleBegin and onScaleEnd, which makes handleParentIntercept keep the parent
     * from taking the gesture.
     */
    private boolean isScaling;
    /**
     * ViewWidth
     */
    private int viewWidth;
    /**
     * ViewHeight
     */
    private int viewHeight;
    /**
     * 是否需要适配当前尺寸
     */
    private boolean needsInitialFit;
    /**
     * If is touched
     */
    private boolean dragPending;
    // 透明通道 除了进场缩小 和退场淡出 动画外 适用
    private int alpha = 255;
    // 外框矩形范围
    private Rect thumbRect;
    // 初始矩形
    private ImageRect thumbState;
    // 满屏显示矩形
    private ImageRect fullState;
    // 当前大小
    private ImageRect currentState;
    //长按标识符
    private boolean longPressed = false;
    // 是否在动画中
    private boolean transitioning = false;
    // 用来实现动画效果的两个动画
    private ValueAnimator alphaAnimator;
    /**
     * Drives entry and exit by writing into currentState; only cancelTransitionAnimation and
     * onDetachedFromWindow cancel it.
     */
    private ValueAnimator transitionAnimator;
    /**
     * Told when the transition animator ends, whether it finished or was cancelled.
     */
    private ZoomStateListener transformListener;


    /**
     * Reads the horizontal scale term of imageMatrix. Every postScale here uses equal x and y
     * factors and nothing rotates, so it stands for the uniform zoom.
     */
    private float getScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public ZoomImageView(Context context) {
        // Both shorter constructors forward to the three-argument one, so setup happens only
        // there.
        this(context, null, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // MATRIX scale type is what makes setImageMatrix take effect instead of a built-in fit.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, this);//缩放转化器
        imageMatrix = new Matrix();
        // The view is its own touch listener, so onTouch sees events before the view's default
        // handling.
        setOnTouchListener(this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            public boolean onDoubleTap(MotionEvent e) {
                if (!isZoomAnimating) {
                    float x = e.getX();
                    float y = e.getY();
                    // Already zoomed beyond fit, a double tap returns to fitScale; otherwise it
                    // zooms to midScale. Example: fitScale 0.5 at scale 0.5 gives target 1.25.
                    float target = getScale() > fitScale ? fitScale : midScale;
                    pendingZoomAnimation = new ScaleAnimator(target, x, y);
                    // Posting runs the first step on the message queue; ScaleAnimator then reposts
                    // itself every 16 ms.
                    post(pendingZoomAnimation);//缩放动画，渐变式缩放。
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A tap that ends a swipe does not count as a close request.
                if (!isSwiping) {
                    notifyCloseImmediate();//本界面pop
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Stays true until a move passes touchSlop or the finger lifts; getLongPressState
                // exposes it.
                longPressed = true;
                notifyShowMenuImmediate();//弹出菜单PopupWindow
            }
        });
        // Both callbacks come only from the Context; when it implements neither, taps and dismiss
        // progress reach no one.
        if (context instanceof PreviewActionListener) {
            actionListenerRefHolder = new WeakReference<>((PreviewActionListener) context);
        }
        if (context instanceof BackgroundAlphaListener) {
            alphaListenerRef = new WeakReference<>((BackgroundAlphaListener) context);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The layout callback keeps viewWidth and viewHeight current and finishes a deferred fit.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        // Removing the callback ends the double-tap loop early, so isZoomAnimating is cleared here
        // or later double taps would stay ignored.
        if (pendingZoomAnimation != null) {
            removeCallbacks(pendingZoomAnimation);
            isZoomAnimating = false;
        }

        if (flingRunnable != null) {
            removeCallbacks(flingRunnable);
        }

        // Clearing the sizes and the three ImageRects forces computeTransitionRects to rebuild
        // them on the next transition.
        bitmapWidth = 0;
        bitmapHeight = 0;
        currentState = null;
        fullState = null;
        thumbState = null;
        if (transitionAnimator != null) {
            transitionAnimator.cancel();//取消动画
            transitionAnimator = null;
        }
    }

    /**
     * fitImageToView divides the view size by the image size, so while no layout has given a width
     * the fit is postponed to onGlobalLayout.
     */
    public void requestFit() {
        if (viewWidth == 0)
            needsInitialFit = true;
        else
            fitImageToView();
    }

    /**
     * ImageLoader's completion callback installs the drawable and requests a fit; nothing happens
     * at load start.
     */
    public void setUrl(String url) {
        ImageLoader.loadImage(getContext(), url, new ImageLoadListener() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadComplete(Drawable drawable, Bitmap bitmap) {
                // Scale type is set again so the matrix keeps control after the new drawable is
                // set.
                setScaleType(ImageView.ScaleType.MATRIX);
                setImageDrawable(drawable);
                requestFit();//图片自适应
            }
        });
    }

    public boolean getLongPressState() {
        return longPressed;
    }

    /**
     * Expects a drawable to be set. Example: a 2000x1000 image in a 1080x1920 view only overflows
     * in width, giving scale 1080/2000 = 0.54; a 500x400 image is smaller both ways and scales up
     * by min(2.16, 4.8) = 2.16.
     */
    private void fitImageToView() {
        float scale = 1;
        Drawable d = getDrawable();
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        //进行缩放 先判断以下缩放比例
        if (w < viewWidth && h < viewHeight || w > viewWidth && h > viewHeight) {
            scale = Math.min((float) viewWidth / w, (float) viewHeight / h);
        } else if (h > viewHeight) {
            scale = (float) viewHeight / h;
        } else if (w > viewWidth) {
            scale = (float) viewWidth / w;
        }
        //居中 平移到View的中心 此时Drawable的左上角，坐标为（0，0）
        int deltaX = viewWidth / 2 - w / 2;
        int deltaY = viewHeight / 2 - h / 2;
        //平移
        imageMatrix.reset();//置空
        // 平移到中间
        imageMatrix.postTranslate(deltaX, deltaY);
        // 按照放大的中心点放大
        imageMatrix.postScale(scale, scale, viewWidth / 2, viewHeight / 2);
        setImageMatrix(imageMatrix);// 只是设置初始位置，并没有显示出来

        //修改数据,滑动缩放具体的数据
        fitScale = scale;// 最小比例
        // The zoom range is fixed relative to the fit: double tap to 2.5x, release bounds 0.25x to
        // 4x, pinch ceiling 20x.
        maxScale = fitScale * 4;// 画廊中 最大缩放比例 是普通适应屏幕的4倍
        midScale = fitScale * 2.5f;// 画廊中 双击放大的缩放比 是普通适应屏幕的2.5倍
        minScale = fitScale / 4;// 画廊中 最小缩放比例 是普通适应屏幕的1/4
        maxScaleLimit = maxScale * 5; // 手势缩放的上限 是最大缩放比例的5倍
    }

    @Override
    public void onGlobalLayout() {
        // The size is read on every layout, so a later resize changes later clamps but does not
        // refit by itself.
        viewWidth = getWidth();
        viewHeight = getHeight();
        if (needsInitialFit) {
            needsInitialFit = false;
            fitImageToView();
        }
    }

    /**
     * Maps the drawable's intrinsic bounds through imageMatrix to get where the image sits in view
     * coordinates; with no drawable it returns an empty rect at the origin.
     */
    private RectF getMatrixRectF() {
        RectF rectF = new RectF();
        Drawable d = getDrawable();
        if (null != d) {
            rectF.set(0, 0, d.getIntrinsicWidth(),// 获取原图大小
                    d.getIntrinsicHeight());
            imageMatrix.mapRect(rectF);// 变换后的实际大小
        }
        return rectF;
    }

    // 通过利用边界宽高变化控制 边界不出现白色区域
    private void clampTranslation() {
        // 如果宽度小于屏幕宽度，则禁止左右移动
        // 缩放后移动到安全位置
        if (getDrawable() != null) {
            // Finds one correction per axis. An image larger than the view has its edges pulled
            // back to close any gap, and a smaller one is centered. Example: view 1080, rect
            // 100..1500 gives deltaX -100.
            float deltaX = 0.0f, deltaY = 0.0f;
            RectF rectF = getMatrixRectF();
            //如果图片宽度远超出屏幕宽度
            if (rectF.width() >= viewWidth) {
                if (rectF.left > 0) {
                    deltaX = -rectF.left;
                }

                if (rectF.right < viewWidth) {
                    deltaX = viewWidth - rectF.right;
                }
            }

            if (rectF.height() >= viewHeight) {
                if (rectF.top > 0) {
                    deltaY = -rectF.top;
                }

                if (rectF.bottom < viewHeight) {
                    deltaY = viewHeight - rectF.bottom;
                }
            }
            //如果宽度小于屏幕宽度，则禁止左右移动
            if (rectF.width() < viewWidth) {
                // Centers the narrower image. Example: rect 0..800 in a 1080 view gives 540 - 800
                // + 400 = 140, i.e. 140..940.
                deltaX = (viewWidth / 2f) - rectF.right + (rectF.width() / 2f);
            }
            //如果高度小于屏幕高度，则禁止上下移动

            if (rectF.height() < viewHeight) {
                deltaY = (viewHeight / 2f) - rectF.bottom + (rectF.height() / 2f);
            }
            // Changes only the matrix; callers still call setImageMatrix afterwards.
            imageMatrix.postTranslate(deltaX, deltaY);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The factor is the change since the previous scale event. A step is applied only if it
        // keeps the scale inside minScale..maxScaleLimit; otherwise the event is dropped.
        float scale = detector.getScaleFactor();// 计算的缩放因子
        float currentScale = getScale();
        if (getDrawable() != null
                && ((scale > 1.0f && (currentScale * scale) < maxScaleLimit) || (scale < 1.0f && (currentScale * scale) > minScale))) {
            // 超过最大等比缩放时,进行缩放限制将超出部分换算成指定数值
            if (currentScale * scale > maxScaleLimit + 0.01f) {
                scale = maxScaleLimit / currentScale;
            }
            // A shrink that lands less than 0.01 above minScale snaps to exactly minScale.
            // Example: at 0.13 with factor 0.97 and minScale 0.125, the factor becomes 0.125/0.13.
            if (currentScale * scale < minScale + 0.01f) {
                scale = minScale / currentScale;
            }
            //这是Android提供的把图片放大或者缩小到指定的大小
            imageMatrix.postScale(scale, scale, // 缩放
                    detector.getFocusX(),//focusX 缩放比例的中心点的x轴坐标
                    detector.getFocusY()//focusY 缩放比例的中心点的y轴坐标
            );
            clampTranslation();
            setImageMatrix(imageMatrix);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        isScaling = true;
        // A pinch starts from a clean slate: pending overdrag and swipe state are dropped, so
        // releasing after a pinch does not spring back.
        resetTouchState();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        isScaling = false;
    }

    // 父容器截取触摸
    private boolean handleParentIntercept(RectF rectF, float dx) {
        // Returns true when this view should keep the drag and false when a parent may take it. It
        // also tells the parent whether it may intercept.
        boolean start = true;
        // 判断父容器截取
        if (isSwiping) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            //变换后图片尺寸，超出了屏幕大小
            start = rectF.width() > (viewWidth + 0.01f)
                    || rectF.height() > (viewHeight + 0.01f);
            if (!start) {
                getParent().requestDisallowInterceptTouchEvent(false);
            } else if (isScaling) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                //如果图片的缩放在向右，且矩形已经移动到屏幕中最左边，则父容器截取
                if (dx > 0 && (int) rectF.left >= 0) {
                    start = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    //如果图片的缩放在向左移动，且矩形已经移动到屏幕中最右边，则父容器截取

                } else if (dx < 0 && (int) rectF.right <= viewWidth) {
                    start = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return start;
    }

    // 当只剩下一个触摸点的时候,图片的缩放复原动画
    private void settleScale() {
        // Resets the pointer baseline, then animates back into range about the view center. Below
        // fitScale goes up to it and above maxScale comes down to it; each check reads the scale
        // when it runs.
        lastPointerCount = 0;
        // 超过最小值,复原到最小值
        if (getScale() < fitScale) {
            post(new ScaleAnimator(fitScale, viewWidth / 2, viewHeight / 2));
        }
        if (getScale() > maxScale) {
            post(new ScaleAnimator(maxScale, viewWidth / 2, viewHeight / 2));
        }
    }

    // 清空拖动数据
    private void resetTouchState() {
        // Clears overdrag and swipe state so the next gesture starts from the image's current
        // position.
        springBackX = 0f;
        springBackY = 0f;
        isSwiping = false;
    }

    /**
     * 是否允许用户拖动和缩放图片
     */
    private boolean isZoomEnabled() {
        // Reads a view tag; a missing tag or a non-Boolean value counts as enabled.
        Object obj = getTag(R.id.media_zoom_image_raw_data_state);
        boolean isOpen = true;
        if (obj == null) {
            isOpen = true;
        } else {
            if (obj instanceof Boolean) {
                isOpen = ((Boolean) obj).booleanValue();
            }
        }
        return isOpen;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        if (!isZoomEnabled()
                || touchDisabled/* 过场动画不允许执行一些 事件 */) {
            // Returning false leaves the event unconsumed by this listener.
            return false;
        }
        // Events the tap detector reports as handled skip the scale detector and the drag logic.
        if (gestureDetector.onTouchEvent(e)) {
            return true;
        }
        // The scale detector sees each event that reaches here so pinches can begin and continue.
        scaleDetector.onTouchEvent(e);
        //触摸点个数
        int pointerCount = e.getPointerCount();
        // Averaging all pointers makes two-finger drags move by the centroid.
        float x = 0, y = 0;
        for (int i = 0; i < pointerCount; i++) {
            x += e.getX(i);
            y += e.getY(i);
        }
        //触摸点的中心点
        x = x / pointerCount;
        y = y / pointerCount;
        // Re-basing on a count change stops the centroid jump, e.g. from one finger to the
        // midpoint of two, from being read as a drag.
        if (lastPointerCount != pointerCount) {
            // 触摸点个数变化时 重新记录起点
            hasMoved = false;
            lastTouchX = x;
            lastTouchY = y;
        }
        lastPointerCount = pointerCount;
        // 获取当前Matrix参数
        //坐标系为view
        RectF matrixRectF = getMatrixRectF();
        switch (e.getAction()) {
            // e.getAction() also carries a pointer index for secondary pointers, so only the first
            // down and the final up or cancel match these cases.
            case MotionEvent.ACTION_DOWN: {
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                }
                // A fresh tracker per gesture measures only this drag's velocity for the fling on
                // release.
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(e);
                }
                if (null != flingRunnable) {
                    flingRunnable.stopFling();
                    flingRunnable = null;
                }

                hasMoved = false;
                dragPending = true;
                resetTouchState();
                // The parent is blocked at first; handleParentIntercept may release it on the
                // first move.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                hasMoved = true;
                float dx = x - lastTouchX;
                float dy = y - lastTouchY;

                // Movement beyond the slop means this is a drag, so a long press detected earlier
                // no longer counts as active.
                if (dragPending && isBeyondSlop(dx, dy)) {
                    dragPending = false;
                    longPressed = false;
                }

                boolean intercept = handleParentIntercept(matrixRectF, dx);

                float drewX = 0;
                float drewY = 0;
                if (getDrawable() != null) {
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(e);
                    }

                    // 只考虑单指运动
                    if (e.getPointerCount() == 1
                            && (dx != 0f || dy != 0f)) {
                        // The swipe path covers both dismiss drags and panning of a zoomed image
                        // (intercept true). A horizontal drag on a fitted image takes neither
                        // path, so the image stays put while the parent handles it.
                        boolean swipe = isSwiping
                                || intercept
                                || (Math.abs(dx) < Math.abs(dy)
                                && Math.abs(dy) > swipeSlop);

                        if (swipe) {
                            drewX = dx;
                            drewY = dy;
                            // Resistance: on a fitted-width image, or when a step would push an
                            // edge inward past the border, only 60% of the horizontal move is
                            // applied, e.g. dx 10 moves 6.
                            if (Float.compare(matrixRectF.width(),
                                    viewWidth) <= 0
                                    || (dx > 0 && matrixRectF.left + dx >= 0)
                                    || (dx < 0 && matrixRectF.right + dx <= viewWidth)) {
                                drewX = (float) (drewX * 0.6);
                            }

                            // A fitted width accumulates overdrag. Otherwise overdrag is measured
                            // from the exposed edge, e.g. left edge at 30 plus drewX 6 gives 36,
                            // and it is 0 when both edges cover the view.
                            if ((int) matrixRectF.width() <= viewWidth) {
                                springBackX += drewX;
                            } else if (matrixRectF.left > 0) {
                                springBackX = matrixRectF.left + drewX;
                            } else if (matrixRectF.right < viewWidth) {
                                springBackX = matrixRectF.right - viewWidth
                                        + drewX;
                            } else {
                                springBackX = 0;
                            }

                            if ((int) matrixRectF.height() <= viewHeight) {
                                springBackY += drewY;
                            } else if (matrixRectF.top > 0) {
                                springBackY = matrixRectF.top + drewY;
                            } else if (matrixRectF.bottom < viewHeight) {
                                springBackY = matrixRectF.bottom - viewHeight
                                        + drewY;
                            } else {
                                springBackY = 0;
                            }

                            // 相应调整透明度
                            updateImageAlpha((int) ((255 * (1.0F - (getDismissProgress() * 0.6F)))));
                            isSwiping = true;
                        }
                    }
                } else {
                    // With no drawable the raw move is applied.
                    drewX = dx;
                    drewY = dy;
                }
                // Both zeros give an identity translation, so a single finger on the non-swipe
                // path leaves the image in place.
                imageMatrix.postTranslate(drewX, drewY);
                setImageMatrix(imageMatrix);

                // The new baseline is stored only after this event's translation, so the next dx
                // is relative to this event.
                lastTouchX = x;
                lastTouchY = y;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Settling runs on every release, even when the gesture then closes or flings.
                settleScale();
                longPressed = false;
                // After a cancel the tracker is gone, so the fling branch below is skipped.
                if (e.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                }
                // Past the threshold the host is asked to close and the image is left where it was
                // dragged.
                if (getDismissProgress() > closeThreshold) {
                    notifyCloseImmediate();
                } else {
                    // Spring-back and fling may both start. startFling pins any axis that still
                    // has overdrag, so the two do not fight on that axis.
                    animateSpringBack();
                    if (hasMoved) {
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(e);
                            // Velocity in pixels per second. It is negated because the Scroller
                            // tracks -left/-top, which grows as the image moves left or up.
                            velocityTracker.computeCurrentVelocity(1000);
                            float vX = velocityTracker.getXVelocity(), vY = velocityTracker
                                    .getYVelocity();
                            flingRunnable = new FlingRunnable(getContext());
                            flingRunnable.startFling(viewWidth, viewHeight,
                                    (int) -vX, (int) -vY);
                            post(flingRunnable);
                        }
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Scroller positions stand for the negated top-left of the image rect. Each frame the change
     * since the last position is applied to imageMatrix as a translation of the opposite sign.
     */
    private class FlingRunnable implements Runnable {
        private Scroller scroller;
        private int lastFlingX;
        private int lastFlingY;

        public FlingRunnable(Context context) {
            scroller = new Scroller(context);
        }

        // 停止模拟滑动
        public void stopFling() {
            // Forcing finish makes the next run() return at once, after resetting alpha to 255.
            scroller.forceFinished(true);
        }

        // 利用 设定滑动速度 滑动距离和范围 利用滑动模拟更新位置
        //根据vX,Vy的速度来模拟滑动
        private void startFling(int viewWidth, int viewHeight, int velocityX,
                                int velocityY) {
            // Example: a 3000 px wide rect at left -500 in a 1080 view gives startX 500 and range
            // 0..1920. An axis with overdrag, or one that fits the view, gets min = max = start
            // and does not move.
            RectF rectF = getMatrixRectF();
            //如果RectF不为null的话，startX、maxX、minX、maxY、minY、startY为Matrix的边界
            if (rectF != null) {
                int startX = Math.round(-rectF.left);
                int minX, maxX;
                if (Float.compare(springBackX, 0) == 0
                        && !(rectF.width() <= viewWidth)) {
                    minX = 0;
                    maxX = Math.round(rectF.width() - viewWidth);
                } else {
                    minX = startX;
                    maxX = startX;
                }
                int startY = Math.round(-rectF.top);
                int minY, maxY;
                if (Float.compare(springBackY, 0) == 0
                        && !(rectF.height() <= viewHeight)) {
                    minY = 0;
                    maxY = Math
                            .round(rectF.height() - viewHeight);
                } else {
                    minY = startY;
                    maxY = startY;
                }
                lastFlingX = startX;
                lastFlingY = startY;
                // A Scroller that was never flung reports finished, so run() just restores alpha
                // when neither axis could move.
                if (startX != maxX || startY != maxY) {
                    scroller.fling(startX, startY, velocityX, velocityY, minX,
                            maxX, minY, maxY);
                }
            }
        }

        /**
         * Each pass handles one frame; reposting every 16 ms continues until the Scroller reports
         * it is done.
         */
        public void run() {
            if (scroller.isFinished()) {
                updateImageAlpha(255);
                return;
            }
            if (scroller.computeScrollOffset()) {
                int x = scroller.getCurrX(); //x轴坐标
                int y = scroller.getCurrY(); //y轴坐标
                // As the Scroller coordinate rises by 10, the image moves 10 px left or up.
                imageMatrix.postTranslate(lastFlingX - x, lastFlingY - y); //模拟滑动的x,y位置
                setImageMatrix(imageMatrix);
                lastFlingX = x; //将模拟滑动的位置作为当前滑动位置
                lastFlingY = y;
                postDelayed(this, 16);
            } else {
                updateImageAlpha(255);
            }
        }

    }

    /**
     * Animates each nonzero overdrag to 0 by applying per-frame differences to imageMatrix, and
     * alpha back to 255, all together over 300 ms. Returns whether anything was started.
     */
    private boolean animateSpringBack() {
        boolean started = false;
        if (springBackX != 0 || springBackY != 0) {
            List<Animator> animators = new ArrayList<Animator>(3);
            if (springBackX != 0) {
                ValueAnimator vAnimatorX = ValueAnimator
                        .ofFloat(springBackX, 0);
                animators.add(vAnimatorX);
                vAnimatorX
                        .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            float lastValue = 0F;

                            @Override
                            public void onAnimationUpdate(
                                    ValueAnimator animation) {
                                float value = (float) animation
                                        .getAnimatedValue();
                                // The first frame only records a baseline. Example: overdrag 40
                                // gives frames 40, 35, which translate by -5, pulling the image
                                // back toward its edge.
                                if (lastValue != 0) {
                                    imageMatrix.postTranslate(value
                                            - lastValue, 0);
                                    setImageMatrix(imageMatrix);
                                }
                                lastValue = value;
                            }
                        });
            }
            if (springBackY != 0) {
                ValueAnimator vAnimatorY = ValueAnimator
                        .ofFloat(springBackY, 0);
                animators.add(vAnimatorY);
                vAnimatorY
                        .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            float lastValue = 0F;

                            @Override
                            public void onAnimationUpdate(
                                    ValueAnimator animation) {
                                float value = (float) animation
                                        .getAnimatedValue();
                                if (lastValue != 0) {
                                    imageMatrix.postTranslate(0, value
                                            - lastValue);
                                    setImageMatrix(imageMatrix);
                                }
                                lastValue = value;
                            }
                        });
            }

            // Restores full opacity together with the position, so the background listener sees
            // progress return to 1.
            if (alpha != 255) {
                ValueAnimator vAnimatorA = ValueAnimator.ofInt(alpha, 255);
                animators.add(vAnimatorA);
                vAnimatorA
                        .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(
                                    ValueAnimator animation) {
                                updateImageAlpha(((Integer) animation
                                        .getAnimatedValue()));
                            }
                        });
            }
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.playTogether(animators);
            animatorSet.start();

            started = true;
        }
        return started;
    }

    // 单击事件退出当前界面
    private void notifyCloseImmediate() {
        // Sends the close action string to the Context listener if it is still reachable; without
        // one the tap has no effect.
        if (actionListenerRefHolder != null
                && actionListenerRefHolder.get() != null) {
            actionListenerRefHolder.get().onAction(
                    "ACTION_CLOSE_IMMEDIATE", this);
        }
    }

    // 长按事件相应
    private void notifyShowMenuImmediate() {
        // Same path as close, with the menu action string.
        if (actionListenerRefHolder != null
                && actionListenerRefHolder.get() != null) {
            actionListenerRefHolder.get().onAction(
                    "ACTION_SHOW_MENU_IMMEDIATE", this);
        }
    }

    // 范围思想 判断滑动的两点是否超过范围
    private boolean isBeyondSlop(float dx, float dy) {
        // Straight-line length of the move. Example: dx 3, dy 4 gives 5 px, compared with
        // touchSlop.
        return Math.sqrt(dx * dx + dy * dy) > touchSlop;
    }

    // 计算y轴方向滑动距离占总高度的百分比
    private float getDismissProgress() {
        // Example: springBackY -300 in a 1500 px view gives 0.2; no overdrag or no height gives 0.
        if (springBackY != 0 && viewHeight != 0) {
            float dismissY = springBackY / viewHeight;
            return Math.abs(dismissY);
        }
        return 0f;
    }

    // 记录当前透明度 并通知透明度监听者
    private void updateImageAlpha(int alpha) {
        // Reports the fraction alpha/255 to the listener: 1 is opaque and 0 is fully faded.
        this.alpha = alpha;
        if (alphaListenerRef != null && alphaListenerRef.get() != null) {
            alphaListenerRef.get().onDismissProgress(alpha / 255F);
        }
    }

    public void setThumbRect(Rect rect) {
        // Dropping the three ImageRects makes the next transition draw rebuild them from the new
        // rectangle.
        thumbRect = rect;

        // 重置过场矩形
        this.currentState = null;
        this.fullState = null;
        this.thumbState = null;
    }

    /**
     * 开场开始
     */
    public void beginTransitionIn() {
        // The invalidate leads to onDraw, which with animState IN draws through currentState and
        // starts the animator on that first frame.
        this.transitioning = true; // 表示开始动画
        this.animState = ZoomState.IN;
        animateAlpha(0, 75);//渐变动画
        this.invalidate();
    }

    /**
     * 结束开场 恢复正常状态和透明度
     */
    public void endTransitionIn() {
        // Acts only if the first frame has not yet started the animator. It then returns to normal
        // drawing and fades alpha up from its current value to 255.
        if (transitioning) {
            this.transitioning = false;
            this.animState = ZoomState.NORMAL;
            animateAlpha(alpha, 255);
        }
    }

    /**
     * Duration grows with the distance but is at least 300 ms. Example: 0 to 75 gives 135, so 300
     * ms; 0 to 255 gives 459 ms.
     */
    private void animateAlpha(final int from, final int to) {
        if (from != to) {
            cancelAlphaAnimation();

            ValueAnimator v = ValueAnimator.ofInt(from, to);
            v.setDuration(Math.max(300, (int) (Math.abs(to - from) * 1.8)));
            v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                int lastAlpha = -1;
                boolean started = false;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int alpha = (Integer) animation.getAnimatedValue();
                    // If alpha changed since this animator's last write, something else now owns
                    // it, so the animation stops instead of overwriting that value.
                    if (started && ZoomImageView.this.alpha != lastAlpha) {
                        // 如果发现外部修改了 alpha 则清空动画
                        animation.cancel();
                    } else {
                        started = true;
                        lastAlpha = alpha;
                        updateImageAlpha(alpha);
                    }
                }
            });
            v.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Ending, including after cancel, drops the reference so cancelAlphaAnimation
                    // does not act on a finished animator.
                    alphaAnimator = null;
                }
            });
            alphaAnimator = v;
            alphaAnimator.start();
        }
    }

    private void cancelAlphaAnimation() {
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
            alphaAnimator = null;
        }
    }

    /**
     * 关场开始
     *
     * @param listener
     */
    public void transitionOut(ZoomStateListener listener) {

        // Touches stay blocked from here on. Without a drawable or size there is nothing to
        // animate, so the listener hears OUT at once.
        this.touchDisabled = true; // 关闭所有系统 触摸事件
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            // Can't animate, so just notify
            if (listener != null) {
                listener.onTransitionEnd(ZoomState.OUT);
            }
            return;
        }
        setTransformListener(listener);
        // Sets fullState and currentState to the exit start before the invalidate draws and starts
        // the animation.
        cancelTransitionAnimation();
        this.transitioning = true; // 表示开始动画
        this.animState = ZoomState.OUT;
        this.invalidate();
    }

    // 取消正在执行的过场动画 并准备关场起点
    private void cancelTransitionAnimation() {
        // 对于关闭动画 则 使用当前正在时执行的动画初始值
        // 对于非正在运行的使用 ImageView的实际显示范围
        ImageRect startRect = null;
        // A transition interrupted midway exits from the frame it had reached, so there is no
        // jump.
        if (transitionAnimator != null && transitionAnimator.isRunning()) {
            // 如果正在运行，则取消
            transitionAnimator.cancel();
            transitionAnimator = null;
            startRect = currentState;
            //如果没有取消的话，则以当前的矩形为退出的起点
        }
        // Otherwise the rects are built if missing, and fullState is overwritten with where the
        // zoomed or panned image actually sits.
        if (startRect == null) {
            computeTransitionRects();
            startRect = fullState;
            if (startRect == null) {// 不再正常显示状态 忽略
                return;
            }

            // 计算当前显示范围
            RectF r = new RectF(0, 0, bitmapWidth, bitmapHeight);
            imageMatrix.mapRect(r);

            startRect.left = r.left;
            startRect.top = r.top;
            startRect.width = r.width();
            startRect.height = r.height();
            startRect.scale = getScale(); // 设定当前起始缩放
        }
        // The exit begins at the opacity the drag had reached, so a half-faded dismiss keeps
        // fading smoothly.
        startRect.alpha = alpha; // 使用当前面板alpha
        // Separate copies keep the animator's writes to currentState from changing the fullState
        // start value.
        fullState = startRect.copy();
        currentState = startRect.copy();
    }

    public void setTransformListener(ZoomStateListener listener) {
        transformListener = listener;
    }


    @Override
    protected void onDraw(final Canvas canvas) {
        // With no drawable, or outside a transition, normal ImageView drawing with imageMatrix is
        // used.
        if (getDrawable() == null) {
            super.onDraw(canvas);
            return;
        } else if (animState != ZoomState.IN && animState != ZoomState.OUT) {
            super.onDraw(canvas);
            return;
        }
        // The rects are built lazily here because this is the first point where size and drawable
        // are surely known.
        if (thumbState == null || fullState == null || currentState == null) {
            computeTransitionRects();
        }

        if (currentState == null) {
            super.onDraw(canvas);
            return;
        }
        // 根据 Canvas 绘制动画 操作 到canvas 和 imageMatrix 无关，只是根据currentState调整绘图位置
        updateImageAlpha(currentState.alpha);
        int restoreCount = canvas.save();

        //设置中间参数dstRect的伸缩效果,即缩放系数，经过计算依次执行
        tempMatrix.setScale(currentState.scale, currentState.scale);
        //下面是现实图片的效果
        //X轴缩放效果
        float offsetX = -(bitmapWidth * currentState.scale - currentState.width) / 2F;
        //Y轴缩放效果
        float offsetY = -(bitmapHeight * currentState.scale - currentState.height) / 2F;
        //设置X,Y两个轴的缩放效果
        tempMatrix.postTranslate(offsetX, offsetY);
        //设置绘图起点
        canvas.translate(currentState.left, currentState.top);
        // 设置画布裁剪范围
        canvas.clipRect(0, 0, currentState.width, currentState.height);
        // 设置tempMatrix 到Canvas
        canvas.concat(tempMatrix);
        //设置canvas的内容为图片
        getDrawable().draw(canvas);
        //前面四行完成画面Canvas对图片的定制
        canvas.restoreToCount(restoreCount);

        // 过场刚开始时 启动过场动画
        if (transitioning) {
            startTransitionAnimation();
        }
    }

    private void startTransitionAnimation() {
        // Cleared first so later frames drawn by the animator do not start it again.
        transitioning = false; // 关闭动画进入状态

        if (currentState == null) {
            return;
        }

        ImageRect startRect;
        ImageRect endRect;
        // Entry goes thumbnail to full size. Exit goes from full size at the current alpha to the
        // thumbnail at alpha 0, and writes those alphas into the stored rects.
        if (animState == ZoomState.IN) {
            startRect = thumbState;
            endRect = fullState;
        } else if (animState == ZoomState.OUT) {
            // 使用当前透明通道作为初态透明通道
            startRect = fullState;
            startRect.alpha = alpha;
            endRect = thumbState;
            endRect.alpha = 0;
        } else {
            return;
        }

        // 如果 上次前动画 还没有执行完 中断它
        cancelAlphaAnimation();

        transitionAnimator = new ValueAnimator();
        transitionAnimator.setDuration(scaleAnimDuration);
        transitionAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        // Six values animate together; their names only key the getAnimatedValue lookups below,
        // since the animator has no target object.
        PropertyValuesHolder a1, a2, a3, a4, a5, a6;
        a1 = PropertyValuesHolder.ofFloat("animScale", startRect.scale,
                endRect.scale);
        a2 = PropertyValuesHolder.ofInt("animAlpha", startRect.alpha,
                endRect.alpha);
        a3 = PropertyValuesHolder.ofFloat("animLeft", startRect.left,
                endRect.left);
        a4 = PropertyValuesHolder.ofFloat("animTop", startRect.top,
                endRect.top);
        a5 = PropertyValuesHolder.ofFloat("animWidth", startRect.width,
                endRect.width);
        a6 = PropertyValuesHolder.ofFloat("animHeight", startRect.height,
                endRect.height);
        transitionAnimator.setValues(a1, a2, a3, a4, a5, a6);
        transitionAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Writes the frame into currentState and redraws; onDraw paints it and
                        // reports its alpha.
                        currentState.alpha = (Integer) animation.getAnimatedValue("animAlpha");
                        currentState.scale = (Float) animation.getAnimatedValue("animScale");
                        currentState.left = (Float) animation.getAnimatedValue("animLeft");
                        currentState.top = (Float) animation.getAnimatedValue("animTop");
                        currentState.width = (Float) animation.getAnimatedValue("animWidth");
                        currentState.height = (Float) animation.getAnimatedValue("animHeight");
                        // 每一次调整好参数都重新 绘制一遍图片
                        invalidate();
                    }
                });
        // Captured so the listener hears the direction that started, even if animState changes
        // later.
        final ZoomState lastState = animState;
        transitionAnimator.addListener(new AnimatorListenerAdapter() {
            boolean cancelled = false;

            // Animator calls onAnimationEnd after a cancel too; this flag lets the end handler
            // tell the two apart.
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            public void onAnimationEnd(Animator animation) {
                // The listener is told in both cases. Only an uncancelled entry returns to NORMAL
                // at full alpha. An exit stays OUT, so onDraw keeps drawing at the thumbnail with
                // alpha 0.
                if (transformListener != null) {
                    transformListener.onTransitionEnd(lastState);
                }

                if (cancelled) {
                    return;
                }
                // 完全终止动画并用于再次使用
                if (animState == ZoomState.IN) {
                    animState = ZoomState.NORMAL;
                    updateImageAlpha(255);
                }
            }
        });
        transitionAnimator.start();
    }

    /**
     * Multiplies the scale by 1.07 or 0.93 each 16 ms frame until it passes the target, then
     * corrects exactly. Example: 0.5 to 1.25 needs a factor of 2.5, about 14 steps or 224 ms.
     */
    private class ScaleAnimator implements Runnable {
        private final float maxStep = 1.07f;
        private final float minStep = 0.93f;

        private float targetScale; //最终目标scale
        private float focusX;
        private float focusY;
        private float stepScale;

        /**
         * The step direction comes from the scale when the animator is built, not when it first
         * runs.
         */
        public ScaleAnimator(float targetScale, float focusX, float focuxY) {
            this.targetScale = targetScale;
            this.focusX = focusX;
            this.focusY = focuxY;

            if (getScale() < targetScale) {
                stepScale = maxStep;
            }
            if (getScale() > targetScale) {
                stepScale = minStep;
            }
        }

        public void run() {
            // Each step is clamped to the borders, so zooming near an edge also shifts the image.
            isZoomAnimating = true;
            imageMatrix.postScale(stepScale, stepScale, focusX, focusY);
            clampTranslation();
            setImageMatrix(imageMatrix);
            float currentScale = getScale();//计算当前scale
            // The loop continues while the scale is still on the near side of the target.
            if ((stepScale > 1 && currentScale < targetScale)
                    || (stepScale < 1 && currentScale > targetScale)
                    ) {
                postDelayed(this, 16); //如果未把到达targetScale，则post
            } else {
                //微调
                float delta = targetScale / currentScale; //计算还要缩放的倍数
                //缩放
                imageMatrix.postScale(delta, delta, focusX, focusY);
                //位移
                clampTranslation();
                //设置结果
                setImageMatrix(imageMatrix);
                isZoomAnimating = false;
            }
        }
    }

    private void computeTransitionRects() {
        // Runs only with a drawable and a measured view, and rebuilds all three rects when any is
        // missing.
        if (getDrawable() != null
                && (thumbState == null || fullState == null || currentState == null)
                && (getWidth() != 0 && getHeight() != 0)) {
            Bitmap bitmap;
            if (getDrawable() instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();
            } else {
                // A drawable that is not a BitmapDrawable gets its size from a temporary bitmap of
                // its intrinsic size, which is recycled at once.
                bitmap = Bitmap.createBitmap(getDrawable().getIntrinsicWidth(),
                        getDrawable().getIntrinsicHeight(), Bitmap.Config.RGB_565);
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();
                bitmap.recycle();
            }

            // 计算初始位置
            thumbState = new ImageRect();
            thumbState.alpha = alpha;
            if (thumbRect == null) {
                thumbRect = new Rect();
            }
            thumbState.left = thumbRect.left;
            thumbState.top = thumbRect.top;
            thumbState.width = thumbRect.width();
            thumbState.height = thumbRect.height();
            float scaleX = (float) thumbRect.width() / (float) bitmapWidth;
            float scaleY = (float) thumbRect.height() / (float) bitmapHeight;
            // The larger ratio makes the thumbnail end a center crop. Example: a 1000x500 bitmap
            // in a 200x200 thumbnail uses 0.4, giving 400x200 cut to 200 wide by onDraw's clip.
            thumbState.scale = scaleX > scaleY ? scaleX : scaleY;

            // 计算末尾位置
            float sx = (float) getWidth() / (float) bitmapWidth;
            float sy = (float) getHeight() / (float) bitmapHeight;
            fullState = new ImageRect();
            // The smaller ratio fits the whole bitmap. Example: 1000x500 in 1080x1920 uses 1.08,
            // giving 1080x540 at top (1920-540)/2 = 690.
            fullState.scale = sx < sy ? sx : sy;
            fullState.alpha = 255;

            int fullWidth = (int) (fullState.scale * bitmapWidth);
            int fullHeight = (int) (fullState.scale * bitmapHeight);

            // 居中显示
            int fullLeft = (getWidth() - fullWidth) / 2, //左上角坐标
                    fullTop = (getHeight() - fullHeight) / 2;
            // 缩小效果时 绘图区域 是缩小后到矩形
            fullState.left = fullLeft;
            fullState.top = fullTop;
            fullState.width = fullWidth;
            fullState.height = fullHeight;
            //初始设置与终止状态相同
            if (animState == ZoomState.IN) {
                currentState = thumbState.copy();
            } else {
                currentState = fullState.copy();
            }
        }
    }

    /**
     * Box, crop scale and opacity of one transition frame in view coordinates; onDraw centers the
     * scaled bitmap inside the box.
     */
    private static class ImageRect implements Cloneable {
        // 起始位置 对应ZoomImageView
        float left, top, width, height;
        // 当前透明程度
        int alpha;
        // 具体的缩放方案 默认情况如果要显示的和初始的不一样则需要另外计算放大的倍数
        float scale;

        @Override
        protected Object clone() throws CloneNotSupportedException {
            // Delegates to copy, so both give independent objects.
            return this.copy();
        }

        protected ImageRect copy() {
            try {
                // All fields are primitives, so Object.clone gives an independent copy; the manual
                // copy below runs only if cloning throws.
                return (ImageRect) super.clone();
            } catch (CloneNotSupportedException ex) {
                ex.printStackTrace();
            } catch (ClassCastException e2) {
                e2.printStackTrace();
            }

            ImageRect imageRect = new ImageRect();
            imageRect.left = left;
            imageRect.top = top;
            imageRect.width = width;
            imageRect.height = height;
            imageRect.alpha = alpha;
            imageRect.scale = scale;
            return imageRect;
        }
    }

    public enum ZoomState {
        /**
         * IN and OUT mark entry and exit transitions; NORMAL means matrix drawing.
         */
        IN, OUT, NORMAL
    }

    public interface ZoomStateListener {
        /**
         * Receives the direction of the transition that ended, whether it finished or was
         * cancelled.
         */
        public void onTransitionEnd(ZoomState animState);
    }

    public interface BackgroundAlphaListener {
        /**
         * Gets alpha/255: 1 when opaque, falling toward 0 as the image is dragged away or fades
         * out.
         */
        void onDismissProgress(float progress);
    }
}
