/*
 * Runs a time-boxed rain of bitmaps over the view. setBitmaps decodes each drawable and prebuilds
 * a pool of items. startAnimation records the view size and start time and runs a ValueAnimator;
 * each update may give two idle items new start positions and then invalidates, so draw advances
 * and paints every active item once per frame. New items stop being launched TAIL_DURATION before
 * animDuration ends, which leaves that tail for the last ones to land. The pool grows only when
 * fewer than two idle items exist.
 */
package fenrezo.android.ui.basic.fall;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * View that lets bitmaps fall from the top to the bottom, two new items at a time.
 */
public class FallItemLayout extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Final stretch of the animation in which no new items are launched; with the default 3000 ms
     * duration, launching stops after 1800 ms.
     */
    private static final int TAIL_DURATION = 1200;

    /**
     * Also read in onAnimationUpdate for the launch cut-off, so change it through setAnimDuration
     * to keep it in step with the animator.
     */
    public long animDuration = 3000;
    private ValueAnimator animator;
    private List<FallItem> items;
    private SparseArray<Bitmap> bitmaps;
    private int viewWidth;
    private int viewHeight;
    /**
     * Number of pool items created per bitmap in setBitmaps; it only takes effect if set before
     * that call.
     */
    private int defaultRate;
    private int pickDurationMs;
    private long startTime;
    private long lastPickTime;


    public FallItemLayout(Context context) {
        super(context);
        init();
    }

    public FallItemLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FallItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        defaultRate = 5;
        pickDurationMs = 140;
        animator = new ValueAnimator();
        bitmaps = new SparseArray<>();
        items = new ArrayList<>();
        animator.setDuration(animDuration);
        animator.addUpdateListener(this);
        animator.setFloatValues(0f, 1f);
    }

    public void setAnimDuration(long animDuration) {
        this.animDuration = animDuration;
        animator.setDuration(animDuration);
    }

    public void setDefaultRate(int defaultRate) {
        this.defaultRate = defaultRate;
    }

    public void setPickDurationMillionSeconds(int pickDurationMs) {
        this.pickDurationMs = pickDurationMs;
    }

    public void setBitmaps(@DrawableRes int... resIds) {
        bitmaps.clear();
        for (int resId : resIds) {
            // Each resource must resolve to a BitmapDrawable or the cast throws.
            bitmaps.put(resId, ((BitmapDrawable) getResources().getDrawable(resId)).getBitmap());
        }
        items.clear();
        // Items cycle through the ids in order, so three ids with rate 5 give 15 items ordered A,
        // B, C, A, B, C and so on.
        for (int i = 0; i < resIds.length * defaultRate; i++) {
            int resId = resIds[i % resIds.length];
            items.add(new FallItem(resId, bitmaps.get(resId).getWidth()));
        }
    }

    private void beginAnimation() {
        viewWidth = getWidth();
        viewHeight = getHeight();
        startTime = new Date().getTime();
        for (FallItem item : items) {
            item.setActive(false);
        }
        // Resetting to 0 makes the first update launch items at once.
        lastPickTime = 0;
        animator.start();
    }

    public void startAnimation() {
        if (getWidth() > 0) {
            beginAnimation();
        } else {
            // wait for layout so the view size is known
            post(new Runnable() {
                @Override
                public void run() {
                    beginAnimation();
                }
            });
        }
    }

    public void stopAnimation() {
        animator.cancel();
        for (FallItem item : items) {
            item.setActive(false);
        }
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // viewWidth is set only by beginAnimation, so nothing is drawn or advanced before the
        // first start.
        if (viewWidth > 0) {
            for (FallItem item : items) {
                item.draw(canvas, bitmaps.get(item.getResId()));
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    private void pickItems() {
        int count = 0;
        for (FallItem item : items) {
            if (item.isActive())
                continue;

            count++;

            // The first idle item found starts on the right half and the second on the left.
            item.reset(viewWidth, viewHeight, count % 2 == 0);
            if (count >= 2)
                break;
        }
        if (count < 2) {
            Log.d("测试", "缺了" + (2 - count) + "个，总数" + items.size());
            // not enough idle items: create new ones, cycling through the bitmaps
            int keyPosition = bitmaps.indexOfKey(items.get(items.size() - 1).getResId());
            for (int i = count; i < 2; i++) {
                keyPosition = (keyPosition + 1) % bitmaps.size();
                int key = bitmaps.keyAt(keyPosition);
                FallItem item = new FallItem(key, bitmaps.get(key).getWidth());
                item.reset(viewWidth, viewHeight, i % 2 == 0);
                items.add(item);
            }
        }
    }


    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        long now = new Date().getTime();
        boolean isLessThanDuration = now - startTime <= animDuration - TAIL_DURATION;
        // Launches at most two items per pickDurationMs interval; the redraw below is what moves
        // items, since FallItem.draw advances them.
        if (isLessThanDuration && now - lastPickTime > pickDurationMs) {
            pickItems();
            lastPickTime = now;
        }
        invalidate();
    }
}
