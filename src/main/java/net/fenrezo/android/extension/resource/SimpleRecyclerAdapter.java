package net.fenrezo.android.extension.resource;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.List;

import net.fenrezo.android.core.image.ImageLoader;

/**
 * A RecyclerView adapter over a caller's list with at most one footer view after the items.
 * Subclasses name the row layout and the SimpleViewHolder class (an inner holder class gets this
 * adapter as its outer instance).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class SimpleRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private final List dataList;
    private View footerView;
    private boolean loadMoreEnabled;

    public SimpleRecyclerAdapter(List dataList) {
        this.dataList = dataList;
    }

    public abstract int getItemLayout(int viewType);

    public abstract Class<? extends SimpleViewHolder<?>> getViewHolderClass(int viewType);

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public List getDataList() {
        return dataList;
    }

    public int getDataCount() {
        return dataList.size();
    }

    public void addItem(Object item) {
        dataList.add(item);
        notifyDataChanged();
    }

    public void addAll(Collection items) {
        dataList.addAll(items);
        notifyDataChanged();
    }

    public void removeItem(int position) {
        dataList.remove(position);
        notifyDataChanged();
    }

    public void updateAddButton() {
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public boolean hasFooterView() {
        return footerView != null;
    }

    public void addFooterView(View view) {
        footerView = view;
        notifyDataChanged();
    }

    public void removeFooterView() {
        footerView = null;
        notifyDataChanged();
    }

    public void loadImage(ImageView imageView, String url) {
        ImageLoader.load(imageView, url);
    }

    @Override
    public int getItemCount() {
        return dataList.size() + (footerView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position == dataList.size() ? TYPE_FOOTER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(footerView) {
            };
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(viewType), parent, false);
        try {
            for (Constructor<?> c : getViewHolderClass(viewType).getDeclaredConstructors()) {
                Class<?>[] params = c.getParameterTypes();
                c.setAccessible(true);
                if (params.length == 1 && params[0] == View.class) {
                    return (RecyclerView.ViewHolder) c.newInstance(view);
                } else if (params.length == 2 && params[1] == View.class && params[0].isInstance(this)) {
                    return (RecyclerView.ViewHolder) c.newInstance(this, view);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no (View) constructor in " + getViewHolderClass(viewType));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SimpleViewHolder) {
            SimpleViewHolder row = (SimpleViewHolder) holder;
            Object item = dataList.get(position);
            row.setData(item);
            row.bind(row.getContext(), item);
        }
    }
}
