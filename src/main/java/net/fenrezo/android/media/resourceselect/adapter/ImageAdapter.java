/*
 * Shows a grid of image resources with no capture entry, so each adapter position maps directly to
 * the same list index. It reuses ResourceAdapter's view holder and item layout. Binding loads the
 * thumbnail, mirrors the resource's isSelected flag on the select icon, and installs two handlers:
 * a row click reports onItemClick, and the select icon flips the flag and then reports
 * onSelectToggle. Selection is stored on the M_Resource objects themselves, so it survives
 * rebinding.
 */
package net.fenrezo.android.media.resourceselect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.media.R;

/**
 * 不含拍照入口的图片列表adapter
 */
public class ImageAdapter extends RecyclerView.Adapter<ResourceAdapter.ResourceViewHolder> {


    private List<M_Resource> resources;
    private Context context;
    private ImageActionListener listener;

    public ImageAdapter(Context context, List<M_Resource> resources) {
        this.resources = resources;
        this.context = context;
    }

    @Override
    public ResourceAdapter.ResourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recourse_select_image, parent, false);
        return new ResourceAdapter.ResourceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ResourceAdapter.ResourceViewHolder holder, int position) {
        final M_Resource resource = resources.get(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder, holder.getAdapterPosition(), resource);
                }
            }
        });

        holder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the inverse of the icon's current state. The resource flag is
                // written before the listener runs, so the callback sees the toggled value.
                selectResource(holder, resource, !holder.selectIcon.isSelected());
                if (listener != null) {
                    listener.onSelectToggle(holder, holder.getAdapterPosition(), resource);
                }
            }
        });

        ViewUtils.setResourceImage(holder.thumbnail, resource, false);

        applySelection(holder, resource, resource.isSelected);
    }

    public void selectResource(ResourceAdapter.ResourceViewHolder holder, M_Resource resource, boolean isSelected){
        applySelection(holder, resource, isSelected);
    }

    /**
     * Binding and user toggles both go through this method, so a subclass that overrides it
     * changes both paths. The flag is written first and the icon is set from it, so the two always
     * agree.
     */
    protected void applySelection(ResourceAdapter.ResourceViewHolder holder, M_Resource resource, boolean isSelected) {
        resource.isSelected = isSelected;
        holder.selectIcon.setSelected(resource.isSelected);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return resources == null ? 0 : resources.size();
    }

    public void setResources(List<M_Resource> resources) {
        this.resources = resources;
        notifyDataSetChanged();
    }

    public void setListener(ImageActionListener listener) {
        this.listener = listener;
    }

    public interface ImageActionListener {
        void onItemClick(ResourceAdapter.ResourceViewHolder holder, int pos, M_Resource resource);

        void onSelectToggle(ResourceAdapter.ResourceViewHolder holder, int pos, M_Resource resource);
    }
}
