package net.fenrezo.android.extension.resource;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * One adapter for two kinds of list. In a RecyclerView, subclasses name the row layout and the
 * SimpleViewHolder class per view type (an inner holder class gets this adapter as its outer
 * instance). In a ListView, the (context, items, layout) form inflates the layout into a ViewHolder
 * and calls convert for each item.
 */
public abstract class SimpleAdapter<T> extends RecyclerAdapter<T> implements ListAdapter {

    private Context context;
    private int itemLayoutId;
    private final DataSetObservable observable = new DataSetObservable();

    public SimpleAdapter() {
    }

    public SimpleAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.itemLayoutId = layoutId;
        if (items != null) {
            getData().addAll(items);
        }
        // The data methods notify RecyclerView observers only, so a ListView hears of them here.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                observable.notifyChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                observable.notifyChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                observable.notifyChanged();
            }
        });
    }

    public int getLayoutId(int viewType) {
        return itemLayoutId;
    }

    public Class<? extends SimpleViewHolder<? extends T>> getViewHolderClass(int viewType) {
        return null;
    }

    public void convert(ViewHolder holder, T item) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public SimpleViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        Class<?> type = getViewHolderClass(viewType);
        if (type == null) {
            return new SimpleViewHolder<>(view);
        }
        try {
            for (Constructor<?> c : type.getDeclaredConstructors()) {
                Class<?>[] params = c.getParameterTypes();
                c.setAccessible(true);
                if (params.length == 1 && params[0] == View.class) {
                    return (SimpleViewHolder<T>) c.newInstance(view);
                } else if (params.length == 2 && params[1] == View.class && params[0].isInstance(this)) {
                    return (SimpleViewHolder<T>) c.newInstance(this, view);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no (View) constructor in " + type);
    }

    // ListView

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public T getItem(int position) {
        return getData().get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, itemLayoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
