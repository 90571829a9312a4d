package net.fenrezo.android.extension.resource;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A RecyclerAdapter row: finds its views by id and is bound to one item. Subclasses override
 * bind, or onBind, which bind calls.
 */
public class SimpleViewHolder<T> extends RecyclerView.ViewHolder {

    private T data;

    public SimpleViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) itemView.findViewById(id);
    }

    public T getData() {
        return data;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public int getItemPosition() {
        return getAdapterPosition();
    }

    void setData(T data) {
        this.data = data;
    }

    protected void bind(Context context, T data) {
        onBind(context, data);
    }

    protected void onBind(Context context, T data) {
    }
}
