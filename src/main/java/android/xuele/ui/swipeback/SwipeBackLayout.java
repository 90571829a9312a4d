/*
 * Lets the user drag the activity's content to the right to close it, with a picture of the screen
 * below shown underneath. The constructor moves the decor's content into this layout over an image
 * view. onInterceptTouchEvent and onTouchEvent decide when a drag starts and make the content
 * follow the finger through setOffset, which moves the content, shifts the image and reports
 * progress. On release, animateTo slides either back to 0 or out to the full width, and drawChild
 * paints a scrim and a shadow from the current offset. The flags started, swiping and finishing
 * are shared by these paths.
 */
package android.xuele.ui.swipeback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Swipe right to close a screen. The constructor wraps the activity's decor content in this
 * layout; behind the content sits an image that the callback fills with the screen below. A swipe
 * past the threshold (or a fling to the right), a back press or {@link #scrollToFinish()} slides
 * the content out and then calls {@link SwipeBackCallback#onSwipeFinish()}.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * The layout calls onBackgroundCapture and then onSwipeStart once per swipe, onSwipeProgress
     * with 0 to 1 on every offset change, and onSwipeFinish when a closing slide ends.
     */
    public interface SwipeBackCallback {
        void onBackgroundCapture(WeakReference<ImageView> imageRef);

        void onSwipeProgress(float progress);

        void onSwipeStart();

        void onSwipeFinish();
    }

    private static final int SHADOW_WIDTH_DP = 12;
    private static final int EDGE_SIZE_DP = 24;
    private static final int ANIM_DURATION = 250;

    private final Activity activity;
    private final SwipeBackCallback callback;
    private final ImageView backgroundView;
    private final View contentView;
    private final GradientDrawable shadowDrawable;
    private final List<View> ignoredViews = new ArrayList<>();
    private final int touchSlop;
    private final int minFlingVelocity;
    /**
     * Width in pixels of the strip at the left edge where a swipe may begin when edgeOnly is set;
     * 24 dp is 72 px at density 3.
     */
    private final int edgeSize;
    private final int shadowWidth;

    private boolean enableGesture = true;
    private boolean edgeOnly;
    private boolean slideEnabled = true;
    private boolean shadowEnabled = true;
    private boolean scrimEnabled = true;
    private boolean touchEnabled = true;
    private float swipeThreshold = 0.3f;

    private float downX;
    private float downY;
    /**
     * Set on each down: whether this touch may turn into a swipe at all.
     */
    private boolean canSwipe;
    /**
     * True while this layout owns the gesture and the content follows the finger.
     */
    private boolean swiping;
    /**
     * True from the start of a swipe until a slide back ends, so the capture and onSwipeStart
     * happen once per swipe.
     */
    private boolean started;
    /**
     * True while a slide goes out; it blocks new gestures and is cleared only by a later slide
     * back.
     */
    private boolean finishing;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;

    public SwipeBackLayout(Activity activity, SwipeBackCallback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        float density = getResources().getDisplayMetrics().density;
        ViewConfiguration configuration = ViewConfiguration.get(activity);
        touchSlop = configuration.getScaledTouchSlop();
        // Eight times the system minimum, so only a quick flick closes the screen without passing
        // the threshold.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
        edgeSize = (int) (EDGE_SIZE_DP * density);
        shadowWidth = (int) (SHADOW_WIDTH_DP * density);
        // Dark at the right end, fading to clear on the left, so when it is drawn just left of the
        // content it fades away from the content.
        shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0x44000000, 0x00000000});
        setWillNotDraw(false);

        backgroundView = new ImageView(activity);
        // FIT_START scales the image to fit and aligns it to the top-left corner.
        backgroundView.setScaleType(ImageView.ScaleType.FIT_START);
        // Hidden until startSwipe shows it, and hidden again when a slide back ends.
        backgroundView.setVisibility(INVISIBLE);
        addView(backgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The decor's only child holds the window's content; it moves in here above the image.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        contentView = decor.getChildAt(0);
        // A view may have only one parent, so the content leaves the decor before it is added
        // here; addView would throw otherwise.
        decor.removeView(contentView);
        // Added after the image, so the content draws above it.
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setEnableGesture(boolean enableGesture) {
        this.enableGesture = enableGesture;
    }

    /**
     * true: a swipe starts only from the left edge; false: anywhere on the screen.
     */
    public void setEdgeOnly(boolean edgeOnly) {
        this.edgeOnly = edgeOnly;
    }

    /**
     * Whether the screen below slides in with the content (else it stays put).
     */
    public void setSlideEnabled(boolean slideEnabled) {
        this.slideEnabled = slideEnabled;
    }

    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }

    public void setScrimEnabled(boolean scrimEnabled) {
        this.scrimEnabled = scrimEnabled;
    }

    /**
     * Whether the content gets touches while a slide is animating.
     */
    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    /**
     * Part of the width (0..1) past which a released swipe closes the screen.
     */
    public void setSwipeThreshold(float swipeThreshold) {
        this.swipeThreshold = swipeThreshold;
    }

    /**
     * A swipe never starts on these views.
     */
    public void addIgnoredViews(View... views) {
        if (views != null) {
            for (View view : views) {
                if (view != null && !ignoredViews.contains(view)) {
                    ignoredViews.add(view);
                }
            }
        }
    }

    /**
     * Keeps the captured screen below clear of the navigation bar, at the bottom or on the right.
     */
    public void setNavigationOffset(int offset, boolean bottom) {
        if (bottom) {
            // Bottom padding keeps the image clear of a bottom bar; right padding keeps it clear
            // of a bar on the right.
            backgroundView.setPadding(0, 0, 0, offset);
        } else {
            backgroundView.setPadding(0, 0, offset, 0);
        }
    }

    /**
     * Whether a closing slide is under way, which takes care of the back press itself.
     */
    public boolean isBackHandled() {
        return finishing;
    }

    /**
     * Slides the content out to the right and then reports {@link SwipeBackCallback#onSwipeFinish()}.
     */
    public void scrollToFinish() {
        if (finishing) {
            return;
        }
        startSwipe();
        // A call from code also goes through startSwipe first, so the screen below is captured and
        // visible as the content leaves.
        animateTo(getSlideWidth());
    }

    /**
     * Closes the screen at the end of a swipe, with no window animation.
     */
    public void finishSwipe() {
        if (!activity.isFinishing()) {
            activity.finish();
            // Called right after finish, so the closing window animation is replaced by none; the
            // content has already slid away.
            activity.overridePendingTransition(0, 0);
        }
    }

    private int getSlideWidth() {
        int width = getWidth();
        // Before layout the width is 0, so the screen width is used, which also keeps setOffset
        // from dividing by zero.
        return width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
    }

    private void startSwipe() {
        if (!started) {
            started = true;
            backgroundView.setVisibility(VISIBLE);
            callback.onBackgroundCapture(new WeakReference<>(backgroundView));
            callback.onSwipeStart();
        }
    }

    private void setOffset(float offset) {
        int width = getSlideWidth();
        contentView.setTranslationX(offset);
        // Capped at 1; callers pass offsets of 0 and up.
        float progress = Math.min(1f, offset / width);
        if (slideEnabled) {
            // Parallax: at progress 0 the image sits a third of the width to the left (-360 px on
            // a 1080 px view), and it reaches 0 as the content leaves.
            backgroundView.setTranslationX(-(1f - progress) * width / 3f);
        }
        // Redraws so that drawChild repaints the scrim and the shadow for the new offset.
        invalidate();
        callback.onSwipeProgress(progress);
    }

    private void animateTo(final float target) {
        if (animator != null) {
            // Its end listener runs on cancel and sets animator to null before the new one is
            // assigned below, so the field ends up holding the new animator.
            animator.cancel();
        }
        final boolean close = target > 0;
        // Set before the slide begins, so interception stops and isBackHandled is true for the
        // whole slide.
        finishing = close;
        // Starts from the current translation, so the slide picks up wherever the finger left the
        // content.
        animator = ValueAnimator.ofFloat(contentView.getTranslationX(), target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // One flag per animator: end also runs after cancel, and this flag keeps a cancelled
            // slide from finishing the screen or resetting the swipe.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                if (cancelled) {
                    return;
                }
                if (close) {
                    callback.onSwipeFinish();
                } else {
                    // A slide back ends the swipe: the next swipe captures the screen again, and
                    // the old image is dropped.
                    started = false;
                    backgroundView.setVisibility(INVISIBLE);
                    backgroundView.setImageDrawable(null);
                }
            }
        });
        animator.start();
    }

    private boolean isInIgnoredView(float rawX, float rawY) {
        Rect rect = new Rect();
        for (View view : ignoredViews) {
            // isShown checks that the view and all its ancestors are visible, so a hidden ignored
            // view does not block a swipe.
            if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains((int) rawX, (int) rawY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With touches disabled, every event during a slide, or after a close has begun, is
        // consumed here before the content or the gesture code sees it.
        if (!touchEnabled && (animator != null || finishing)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a close has begun, no new gesture starts.
        if (!enableGesture || finishing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // With edgeOnly set and edgeSize 72 px, a down at x 50 may start a swipe and one
                // at x 100 may not; a down over a shown ignored view never may.
                canSwipe = (!edgeOnly || downX <= edgeSize) && !isInIgnoredView(ev.getRawX(), ev.getRawY());
                // Tracking starts on the down, so the release velocity covers the whole gesture.
                trackVelocity(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // The touch must move right past the slop and at least twice as far sideways as up
                // or down: dx 30, dy 10 passes; dx 30, dy 20 does not.
                if (canSwipe && dx > touchSlop && dx > Math.abs(dy) * 2) {
                    if (animator != null) {
                        // Stops a slide already under way, such as a slide back, so the finger
                        // takes over from the current position.
                        animator.cancel();
                    }
                    swiping = true;
                    // Rebases downX by the current translation so the content does not jump: at
                    // translation 200 and x 260, downX becomes 60 and the next offset is x - 60.
                    downX = ev.getX() - contentView.getTranslationX();
                    startSwipe();
                    // Returning true takes the rest of the gesture from the child, which receives
                    // a cancel.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swiping) {
            // When no child took the down, later events come straight here without passing through
            // interception, so this call is what can start the swipe in that case.
            if (ev.getActionMasked() != MotionEvent.ACTION_DOWN && onInterceptTouchEvent(ev)) {
                return true;
            }
            // Claiming the down when a swipe is possible makes the following moves come to this
            // method.
            return super.onTouchEvent(ev)
                    || (ev.getActionMasked() == MotionEvent.ACTION_DOWN && enableGesture && !finishing && canSwipe);
        }
        // Runs before the switch, so the tracker is non-null in the release branch even though the
        // previous gesture recycled it.
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Clamped at 0, so the content cannot be dragged left of its place.
                setOffset(Math.max(0f, ev.getX() - downX));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                // Units of 1000 give pixels per second, the unit of minFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                int width = getSlideWidth();
                boolean close = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && (contentView.getTranslationX() > width * swipeThreshold || velocity > minFlingVelocity);
                animateTo(close ? width : 0);
                break;
            default:
                break;
        }
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Children draw in the order they were added, image then content, so the scrim lies over
        // the image and under the content.
        boolean result = super.drawChild(canvas, child, drawingTime);
        float offset = contentView.getTranslationX();
        if (child == backgroundView && scrimEnabled && offset > 0) {
            // Scrim alpha falls from 0x99 toward 0 as the content leaves: with width 1000 and
            // offset 250 it is 153 × 0.75 = 114; shifted into the alpha byte over zero colour
            // channels it gives black at that alpha.
            int alpha = (int) (0x99 * (1f - Math.min(1f, offset / getSlideWidth())));
            canvas.drawColor(alpha << 24);
        } else if (child == contentView && shadowEnabled && offset > 0) {
            int left = (int) offset;
            // A strip shadowWidth wide that ends at the content's left edge.
            shadowDrawable.setBounds(left - shadowWidth, 0, left, getHeight());
            shadowDrawable.draw(canvas);
        }
        return result;
    }
}
