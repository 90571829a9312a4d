/*
 * A horizontal scroll view that passes each scroll-position change on to an optional listener
 * after the framework has handled it.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 可监听滑动回调的可滚动布局
 */
public class XLHorizontalScrollView extends HorizontalScrollView {

    private ScrollListener scrollListener;

    public XLHorizontalScrollView(Context context) {
        super(context);
    }

    public XLHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XLHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first so the view's own scroll handling is done before the listener sees the
        // change.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    /**
     * Only one listener is kept; null stops the callbacks.
     */
    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollListener {
        /**
         * l and t are the new scroll offsets, and oldl and oldt the previous ones.
         */
        void onScrolled(int l, int t, int oldl, int oldt);
    }
}
