/*
 * Draws a draggable handle and a text bubble beside an XRecyclerView and keeps them in step with
 * the list in both directions. setViewsToUse inflates the caller's layout and must run before
 * touches or size changes reach this view, since those paths use the handle and bubble.
 * setRecyclerView attaches the scroll listener. Dragging the handle moves the handle and bubble to
 * the touch y and scrolls the list to the matching fraction of its items, while list scrolls move
 * the handle only when it is not selected. The dragging and handleVisible flags and the single
 * bubbleAnimator are shared by the touch, scroll and animation code.
 */
package net.fenrezo.android.ui.widget.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.common.widget.xrecyclerview.XRecyclerView;

public class RecyclerViewFastScroller extends LinearLayout implements Animation.AnimationListener {

    private static final int FADE_DURATION = 100;
    private static final int EDGE_MARGIN = 5;

    /**
     * Makes initView's setup run only once, even if it is called more than once.
     */
    private boolean initialized = false;

    private TextView bubble;
    private View handle;
    private XRecyclerView recyclerView;

    private int viewHeight;
    private boolean handleVisible;
    private boolean dragging;
    private ObjectAnimator bubbleAnimator = null;

    public RecyclerViewFastScroller(Context context) {
        super(context);
        initView(context);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    protected void initView(Context context) {
        if (!initialized) {
            initialized = true;

            setOrientation(HORIZONTAL);
            setClipChildren(false);
        }
    }

    /**
     * Both views start INVISIBLE; showHandle reveals the handle and showBubble reveals the bubble.
     */
    public void setViewsToUse(@LayoutRes int layoutResId, @IdRes int bubbleResId, @IdRes int handleResId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(layoutResId, this, true);

        bubble = (TextView) findViewById(bubbleResId);
        bubble.setVisibility(INVISIBLE);

        handle = findViewById(handleResId);
        handle.setVisibility(INVISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every position calculation scales against this height, so it is refreshed before the
        // handle is placed again.
        viewHeight = h;

        updateHandlePosition();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Rect viewRect = new Rect();
                handle.getDrawingRect(viewRect);
                // The drawing rect starts at the handle's own origin. Offsetting it by the
                // handle's x and y puts it in this view's coordinates so it can be compared with
                // the touch point.
                viewRect.offset((int) handle.getX(), (int) handle.getY());

                // Check if the event is on the handle and start dragging from the current position.
                if (viewRect.contains((int) event.getX(), (int) event.getY())) {
                    // Cancelling first lets a running fade-out's listener mark the bubble
                    // INVISIBLE, so the check below then starts a fresh fade-in.
                    if (bubbleAnimator != null) {
                        bubbleAnimator.cancel();
                    }
                    if (bubble != null && bubble.getVisibility() == View.INVISIBLE) {
                        showBubble();
                    }

                    handle.setSelected(true);
                    dragging = true;

                    showHandle();

                    break;
                }
                // A down outside the handle returns false, so the rest of that gesture is not
                // delivered to this view.
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release or cancel only ends the drag and hides the views. The list stays where
                // the last move put it.
                handle.setSelected(false);

                dragging = false;

                hideBubble();
                hideHandle();

                return true;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                return super.onTouchEvent(event);
        }

        // A down on the handle and each move fall through to here, so the list jumps to the touch
        // point as soon as the handle is grabbed.
        final float y = event.getY();

        // Update the view to the new drag position!
        setBubbleAndHandlePosition(y);
        setRecyclerViewPosition(y);

        return true;
    }

    public void setRecyclerView(XRecyclerView recyclerView) {
        if (this.recyclerView != recyclerView) {
            // If we already were bound to a different recycler view, we need to cleanup and rebind.
            if (this.recyclerView != null) {
                // Detaches from the old list first so its scrolling no longer moves this handle.
                // Passing null leaves the scroller unbound.
                this.recyclerView.removeOnScrollListener(scrollListener);
            }

            this.recyclerView = recyclerView;

            if (this.recyclerView != null) {
                recyclerView.addOnScrollListener(scrollListener);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void setRecyclerViewPosition(float y) {
        if (recyclerView != null) {
            // The adapter must implement BubbleTextProvider and the layout manager must be a
            // LinearLayoutManager, since both are cast below.
            int itemCount = recyclerView.getOriginalAdapter().getItemCount();
            float proportion;

            // The ends snap to the first and last item: a handle at the top gives 0, and a handle
            // within EDGE_MARGIN pixels of the bottom gives 1. Otherwise, y 250 in a 1000px view
            // with 200 items targets item 50.
            if (handle.getY() == 0) {
                proportion = 0f;
            } else if (handle.getY() + handle.getHeight() >= viewHeight - EDGE_MARGIN) {
                proportion = 1f;
            } else {
                proportion = y / (float) viewHeight;
            }

            // With no items the range becomes 0..-1 and clamp returns -1, so the bubble update
            // below is skipped.
            final int targetPos = clamp(0, itemCount - 1, (int) (itemCount * proportion));

            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(targetPos, 0);

            if (targetPos >= 0) {
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                int itemPosition = targetPos;
                if (manager instanceof LinearLayoutManager) {
                    LinearLayoutManager tempManager = (LinearLayoutManager) manager;
                    int first = tempManager.findFirstVisibleItemPosition();
                    int last = tempManager.findLastVisibleItemPosition();
                    // The bubble names the item at the same fraction of the visible range, which
                    // the scroll above moves to start at targetPos once it is laid out. For
                    // example, first 10, last 20, targetPos 30 and proportion 0.5 give 35.
                    int visibleCount = last - first;
                    itemPosition = clamp(0, itemCount - 1, (int) (targetPos + visibleCount * proportion));
                }
                Log.d("RecyclerView", "setRecycler" + itemPosition);
                String bubbleText = ((BubbleTextProvider) recyclerView.getOriginalAdapter()).getBubbleText(itemPosition);

                if (bubble != null) {
                    bubble.setText(bubbleText);
                }
            }
        }
    }

    /**
     * Limits value to the range min to max. When max is below min, the result is max.
     */
    private int clamp(int min, int max, int value) {
        return Math.min(Math.max(min, value), max);
    }

    private void updateHandlePosition() {
        // Skipped while the handle is selected, so the touch position alone places it during a
        // drag. For example, offset 500, range 3000 and height 1000 give 500 / 2000 * 1000 = 250.
        if (handle != null && !handle.isSelected()) {
            float handleOffset = recyclerView.computeVerticalScrollOffset() / ((float) recyclerView.computeVerticalScrollRange() - viewHeight) * viewHeight;
            setBubbleAndHandlePosition(handleOffset);
        }
    }

    private void setBubbleAndHandlePosition(float y) {
        // The handle is centred on y and kept fully inside the view. A 100px handle at y 50 in a
        // 1000px view sits at 0, and at y 990 it stops at 900.
        final int handleHeight = handle.getHeight();
        handle.setY(clamp(0, viewHeight - handleHeight, (int) (y - handleHeight / 2)));

        int bubbleHeight = bubble.getHeight();
        // The bubble is also centred on y, but its lowest position stays half a handle height
        // above the view's bottom.
        bubble.setY(clamp(0, viewHeight - bubbleHeight - handleHeight / 2, (int) (y - bubbleHeight / 2)));
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateHandlePosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // The handle hides when the list settles unless a drag is in progress, and shows when
            // the user drags the list itself.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !dragging) {
                hideHandle();
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                showHandle();
            }
        }
    };

    public void showHandle() {
        if (!handleVisible) {
            // Puts the handle at the right edge, then slides it in from one handle width further
            // right over 500 ms. handleVisible stops repeat calls from restarting the slide.
            this.handle.setX(getWidth() - handle.getWidth());

            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(500);
            handle.startAnimation(animation);
            handle.setVisibility(VISIBLE);
            handleVisible = true;
        }
    }

    public void hideHandle() {
        if (handleVisible) {
            // Slides the handle one width to the right and clears handleVisible at once. The end
            // listener parks the handle just past the right edge and reads the flag at that moment
            // to set its visibility.
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(500);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    handle.setX(getWidth());
                    handle.setVisibility(handleVisible ? VISIBLE : INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            handle.startAnimation(animation);
            handleVisible = false;
        }
    }

    public void showBubble() {
        if (bubble != null) {
            bubble.setVisibility(VISIBLE);
            if (bubbleAnimator != null) {
                bubbleAnimator.cancel();
            }
            // Replaces any running fade with a 100 ms fade-in from transparent.
            bubbleAnimator = ObjectAnimator.ofFloat(bubble, "alpha", 0f, 1f).setDuration(FADE_DURATION);
            bubbleAnimator.start();
        }
    }

    public void hideBubble() {
        if (bubble != null) {
            if (bubbleAnimator != null) {
                bubbleAnimator.cancel();
            }
            // Both end and cancel hide the bubble and clear the field, so a cancelled fade-out
            // still leaves the bubble INVISIBLE and no stale animator is kept.
            bubbleAnimator = ObjectAnimator.ofFloat(bubble, "alpha", 1f, 0f).setDuration(FADE_DURATION);
            bubbleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    bubble.setVisibility(INVISIBLE);
                    bubbleAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    bubble.setVisibility(INVISIBLE);
                    bubbleAnimator = null;
                }
            });
            bubbleAnimator.start();
        }
    }

    /**
     * These listener methods do nothing; the handle animations use their own anonymous listener.
     */
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * 为指定位置提供气泡中显示的文字，由列表的 adapter 实现
     */
    public interface BubbleTextProvider {
        /**
         * Receives the adapter position chosen by the drag, already limited to the item range.
         */
        String getBubbleText(int itemPosition);
    }
}
