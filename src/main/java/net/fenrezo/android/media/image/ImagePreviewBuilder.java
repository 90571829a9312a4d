/*
 * Collects the images for the preview screen and hands them over when putLandscapeExtra is called
 * with the launch intent. Callers fill either a list of ThumbViewInfo entries or the older pair of
 * image and thumb url lists. putLandscapeExtra merges both into one list and puts it in
 * AppDataStore under EXTRA_THUMB_VIEW_INFO; only the start index goes into the intent.
 * XLImagePreviewActivity removes that list from the store when it starts, so each stored list is
 * read by one launch.
 */
package net.fenrezo.android.media.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.AppDataStore;
import net.fenrezo.android.common.component.ActivityStarter;
import net.fenrezo.android.common.tools.CollectionUtils2;

/**
 * 预览图片、支持缩略图传入
 */
public class ImagePreviewBuilder extends ActivityStarter {

    /**
     * Key for the merged list in AppDataStore, not in the intent; XLImagePreviewActivity reads the
     * list back with this same key.
     */
    public static final String EXTRA_THUMB_VIEW_INFO = "PARAM_THUMB_VIEW_INFO";
    public static final String EXTRA_IMAGE_INDEX = "PARAM_IMAGE_INDEX";

    @Deprecated
    @Nullable
    private ArrayList<String> thumbUrls;
    @Deprecated
    @NonNull
    private final ArrayList<String> imageUrls = new ArrayList<>();
    @NonNull
    private final ArrayList<ThumbViewInfo> thumbViewInfos = new ArrayList<>();
    /**
     * Page to open first; setIndex clamps negatives to 0, but nothing here checks it against the
     * number of images.
     */
    private int index = 0;

    public ImagePreviewBuilder(Activity activity) { super(activity); }

    public ImagePreviewBuilder(Context context) { super(context); }

    public ImagePreviewBuilder(Fragment fragment) { super(fragment); }

    @Override
    protected Class<? extends Activity> defaultTargetClass() {
        return XLImagePreviewActivity.class;
    }

    @Override
    protected void putLandscapeExtra(Intent intent) {
        super.putLandscapeExtra(intent);

        // Thumb urls are used only if their count matches the image urls.
        ArrayList<ThumbViewInfo> infos = new ArrayList<>(thumbViewInfos);
        if (!imageUrls.isEmpty()) {
            int size = imageUrls.size();
            boolean hasThumbUrls = thumbUrls != null && thumbUrls.size() == size;
            for (int i = 0; i < size; i++) {
                infos.add(new ThumbViewInfo(imageUrls.get(i),
                        hasThumbUrls ? thumbUrls.get(i) : null));
            }
        }
        // The list travels through the shared store rather than the intent, and only the index is
        // written as an extra.
        AppDataStore.getInstance().put(EXTRA_THUMB_VIEW_INFO, infos);
        intent.putExtra(EXTRA_IMAGE_INDEX, index);
    }


    public ImagePreviewBuilder setIndex(int position) {
        // Example: -2 becomes 0, while 5 is kept even when fewer images are set.
        index = position < 0 ? 0 : position;
        return this;
    }

    private void clearImages() {
        imageUrls.clear();
        thumbViewInfos.clear();
    }

    @NonNull
    private List<String> prepareThumbUrls(int imageCount) {
        // Empties the thumb list, creating it on first use, and drops any ThumbViewInfo entries so
        // the url lists are the only source. It leaves imageUrls alone, so thumbs can be set
        // before or after the image urls.
        thumbViewInfos.clear();
        if (thumbUrls == null) {
            thumbUrls = new ArrayList<>(imageCount);
        } else {
            thumbUrls.clear();
        }
        return thumbUrls;
    }

    @Deprecated
    public ImagePreviewBuilder setImageUrls(@Nullable List<String> imageUrls) {
        // Replaces earlier image urls and ThumbViewInfo entries but keeps any thumb urls already
        // set.
        clearImages();
        if (imageUrls != null) {
            this.imageUrls.addAll(imageUrls);
        }
        return this;
    }

    @Deprecated
    public ImagePreviewBuilder setThumbUrls(@Nullable List<String> thumbUrls) {
        if (thumbUrls != null) {
            prepareThumbUrls(thumbUrls.size()).addAll(thumbUrls);
        } else {
            // A null list still empties earlier thumbs, so every entry ends up with no thumb.
            prepareThumbUrls(1);
        }
        return this;
    }

    @Deprecated
    public ImagePreviewBuilder setImageUrl(String imageUrl) {
        clearImages();
        // An empty or null url leaves the builder with no images.
        if (!TextUtils.isEmpty(imageUrl)) {
            imageUrls.add(imageUrl);
        }
        return this;
    }

    @Deprecated
    public ImagePreviewBuilder setThumbUrl(String thumbUrl) {
        List<String> thumbs = prepareThumbUrls(1);
        if (!TextUtils.isEmpty(thumbUrl)) {
            thumbs.add(thumbUrl);
        }
        return this;
    }

    public ImagePreviewBuilder setThumbViewInfos(List<ThumbViewInfo> infos) {
        // Clears both url lists and all earlier entries, so this replaces everything set before.
        reset();
        thumbViewInfos.clear();
        if (!CollectionUtils2.isEmpty(infos)) {
            thumbViewInfos.addAll(infos);
        }
        return this;
    }

    public ImagePreviewBuilder addThumbViewInfo(ThumbViewInfo info) {
        // Drops the url lists but keeps earlier entries, so repeated calls append one page each.
        imageUrls.clear();
        if (thumbUrls != null) {
            thumbUrls.clear();
        }
        if (info != null) {
            thumbViewInfos.add(info);
        }
        return this;
    }

    private void reset() {
        thumbViewInfos.clear();
        clearImages();
        if (thumbUrls != null) {
            thumbUrls.clear();
        }
    }
}
