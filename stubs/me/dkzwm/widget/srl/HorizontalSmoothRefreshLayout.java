// Stand-in for SmoothRefreshLayout's HorizontalSmoothRefreshLayout, which no registry serves.
package me.dkzwm.widget.srl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import me.dkzwm.widget.srl.extra.IRefreshView;

/**
 * Stand-in for SmoothRefreshLayout's HorizontalSmoothRefreshLayout (no registry serves it): hosts
 * one content view with a header at its left and a footer at its right. Pulling the content right
 * at its start past the header's width refreshes, pulling it left at its end past the footer's
 * width loads more; the listener hears which, and refreshComplete() brings the content back.
 */
public class HorizontalSmoothRefreshLayout extends ViewGroup {
    private static final float DRAG_RATE = 0.5f;

    private IRefreshView header;
    private IRefreshView footer;
    private OnRefreshListener listener;
    private boolean disableRefresh;
    private boolean disableLoadMore;
    private boolean dragging;
    private boolean refreshing;
    private float downX;
    private int offset;
    private final int touchSlop;

    public HorizontalSmoothRefreshLayout(Context context) {
        this(context, null);
    }

    public HorizontalSmoothRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalSmoothRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(IRefreshView header) {
        replace(this.header, header);
        this.header = header;
    }

    public void setFooterView(IRefreshView footer) {
        replace(this.footer, footer);
        this.footer = footer;
    }

    private void replace(IRefreshView old, IRefreshView view) {
        if (old != null) {
            removeView(old.getView());
        }
        addView(view.getView(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setDisableRefresh(boolean disable) {
        this.disableRefresh = disable;
    }

    public void setDisableLoadMore(boolean disable) {
        this.disableLoadMore = disable;
    }

    /**
     * The header or footer stops and the content returns.
     */
    public void refreshComplete() {
        refreshing = false;
        if (header != null) {
            header.onRefreshComplete();
        }
        if (footer != null) {
            footer.onRefreshComplete();
        }
        // The children jump back at once by translation, while the library's layout scrolls them
        // back with an animation.
        move(0);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((header == null || child != header.getView()) && (footer == null || child != footer.getView())) {
                return child;
            }
        }
        return null;
    }

    private int width(IRefreshView view) {
        return view == null ? 0 : Math.max(view.getView().getMeasuredWidth(), view.getView().getMinimumWidth());
    }

    private void move(int x) {
        offset = x;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(x);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content()) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                height = Math.max(height, child.getMeasuredHeight());
            }
        }
        height = resolveSize(height, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != content()) {
                child.measure(MeasureSpec.makeMeasureSpec(child.getMinimumWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            if (header != null && child == header.getView()) {
                child.layout(-w, 0, 0, child.getMeasuredHeight());
            } else if (footer != null && child == footer.getView()) {
                child.layout(width, 0, width + w, child.getMeasuredHeight());
            } else {
                child.layout(0, 0, w, child.getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!refreshing && content != null
                        && ((dx > touchSlop && !disableRefresh && header != null && !content.canScrollHorizontally(-1))
                        || (dx < -touchSlop && !disableLoadMore && footer != null && !content.canScrollHorizontally(1)))) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return onInterceptTouchEvent(ev);
                }
                move((int) ((ev.getX() - downX) * DRAG_RATE));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    break;
                }
                dragging = false;
                if (offset > 0 && offset >= width(header)) {
                    begin(header, width(header), true);
                } else if (offset < 0 && -offset >= width(footer)) {
                    begin(footer, -width(footer), false);
                } else {
                    move(0);
                }
                return true;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void begin(IRefreshView view, int at, boolean isRefresh) {
        refreshing = true;
        move(at);
        view.onRefreshBegin();
        if (listener != null) {
            listener.onRefreshBegin(isRefresh);
        }
    }
}
