// Stand-in for PinnedSectionItemDecoration's PinnedHeaderItemDecoration, which no registry serves.
package com.oushangfeng.pinnedsectionitemdecoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.oushangfeng.pinnedsectionitemdecoration.callback.OnHeaderClickListener;

/**
 * Stand-in for PinnedSectionItemDecoration's PinnedHeaderItemDecoration (no registry serves it):
 * the last row of the pinned type above the top of the list is
 * drawn pinned at the top, pushed up by the next one; an optional divider drawable under each
 * row; clicks on the pinned header go to the listener.
 */
public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {
    private final int headerType;
    private final int dividerId;
    private final boolean dividerEnabled;
    private final boolean headerClickDisabled;
    private final OnHeaderClickListener clickListener;

    private Drawable divider;
    private RecyclerView.ViewHolder pinnedHolder;
    private int pinnedPosition = RecyclerView.NO_POSITION;
    private int pinnedTop;
    private boolean touchListenerAdded;

    private PinnedHeaderItemDecoration(Builder builder) {
        this.headerType = builder.headerType;
        this.dividerId = builder.dividerId;
        this.dividerEnabled = builder.dividerEnabled;
        this.headerClickDisabled = builder.headerClickDisabled;
        this.clickListener = builder.clickListener;
    }

    /**
     * Builder.
     */
    public static class Builder {
        private final int headerType;
        private int dividerId;
        private boolean dividerEnabled;
        private boolean headerClickDisabled;
        private OnHeaderClickListener clickListener;

        public Builder(int headerType) {
            this.headerType = headerType;
        }

        public Builder setDividerId(int dividerId) {
            this.dividerId = dividerId;
            return this;
        }

        public Builder enableDivider(boolean enable) {
            this.dividerEnabled = enable;
            return this;
        }

        public Builder disableHeaderClick(boolean disable) {
            this.headerClickDisabled = disable;
            return this;
        }

        public Builder setHeaderClickListener(OnHeaderClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public PinnedHeaderItemDecoration create() {
            return new PinnedHeaderItemDecoration(this);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Drawable d = divider(parent);
        if (d != null) {
            outRect.set(0, 0, 0, d.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Drawable d = divider(parent);
        if (d == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            d.setBounds(child.getLeft(), top, child.getRight(), top + d.getIntrinsicHeight());
            d.draw(c);
        }
    }

    private Drawable divider(RecyclerView parent) {
        if (!dividerEnabled || dividerId == 0) {
            return null;
        }
        if (divider == null) {
            divider = ContextCompat.getDrawable(parent.getContext(), dividerId);
        }
        return divider;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || parent.getChildCount() == 0) {
            pinnedPosition = RecyclerView.NO_POSITION;
            return;
        }
        addTouchListener(parent);
        int first = parent.getChildAdapterPosition(parent.getChildAt(0));
        int header = RecyclerView.NO_POSITION;
        for (int p = first; p >= 0; p--) {
            if (adapter.getItemViewType(p) == headerType) {
                header = p;
                break;
            }
        }
        pinnedPosition = header;
        if (header == RecyclerView.NO_POSITION) {
            return;
        }
        if (pinnedHolder == null || pinnedHolder.getItemViewType() != headerType) {
            pinnedHolder = adapter.createViewHolder(parent, headerType);
        }
        adapter.bindViewHolder(pinnedHolder, header);
        View view = pinnedHolder.itemView;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(),
                View.MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // The next header pushes the pinned one up as it reaches it.
        pinnedTop = parent.getPaddingTop();
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position > header && position != RecyclerView.NO_POSITION && adapter.getItemViewType(position) == headerType) {
                pinnedTop = Math.min(pinnedTop, child.getTop() - view.getMeasuredHeight());
                break;
            }
        }
        c.save();
        c.translate(parent.getPaddingLeft(), pinnedTop);
        view.draw(c);
        c.restore();
    }

    private void addTouchListener(final RecyclerView parent) {
        if (touchListenerAdded || headerClickDisabled || clickListener == null) {
            return;
        }
        touchListenerAdded = true;
        parent.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (pinnedPosition == RecyclerView.NO_POSITION || pinnedHolder == null) {
                    return false;
                }
                View view = pinnedHolder.itemView;
                boolean inside = e.getY() >= pinnedTop && e.getY() < pinnedTop + view.getHeight();
                if (inside && e.getAction() == MotionEvent.ACTION_UP) {
                    clickListener.onHeaderClick(view, view.getId(), pinnedPosition);
                }
                return inside;
            }
        });
    }
}
