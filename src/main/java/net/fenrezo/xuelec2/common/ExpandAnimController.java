/*
 * Drives a ripple transition between an activity and the screen behind it. prepareBitmap loads a
 * capture of the previous activity into the ripple view, and startExpand hides the content while
 * the expanded view plays a frame animation. finishAfterDelay keeps that loading state up for a
 * minimum time, then showExpandedResult or showCollapsedResult starts the ripple. The ripple calls
 * back onStart and onEnd, which set the expanded flag; onEnd then either restores the page and
 * sends PARAM_ON_EXPAND_ANIM_FINISH to the activity, or finishes it.
 */
package net.fenrezo.xuelec2.common;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.ActivityStack;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.ui.tools.ActivityBitmapCache;
import net.fenrezo.android.ui.widget.RippleAnimationView;

public class ExpandAnimController implements RippleAnimationView.RippleCallback {

    /**
     * Event name passed to activity.handleEvent in onEnd, with a null payload.
     */
    public static final String PARAM_ON_EXPAND_ANIM_FINISH = "PARAM_ON_EXPAND_ANIM_FINISH";

    /**
     * Set by startExpand and read by finishAfterDelay; it stays 0 until startExpand runs.
     */
    private long startTime;

    private RippleAnimationView rippleView;
    private View expandedView;
    private View contentView;
    private XLBaseActivity activity;
    private ImageView animImage;

    private String imagePath;

    /**
     * True between the ripple's onStart and onEnd callbacks; isAnimating returns it.
     */
    private boolean expanded;

    public ExpandAnimController(XLBaseActivity activity, String imagePath, View contentView, RippleAnimationView rippleView,
                                View expandedView, ImageView image) {
        this.contentView = contentView;
        this.imagePath = imagePath;
        this.rippleView = rippleView;
        // Registers this controller as the ripple's callback, so onStart and onEnd below fire for
        // that view's animations.
        this.rippleView.setRippleCallback(this);
        this.expandedView = expandedView;
        this.animImage = image;
        this.activity = activity;
    }


    /**
     * The image drawable must be an AnimationDrawable, or the cast below throws
     * ClassCastException; the same holds in showExpandedResult.
     */
    public void startExpand() {
        ActivityBitmapCache.getInstance().setCachedImage(rippleView, imagePath);
        contentView.setVisibility(View.GONE);
        rippleView.setVisibility(View.VISIBLE);
        // Fades the expanded view towards full opacity; it is made visible on the next line.
        expandedView.animate().alpha(1).start();
        expandedView.setVisibility(View.VISIBLE);
        ((AnimationDrawable) animImage.getDrawable()).start();

        startTime = System.currentTimeMillis();
    }

    public void resetViews() {
        rippleView.setVisibility(View.GONE);
        expandedView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    public void prepareBitmap() {
        //load the previous activity's captured bitmap after a short delay
        try {
            // imagePath is overwritten with the previous activity's class-name key, which onEnd
            // later passes to showIfDifferentPage.
            imagePath = ActivityBitmapCache.getContextClassName(ActivityStack.getPreviousActivity());
            // The bitmap is read 500 ms later, and a null result leaves the ripple image
            // unchanged; the catch below only covers the scheduling, not exceptions thrown inside
            // run.
            XLExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = ActivityBitmapCache.getInstance().getCapturedBitmap(ActivityStack.getPreviousActivity());
                    if (bitmap != null) {
                        rippleView.setImageBitmap(bitmap);
                    }
                }
            }, 500);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Keeps the loading state up for at least time ms after startExpand. Example: time 1500 and
     * 1000 ms gone gives restTime 500, so hideTask is posted for 500 ms. With 1400 ms gone,
     * restTime is 100, below 200, so the result shows at once; if startExpand never ran, costTime
     * is huge and it also shows at once.
     */
    public void finishAfterDelay(int time) {
        long costTime = System.currentTimeMillis() - startTime;

        if (costTime >= time) {
            showExpandedResult();
        } else {
            long restTime = time - costTime;
            if (restTime < 200) {
                showExpandedResult();
            } else {
                XLExecutor.postDelayed(hideTask, restTime);
            }
        }
    }

    /**
     * Kept as a field so cancelPendingFinish can remove the same Runnable that finishAfterDelay
     * posted.
     */
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            showExpandedResult();
        }
    };

    public void showExpandedResult() {
        expandedView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        rippleView.setVisibility(View.VISIBLE);
        rippleView.startAnimation(true);
        ((AnimationDrawable) animImage.getDrawable()).stop();
    }

    public void showCollapsedResult() {
        expandedView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        rippleView.setVisibility(View.VISIBLE);
        rippleView.startAnimation(false);
    }

    /**
     * Only removes a pending hideTask; it does not stop a ripple that has already started.
     */
    public void cancelPendingFinish() {
        XLExecutor.removeCallbacks(hideTask);
    }

    public boolean isAnimating() {
        return expanded;
    }

    @Override
    public void onStart() {
        expanded = true;
    }

    @Override
    public void onEnd() {
        expanded = false;
        // The callback may come after the activity is gone, so nothing is touched unless it is
        // still alive.
        if (activity == null || !activity.isActivityAlive()) {
            return;
        }
        // The branch follows the ripple's own isExpanding state: when it is set, the views are
        // reset and the activity is notified; otherwise the activity is finished and taken off
        // ActivityStack.
        if (rippleView.isExpanding()) {
            resetViews();
            activity.handleEvent(PARAM_ON_EXPAND_ANIM_FINISH, null);
            ActivityBitmapCache.getInstance().showIfDifferentPage(imagePath, rippleView);
        } else {
            activity.finish();
            ActivityStack.remove(activity);
        }
    }
}
