/*
 * Scrolling picker that tracks, in the pixels of totalScrollY, how far it has moved from
 * initPosition. Drags change the offset directly, and a release snaps it to the nearest item.
 * Flings and snaps run as repeating tasks on a single-thread scheduler, and each start cancels the
 * previous task, so at most one is active. The current index comes from initPosition and
 * totalScrollY, wrapping when looping and clamped otherwise. Detaching stops the scheduler and
 * remembers an unfinished motion so that reattaching can snap it.
 */
package net.fenrezo.android.ui.widget.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 滚轮选择器：上下拖动或甩动，停下时对齐到最近的一项并回调选中位置。
 * 滚动由 FlingTask / SmoothScrollTask 定时推进，经 WheelHandler 回到主线程。
 */
public class WheelView extends View {

    public enum ScrollState {
        CLICK, FLING, DRAG
    }

    /**
     * Number of items shown in the view's height; it also sets the default height and the drawing
     * range.
     */
    private static final int VISIBLE_ITEMS = 5;

    /**
     * Created with this view in the constructor; its pending messages are checked and cleared on
     * detach.
     */
    final Handler handler;
    int initPosition;
    float itemHeight;
    /**
     * Pixels scrolled from initPosition; a positive value moves toward later items.
     */
    int totalScrollY;
    boolean isLoop;
    OnItemSelectedListener onItemSelectedListener;

    private final GestureDetector gestureDetector;
    /**
     * Replaced when the view is reattached after being shut down on detach.
     */
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> future;
    /**
     * Set on detach when a fling or snap was still under way.
     */
    private boolean settleOnAttach;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> items = new ArrayList<>();
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new WheelHandler(this);
        gestureDetector = new GestureDetector(context, new FlingGestureListener(this));
        gestureDetector.setIsLongpressEnabled(false);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(18 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // Each row is 40dp tall in pixels; the text is 18dp and centred horizontally.
        itemHeight = 40 * density;
    }

    public void setItems(List<String> items) {
        // Null becomes an empty list; the current position is not reset.
        this.items = items == null ? new ArrayList<String>() : items;
        invalidate();
    }

    public void setCurrentItem(int position) {
        initPosition = position;
        // Clearing the offset makes the given position current right away.
        totalScrollY = 0;
        invalidate();
    }

    public void setLoop(boolean loop) {
        isLoop = loop;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    int getItemsCount() {
        return items.size();
    }

    public int getCurrentPos() {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        // Rounds the offset to whole items. Example: itemHeight 40, totalScrollY 70 and
        // initPosition 2 give 2 + 2 = 4.
        int pos = initPosition + Math.round(totalScrollY / itemHeight);
        // Looping wraps negative values too, so with 5 items -1 becomes 4; otherwise the index is
        // clamped to 0..count-1.
        return isLoop ? ((pos % count) + count) % count : Math.max(0, Math.min(count - 1, pos));
    }

    void cancelFuture() {
        // cancel(true) may interrupt the running task, and future is cleared so no old task still
        // counts as active.
        if (future != null && !future.isCancelled()) {
            future.cancel(true);
            future = null;
        }
    }

    void startFling(float velocityY) {
        cancelFuture();
        // Fling steps run every 5 ms, starting at once.
        future = executor.scheduleWithFixedDelay(new FlingTask(this, velocityY), 0, 5, TimeUnit.MILLISECONDS);
    }

    void smoothScroll(ScrollState state) {
        cancelFuture();
        // 对齐到最近的一项
        float offset = totalScrollY % itemHeight;
        int distance = (int) (Math.abs(offset) > itemHeight / 2 ? (offset > 0 ? itemHeight - offset : -itemHeight - offset) : -offset);
        // Snap steps run every 10 ms.
        future = executor.scheduleWithFixedDelay(new SmoothScrollTask(this, distance), 0, 10, TimeUnit.MILLISECONDS);
    }

    void onItemSelected() {
        if (onItemSelectedListener != null) {
            // Posted 200 ms later on the view's thread, and only when a listener is set.
            postDelayed(new SelectionNotifier(this), 200L);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The executor is shut down on detach, so a reattached view needs a new one.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        if (settleOnAttach) {
            settleOnAttach = false;
            smoothScroll(ScrollState.FLING);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Checked before cancelFuture, which clears future and would hide a running task.
        settleOnAttach = future != null || handler.hasMessages(WheelHandler.MSG_FLING)
                || handler.hasMessages(WheelHandler.MSG_FINISH_SCROLL);
        cancelFuture();
        // shutdownNow stops the scheduler thread, and the next line drops the handler's pending
        // messages as well.
        executor.shutdownNow();
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the gesture detector consumes skip the manual tracking below.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running fling or snap.
                cancelFuture();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // When the finger moves up, lastY is larger than the new raw Y, so the offset
                // grows toward later items; each step is truncated to whole pixels.
                totalScrollY += (int) (lastY - event.getRawY());
                lastY = event.getRawY();
                invalidate();
                break;
            default:
                // Up, cancel and any other action snap to the nearest item.
                smoothScroll(ScrollState.DRAG);
                break;
        }
        // Always consumes the event, so the rest of the gesture comes here.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the width from super and asks for five rows of height, resolved against the spec.
        setMeasuredDimension(getMeasuredWidth(), resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        // Offset in items. first starts one row above the half-window above the centre, and the
        // loop draws VISIBLE_ITEMS + 3 rows so partial rows at both edges are covered.
        float scrolled = totalScrollY / itemHeight;
        int first = initPosition + (int) Math.floor(scrolled) - VISIBLE_ITEMS / 2 - 1;
        for (int i = first; i <= first + VISIBLE_ITEMS + 2; i++) {
            // Without looping, indices outside the list are skipped, which leaves blank rows at
            // the ends.
            int index = isLoop ? ((i % count) + count) % count : i;
            if (index < 0 || index >= count) {
                continue;
            }
            // Example: initPosition 3, itemHeight 40 and totalScrollY 40 give scrolled 1, so item
            // 4 lands on the centre in black and item 5 sits 40 below it in grey.
            float y = centerY + (i - initPosition - scrolled) * itemHeight;
            paint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? Color.BLACK : Color.GRAY);
            // Subtracting half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(items.get(index), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }
}
