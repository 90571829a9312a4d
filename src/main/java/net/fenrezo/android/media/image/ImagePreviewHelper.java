/*
 * Static helpers that turn list data and views into the ThumbViewInfo entries the preview uses.
 * fromResource picks a full image url and a thumb from a resource and pairs them with the
 * on-screen rect of the view that showed it. The recycler variants first look that view up through
 * a LinearLayoutManager, but only among the items currently visible. collectResourceViews maps
 * each resource to the direct child view that shows it, so a caller can find the start rect for a
 * given resource.
 */
package net.fenrezo.android.media.image;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.fenrezo.android.common.file.FileTypes;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.media.resourceselect.util.ResourceSelectHelper;

/**
 * 预览辅助类
 */
public class ImagePreviewHelper {

    private ImagePreviewHelper() {
        // Avoid instantiating
    }

    @NonNull
    public static ThumbViewInfo fromResource(@Nullable M_Resource data, @Nullable View view) {
        ThumbViewInfo viewInfo;

        // A null resource still yields a non-null, empty info, which keeps the @NonNull result.
        if (data == null) {
            viewInfo = new ThumbViewInfo();
        } else {
            String url = null;
            String thumb = null;
            // The full url is set only when the resource url looks like an image to FileTypes;
            // otherwise it stays null.
            if (FileTypes.isImage(data.getUrl())) {
                url = ResourceSelectHelper.getPathOrUrl(data);
            }
            // The thumb falls back to the local path when there is no small url, and it is dropped
            // unless it too looks like an image.
            String smallUrl = TextUtils.isEmpty(data.getSmallUrl()) ? data.getPath() : data.getSmallUrl();
            if (FileTypes.isImage(smallUrl)) {
                thumb = smallUrl;
            }
            Rect fromRect = ViewUtils.getScreenRect(view);
            viewInfo = new ThumbViewInfo(url, thumb, fromRect);
        }

        return viewInfo;
    }

    @NonNull
    public static ThumbViewInfo fromRecyclerResource(@Nullable M_Resource data, @Nullable LinearLayoutManager manager, int position) {
        View view = findRecyclerItemView(manager, position);
        return fromResource(data, view);
    }

    /**
     * 获取在屏幕中的Rect
     */
    @Nullable
    public static Rect getRecyclerItemRect(@Nullable LinearLayoutManager manager, int position) {
        View view = findRecyclerItemView(manager, position);
        return ViewUtils.getScreenRect(view);
    }

    /**
     * 获取指定位置的Item View
     *
     * @param manager 布局管理器
     * @param position 位置
     */
    @Nullable
    private static View findRecyclerItemView(@Nullable LinearLayoutManager manager, int position) {
        if (manager != null) {
            int firstPos = manager.findFirstVisibleItemPosition();
            int lastPos = manager.findLastVisibleItemPosition();
            // Only visible items have views. Example: with items 3 to 7 visible, position 9 gives
            // null.
            if (position >= firstPos && position <= lastPos) {
                return manager.findViewByPosition(position);
            }
        }
        return null;
    }

    @NonNull
    public static Map<M_Resource, View> collectResourceViews(@Nullable ViewGroup parent) {
        Map<M_Resource, View> viewMap;

        if (parent == null || parent.getChildCount() <= 0) {
            // The empty map is immutable, so callers must not add to it.
            viewMap = Collections.emptyMap();
        } else {
            // Only direct children are scanned, and children that do not implement
            // ResourceProvider are skipped. A child whose resource equals an earlier child's
            // resource replaces it in the map.
            viewMap = new HashMap<>(parent.getChildCount());
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child instanceof ResourceProvider) {
                    // 保存所有带资源的子View
                    viewMap.put(((ResourceProvider) child).getResource(), child);
                }
            }
        }

        return viewMap;
    }

    /**
     * Implemented by item views that can report the resource they display, which lets
     * collectResourceViews key them.
     */
    public interface ResourceProvider {
        M_Resource getResource();
    }
}
