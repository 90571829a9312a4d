/*
 * Shows a grid whose first cell is a capture entry, followed by the resources, so adapter position
 * p shows resources[p - 1]. onBindViewHolder branches on position 0. The capture cell shows the
 * photo or video icon, hides the select icon and info bar, and reports onPreviewClick. Resource
 * cells load the thumbnail, apply the isSelected flag, show a duration bar for videos in mode 2,
 * and report item clicks and select toggles to the listener. Selection is stored on the M_Resource
 * objects through applySelection, which subclasses can override.
 */
package net.fenrezo.android.media.resourceselect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.DateUtil;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.media.R;
import net.fenrezo.android.media.cache.VideoDurationCache;
import net.fenrezo.android.media.resourceselect.image.ImageLoaderProvider;

/**
 * 图片视频选择adapter
 */
public class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.ResourceViewHolder> {

    protected Context context;
    /**
     * Mode 2 is video: it gives the video capture icon and the duration bar. Any other value gives
     * the photo icon and no duration.
     */
    protected int mode;
    protected List<M_Resource> resources;
    protected ResourceActionListener listener;

    public ResourceAdapter(Context context, List<M_Resource> resources, int mode) {
        this.resources = resources;
        this.context = context;
        this.mode = mode;
    }

    @Override
    public ResourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recourse_select_image, parent, false);
        return new ResourceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ResourceViewHolder holder, int position) {
        // Position 0 is the capture entry even when the list is empty or null.
        if (position == 0) {
            int iconResId = mode == 2 ? R.mipmap.ic_take_video : R.mipmap.ic_take_photo;
            ImageLoaderProvider.getLoader().loadResource(context, holder.thumbnail, iconResId);

            //第一个ItemView不显示选中按钮
            holder.selectIcon.setVisibility(View.GONE);
            // The info bar is hidden as well, because this holder may be recycled from a video
            // cell that was showing a duration.
            holder.additionalInfoContainer.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPreviewClick(holder);
                    }
                }
            });
        } else {
            // The icon must be made visible again because a recycled holder may come from the
            // capture cell, which hid it.
            holder.selectIcon.setVisibility(View.VISIBLE);
            // Subtracting one skips the capture cell; for example, position 3 shows resources[2].
            final M_Resource resource = resources.get(position - 1);

            // An empty path skips the duration lookup and hides the bar.
            if (mode == 2 && !TextUtils.isEmpty(resource.getAvailablePathOrUrl())) {
                VideoDurationCache.getInstance().loadDuration(resource.getAvailablePathOrUrl(), holder.itemView, new VideoDurationCache.DurationCallback() {
                    @Override
                    public void onDurationLoaded(long duration) {
                        // The duration is cut to whole seconds with a minimum of one, then turned
                        // back into milliseconds for formatting. So 450 ms is shown as 1 second,
                        // and 61500 ms as 61 seconds.
                        int second = (int) Math.max(duration / 1000, 1);
                        holder.additionalInfoText.setText(DateUtil.formatDuration(second * 1000));
                    }
                });
                holder.additionalInfoContainer.setVisibility(View.VISIBLE);
            } else {
                holder.additionalInfoContainer.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position passed here is the adapter position, which is one more than
                        // the resource's index in the list.
                        listener.onItemClick(holder, holder.getAdapterPosition(), resource);
                    }
                }
            });

            holder.selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped from the icon's current state before the listener is
                    // notified, so the listener sees the new value.
                    selectResource(holder, resource, !holder.selectIcon.isSelected());
                    if (listener != null) {
                        listener.onSelectToggle(holder, holder.getAdapterPosition(), resource);
                    }
                }
            });

            ViewUtils.setResourceImage(holder.thumbnail, resource, false);


            applySelection(holder, resource, resource.isSelected);
        }
    }

    public void selectResource(ResourceViewHolder holder, M_Resource resource, boolean isSelected) {
        applySelection(holder, resource, isSelected);
    }

    protected void applySelection(ResourceViewHolder holder, M_Resource resource, boolean isSelected) {
        resource.isSelected = isSelected;
        holder.selectIcon.setSelected(resource.isSelected);
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the capture entry, so a null list still gives that single cell.
        return resources == null ? 1 : resources.size() + 1;
    }

    public void setResources(List<M_Resource> newResources) {
        this.resources = newResources;
        notifyDataSetChanged();
    }

    public void setListener(ResourceActionListener listener) {
        this.listener = listener;
    }

    public interface ResourceActionListener {
        void onPreviewClick(ResourceViewHolder holder);

        void onItemClick(ResourceViewHolder holder, int pos, M_Resource resource);

        void onSelectToggle(ResourceViewHolder holder, int pos, M_Resource resource);
    }

    //图片ViewHolder
    public static class ResourceViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public ImageView selectIcon;

        public View additionalInfoContainer;
        public TextView additionalInfoText;

        public ResourceViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.iv_image);
            selectIcon = (ImageView) itemView.findViewById(R.id.iv_select);
            additionalInfoContainer = itemView.findViewById(R.id.ll_additionalInfo_container);
            additionalInfoText = (TextView) itemView.findViewById(R.id.tv_additionalInfo);
        }
    }
}
