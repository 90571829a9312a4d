/*
 * Generic RecyclerView adapter that owns its item list and pairs every mutation with the matching
 * change notification. onBindViewHolder hands each item to its SimpleViewHolder. It also installs
 * a click listener that looks the item up by the holder's current adapter position at tap time, so
 * clicks stay correct after inserts and removals.
 */
package net.fenrezo.android.extension.resource;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items, each shown by a SimpleViewHolder; a tap on a row
 * goes to the item click listener.
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<SimpleViewHolder<T>> {

    public interface OnItemClickListener<T> {
        void onItemClick(RecyclerAdapter<T> adapter, View view, T data, int index);
    }

    private final List<T> data = new ArrayList<>();
    private OnItemClickListener<T> onItemClickListener;

    public List<T> getData() {
        // Returns the live list, so changing it directly bypasses the adapter's notifications.
        return data;
    }

    public void setData(List<T> items) {
        data.clear();
        // The items are copied into the owned list, so later changes to the caller's list do not
        // show here.
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        data.add(item);
        // The new item is last, so its index is the new size minus one, e.g. 3 for a list that now
        // holds 4 items.
        notifyItemInserted(data.size() - 1);
    }

    public void removeItem(int index) {
        data.remove(index);
        notifyItemRemoved(index);
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder<T> holder, int position) {
        final T item = data.get(position);
        holder.setData(item);
        holder.bind(holder.getContext(), item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnItemClickListener<T> listener = onItemClickListener;
                // NO_POSITION means the row was removed or its position is not yet known after a
                // change, so the tap is dropped.
                int index = holder.getAdapterPosition();
                if (listener != null && index != RecyclerView.NO_POSITION) {
                    listener.onItemClick(RecyclerAdapter.this, v, data.get(index), index);
                }
            }
        });
    }
}
