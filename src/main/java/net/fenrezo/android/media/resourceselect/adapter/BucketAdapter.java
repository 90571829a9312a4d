/*
 * Lists media buckets in a RecyclerView, each row showing a name, a count and a cover thumbnail.
 * Rows come from the list given to the constructor or to setBuckets, which redraws every row.
 * Binding reads the bucket at the row's position, picks the count text and thumbnail loader by
 * mode, and attaches the click handler. The listener must be set before rows are bound, because
 * binding attaches the handler only when one is present.
 */
package net.fenrezo.android.media.resourceselect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.media.R;
import net.fenrezo.android.media.resourceselect.image.ImageLoaderProvider;
import net.fenrezo.android.media.resourceselect.model.ResourceBucket;

public class BucketAdapter extends RecyclerView.Adapter<BucketAdapter.BucketViewHolder> {

    private List<ResourceBucket> buckets;
    private Context context;
    /**
     * Mode 1 means images; any other value is treated as video, both for the count suffix and for
     * the thumbnail loader.
     */
    private int mode;


    private OnBucketClickListener listener;

    public BucketAdapter(Context context, List<ResourceBucket> buckets, int mode) {
        this.buckets = buckets;
        this.context = context;
        this.mode = mode;
    }

    @Override
    public BucketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resource_select_bucket, parent, false);

        return new BucketViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BucketViewHolder holder, int position) {
        final ResourceBucket bucket = buckets.get(position);

        holder.nameText.setText(bucket.bucketName);

        // The label is the number followed by a unit suffix: a bucket with count 12 in mode 1
        // shows 12 followed by the image suffix, and in any other mode the video suffix. The
        // default locale only affects how the digits are rendered.
        String prefix = mode == 1 ? "张图片" : "个视频";
        holder.countText.setText(String.format(Locale.getDefault(), "%d%s", bucket.count, prefix));


        // The bucket's first resource serves as its cover. An empty or null list clears the
        // thumbnail view.
        if (!CollectionUtils2.isEmpty(bucket.getResList())) {
            String thumbnailPath = bucket.getResList().get(0).getAvailablePathOrUrl();
            // Mode 1 loads the path as an image; other modes ask the loader for a video thumbnail
            // of the same path.
            if (mode == 1) {
                ImageLoaderProvider.getLoader().loadPath(holder.thumbnail, thumbnailPath);
            } else {
                ImageLoaderProvider.getLoader().loadVideoThumbnail(holder.thumbnail, thumbnailPath);
            }
        } else {
            holder.thumbnail.setImageDrawable(null);
        }


        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so it reflects any moves since
                    // binding, and it can be RecyclerView.NO_POSITION while the row is being
                    // removed.
                    listener.onBucketClick(holder.getAdapterPosition(), bucket);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before data arrives.
        return buckets == null ? 0 : buckets.size();
    }

    public void setBuckets(List<ResourceBucket> buckets) {
        this.buckets = buckets;
        notifyDataSetChanged();
    }

    public void setListener(OnBucketClickListener listener) {
        this.listener = listener;
    }

    public static class BucketViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView nameText;
        TextView countText;

        public BucketViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.iv_bucket);
            nameText = (TextView) itemView.findViewById(R.id.tv_bucket_name);
            countText = (TextView) itemView.findViewById(R.id.tv_bucket_image_count);
        }
    }

    public interface OnBucketClickListener{
        void onBucketClick(int position, ResourceBucket bucket);
    }

}
