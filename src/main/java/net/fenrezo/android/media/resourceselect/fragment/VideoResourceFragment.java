/*
 * Video tab of the resource picker: tapping an item plays it, ticking keeps within the host's
 * total and video limits, and the preview-button callback offers recording a new video. Recording
 * starts only after both limits pass. The returned path is wrapped as a type "4" resource and sent
 * to the host's selected list together with the host's selected and pending items. onSelectToggle
 * keeps the base class's selectedResources and the host listener's list in step.
 */
package net.fenrezo.android.media.resourceselect.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.MediaSaver;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.media.R;
import net.fenrezo.android.media.resourceselect.adapter.ResourceAdapter;
import net.fenrezo.android.media.resourceselect.util.ResourceSelectHelper;
import net.fenrezo.android.media.video.XLVideoActivity;
import net.fenrezo.android.media.video.XLVideoRecordEnterActivity;

/**
 * 视频资源Tab
 */
public class VideoResourceFragment extends ResourceSelectFragment {

    /**
     * Request code used to match the recorder's result in onActivityResult.
     */
    private static final int REQUEST_RECORD_VIDEO = 3301;

    public static VideoResourceFragment newInstance() {
        VideoResourceFragment fragment = new VideoResourceFragment();

        fragment.keyword = "视频";

        return fragment;
    }

    @Override
    protected void resetMode() {
        super.resetMode();
        this.mode = 2;
    }

    @Override
    protected void initViews() {
        super.initViews();
        previewText.setVisibility(View.GONE);
    }

    @Override
    public void onPreviewClick(ResourceAdapter.ResourceViewHolder holder) {
        // The video and total limits are checked before opening the recorder, because a recorded
        // video is added without any further check.
        if (listener.getVideoCount() >= listener.getMaxVideoCount()) {
            ToastUtils.showToast(activity, "已达到视频选择数量上限");
            return;
        }
        if (listener.getSelectedCount() >= listener.getMaxCount()) {
            ToastUtils.showToast(activity, "已达到资源选择数量上限");
            return;
        }
        XLVideoRecordEnterActivity.launchForResult(this, REQUEST_RECORD_VIDEO);
    }

    @Override
    public void onItemClick(ResourceAdapter.ResourceViewHolder holder, int pos, M_Resource resource) {
        XLVideoActivity.with(activity).play(resource.getAvailablePathOrUrl());
    }

    /**
     * resource.isSelected is read as the new state: unticking removes the item from both lists. A
     * tick is reverted through the adapter when either the total or the video limit is already
     * reached, and the toast names the video limit when that one is hit. The preview button ends
     * up enabled exactly when this tab's list is non-empty.
     */
    @Override
    public void onSelectToggle(ResourceAdapter.ResourceViewHolder holder, int pos, M_Resource resource) {
        boolean noSelected = true;
        ArrayList<M_Resource> selectedList = listener.getSelectedResources();
        if (!resource.isSelected) {
            ResourceSelectHelper.removeResource(selectedResources, resource);
            ResourceSelectHelper.removeResource(selectedList, resource);
        } else {
            if (listener.getSelectedCount() >= listener.getMaxCount() || listener.getVideoCount() >= listener.getMaxVideoCount()) {
                adapter.selectResource(holder, resource, false);
                if (listener.getVideoCount() >= listener.getMaxVideoCount()) {
                    ToastUtils.showToast(getContext(), "已达到视频选择数量上限");
                } else {
                    ToastUtils.showToast(getContext(), "已达到资源选择数量上限");
                }
            } else {
                selectedResources.add(resource);
                selectedList.add(resource);
            }
        }
        previewText.setEnabled(selectedResources.size() > 0 ? noSelected : !noSelected);
        listener.onCountChanged(listener.getSelectedCount(), listener.getMaxCount());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_preview) {
            // Plays the first item of this tab's selection list.
            XLVideoActivity.with(activity).play(selectedResources.get(0).getAvailablePathOrUrl());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RECORD_VIDEO && resultCode == Activity.RESULT_OK) {
            // The recorder returns the file path in the ARG_VIDEO_PATH extra.
            addRecordedVideo(data.getStringExtra("ARG_VIDEO_PATH"));
        }
    }

    /**
     * Builds the new selection in this order: the host's selected items, then its pending items,
     * then the recorded file as a type "4" resource. It asks MediaSaver to scan the file and then
     * hands the whole list to the host.
     */
    private void addRecordedVideo(String path) {
        File file = new File(path);
        ArrayList<M_Resource> pendingResources = new ArrayList<>();
        pendingResources.addAll(listener.getSelectedResources());
        pendingResources.addAll(listener.getPendingResources());
        M_Resource resource = new M_Resource();
        resource.setPath(file);
        resource.setFileType("4");//视频类型
        pendingResources.add(resource);
        MediaSaver.scanFile(activity, file.getAbsolutePath());
        listener.setSelectedResources(pendingResources);
    }
}
