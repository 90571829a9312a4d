/*
 * Image-picking page of the resource selector, adding camera capture, single and multi-image
 * preview, and a limit-checked selection toggle to the shared grid fragment. Selection lives in
 * two lists, this fragment's selectedResources and the listener's selected list, and each toggle
 * updates both lists and the CompressManager queue together. A capture starts in onPreviewClick,
 * which stores the output path in imagePath. onActivityResult then turns that file into a new
 * resource and pushes the merged list back to the listener.
 */
package net.fenrezo.android.media.resourceselect.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.compress.CompressManager;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.MediaSaver;
import net.fenrezo.android.common.tools.NotificationUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.media.R;
import net.fenrezo.android.media.image.XLImagePreviewActivity;
import net.fenrezo.android.media.resourceselect.adapter.ResourceAdapter;
import net.fenrezo.android.media.resourceselect.util.ResourceSelectHelper;

public class ImageSelectFragment extends ResourceSelectFragment {
    /**
     * Request code that ties the camera launch in onPreviewClick to the result check in
     * onActivityResult.
     */
    public static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Output file path returned when the camera is launched; read back in onActivityResult, where
     * a null or empty value skips adding the photo.
     */
    private String imagePath;

    public static ImageSelectFragment newInstance() {
        ImageSelectFragment fragment = new ImageSelectFragment();
        // Sets the keyword inherited from ResourceSelectFragment, whose default is an empty
        // string.
        fragment.keyword = "图片";
        return fragment;
    }

    @Override
    protected void resetMode() {
        super.resetMode();

        // resetMode runs from the base onCreate, so the mode is set before the adapter and bucket
        // loader read it.
        mode = 1;
    }

    @Override
    public void onPreviewClick(ResourceAdapter.ResourceViewHolder holder) {
        // The camera refuses to open once the total selection count reaches the maximum, e.g. 9 of
        // 9 shows a toast instead, because a captured photo is added to the selection.
        if (listener.getSelectedCount() >= listener.getMaxCount()) {
            ToastUtils.showToast(activity, "已达到资源选择数量上限");
        } else {
            imagePath = NotificationUtil.takePhoto(this, holder.itemView, REQUEST_TAKE_PHOTO);
        }
    }

    @Override
    public void onItemClick(ResourceAdapter.ResourceViewHolder holder, int position, M_Resource resource) {
        // Tapping a cell opens a preview of that one image rather than selecting it; selection
        // goes through onSelectToggle.
        XLImagePreviewActivity.showImage(activity, holder.thumbnail, resource.getAvailablePathOrUrl(), null);
    }

    @Override
    public void onSelectToggle(ResourceAdapter.ResourceViewHolder holder, int position, M_Resource resource) {
        ArrayList<M_Resource> selected = listener.getSelectedResources();
        // The adapter has already flipped isSelected before this callback, so false here means the
        // item was just deselected and it leaves both lists and the compression queue.
        if (!resource.isSelected) {
            ResourceSelectHelper.removeResource(selectedResources, resource);
            ResourceSelectHelper.removeResource(selected, resource);

            CompressManager.getInstance().remove(resource.getAvailablePathOrUrl());
        } else if (listener.getSelectedCount() >= listener.getMaxCount() ||
                listener.getSelectedImageCount() >= listener.getMaxImageCount()) {
            // Either limit reached, so the flip is reverted in the adapter; the image-specific
            // message wins when both are hit, e.g. 9 of 9 total and 3 of 3 images.
            adapter.selectResource(holder, resource, false);

            if (listener.getSelectedImageCount() >= listener.getMaxImageCount()) {
                ToastUtils.showToast(getContext(), "已达到图片选择数量上限");
            } else {
                ToastUtils.showToast(getContext(), "已达到资源选择数量上限");
            }
        } else {
            // Within both limits: record the item locally, queue it for compression and add it to
            // the listener's list so the host's counts include it.
            selectedResources.add(resource);
            CompressManager.getInstance().add(resource.getAvailablePathOrUrl());

            selected.add(resource);
        }

        // Preview stays enabled only while this fragment holds at least one selection; the
        // listener then reports the fresh total.
        previewText.setEnabled(selectedResources.size() > 0);
        listener.onCountChanged(listener.getSelectedCount(), listener.getMaxCount());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The preview button shows every locally selected image in selection order, starting at
        // index 0.
        if (id == R.id.tv_preview) {
            List<String> paths = new ArrayList<>();
            for (M_Resource res : selectedResources) {
                paths.add(res.getAvailablePathOrUrl());
            }

            XLImagePreviewActivity.showImages(activity, paths, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for this fragment's own camera request is handled; a cancel
        // leaves the selection unchanged.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            if (!TextUtils.isEmpty(imagePath)) {
                // New list holding the listener's selected items, then its pending items, then the
                // captured photo last; it replaces the host's selection in one call.
                ArrayList<M_Resource> selected = new ArrayList<>();
                selected.addAll(listener.getSelectedResources());
                selected.addAll(listener.getPendingResources());

                File file = new File(imagePath);
                M_Resource res = new M_Resource();
                res.setPath(file);
                res.setFileType("6");
                selected.add(res);

                listener.setSelectedResources(selected);

                // Passes the new file's absolute path to MediaSaver.scanFile after the selection
                // has been updated.
                MediaSaver.scanFile(activity, file.getAbsolutePath());
            }
        }
    }
}
