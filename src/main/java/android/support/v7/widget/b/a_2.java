/*
 * Adapts SortedList change callbacks into RecyclerView adapter notifications. Subclasses still
 * have to supply compare, areItemsTheSame and areContentsTheSame, which SortedList.Callback leaves
 * abstract.
 */
package android.support.v7.widget.b;

import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;

/**
 * Relays every list-change callback to `adapter`, passing positions, counts and payload through
 * unchanged.
 */
public abstract class a_2<T2> extends SortedList.Callback<T2> {
    /**
     * Set once in the constructor; every callback notifies this adapter.
     */
    final RecyclerView.Adapter adapter;

    public a_2(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onInserted(int position, int count) {
        this.adapter.notifyItemRangeInserted(position, count);
    }

    @Override
    public void onRemoved(int position, int count) {
        this.adapter.notifyItemRangeRemoved(position, count);
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        this.adapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onChanged(int position, int count) {
        this.adapter.notifyItemRangeChanged(position, count);
    }

    /**
     * Forwards the payload rather than dropping it, so the adapter can bind partial changes.
     */
    @Override
    public void onChanged(int position, int count, Object payload) {
        this.adapter.notifyItemRangeChanged(position, count, payload);
    }
}
