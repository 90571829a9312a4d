/*
 * Uploads a list of M_Resource one at a time through UploadTaskManager and reports combined
 * progress to an UploadListener. start computes file keys on a background XLTask. onKeysReady then
 * lets UploadHelper.prepareResources pick the resources that still need uploading. uploadAt adds
 * one task at a time and moves to the next index from each success callback until all are done.
 * uploadedBefore, uploadedBytesBefore and totalSize let dispatch turn per-file progress into an
 * overall position and byte count. state blocks double starts, and cancel drops the listener so
 * later callbacks report nothing.
 */
package net.fenrezo.android.common.upload;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.upload.task2.UploadTask;
import net.fenrezo.android.common.upload.task2.UploadTaskManager;
import net.fenrezo.android.core.concurrent.XLTask;

public class ResourceUploader {

    private enum UploadStatus {
        start,//开始上传
        progress,//上传中
        success,//成功
        fail,//失败
        alert
    }

    private static final int STATE_UPLOADING = 1;//上传中
    /**
     * state starts at 0, which matches neither constant, so a fresh uploader is not reported as
     * uploading.
     */
    private static final int STATE_STOPPED = 3;//已结束

    /**
     * 上传的文件数量
     */
    private int totalCount;
    private List<M_Resource> resources;

    //当前正在处理的图片
    private M_Resource currentResource;
    private long currentProgress;
    private long currentFileSize;
    private boolean chunked;
    private boolean twoStage;//分两个阶段

    //需要上传的资源
    private List<M_Resource> processedResources;

    //当前正在上传的图片索引
    private int currentIndex;
    /**
     * Resources skipped as already uploaded: totalCount minus the number that prepareResources
     * returned.
     */
    private int uploadedBefore;

    private long totalSize;

    /**
     * Bytes of files finished in this run; the current file's progress is added to this for the
     * overall count.
     */
    private long uploadedBytesBefore;


    private UploadListener listener;
    private int state;//上传状态

    private long taskId;

    public ResourceUploader(List<M_Resource> resources, UploadListener listener) {
        this(resources);
        this.listener = listener;
    }

    public ResourceUploader(List<M_Resource> resources) {
        // Copies into a new list, so later changes to the caller's list do not change what is
        // uploaded.
        this.resources = new ArrayList<>();
        this.resources.clear();
        this.resources.addAll(resources);
        totalCount = this.resources.size();
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }


    /**
     * 开始上传
     */
    public void start() {
        // A second start while uploading is ignored. After a cancel, a failure or completion,
        // start runs again.
        if (state == STATE_UPLOADING) {
            //上传中
            return;
        }
        notifyStart();

        // An empty list still reports onPreparing, then onSuccess.
        if (totalCount == 0) {
            notifySuccess();
            return;
        }

        //上传文件之前,先计算所有的fileKey
        new XLTask<List<M_Resource>>() {

            @Override
            protected List<M_Resource> doInBackground() throws Throwable {
                return computeKeys();

            }

            @Override
            protected void onPostExecute(List<M_Resource> processedResult) {
                onKeysReady(processedResult);
            }
        }.execute();


    }

    protected List<M_Resource> computeKeys() {
        UploadHelper.computeFileKeys(resources);
        return resources;
    }

    protected void onKeysReady(List<M_Resource> processedResult) {
        // cancel can happen while the keys are computed in the background, so the result is
        // dropped once the state has changed.
        if (state != STATE_UPLOADING) {
            return;
        }

        // A restart after a failure past the first item resumes at the failed index and reuses the
        // earlier processedResources instead of preparing again.
        if (currentIndex > 0) {
            //resume
            uploadAt(currentIndex);
        } else {
            UploadHelper.prepareResources(resources, new UploadHelper.UploadCallback() {
                @Override
                public void onPrepared(List<M_Resource> uploadResources) {
                    if (state != STATE_UPLOADING) {
                        return;
                    }

                    processedResources = uploadResources;

                    if (CollectionUtils2.isEmpty(processedResources)) {
                        //没有需要上传的图片,直接返回成功
                        notifySuccess();
                        return;
                    }
                    int index = 0;
                    //重新计算uploadedBefore
                    totalSize = FileTypes.computeTotalSize(processedResources);
                    currentProgress = 0;
                    uploadedBytesBefore = 0;
                    // For example, 5 resources with 2 returned means 3 were skipped, so progress
                    // positions start at 4 of 5.
                    uploadedBefore = ResourceUploader.this.totalCount - processedResources.size();

                    uploadAt(index);
                }
            });
        }

    }


    /**
     * 取消上传
     */
    public void cancel() {
        state = STATE_STOPPED;
        // The listener is cleared and the task's listener is removed from UploadTaskManager, so
        // the current upload notifies nobody.
        listener = null;
        if (currentResource != null) {
            UploadTaskManager.getInstance().removeListener(taskId, currentResource.getPath());
        }
    }

    /**
     * 从第n张开始上传
     */
    private void uploadAt(final int num) {
        // Finished when skipped plus processed reaches the total; file keys are then copied back
        // onto the original list before success is reported.
        if (uploadedBefore + num >= totalCount) {
            //已经执行完了
            UploadHelper.copyFileKeys(ResourceUploader.this.resources, processedResources);
            notifySuccess();
        } else {
            twoStage = false;
            chunked = false;
            currentIndex = num;
            currentResource = processedResources.get(currentIndex);
            UploadTaskManager uploader = UploadTaskManager.getInstance();
            taskId = uploader.addTask(currentResource, new UploadTask.UploadListener() {
                @Override
                public void onProgress(float progressRatio, long uploadBytes, long fileBytes, boolean isChunked) {
                    currentProgress = uploadBytes;
                    currentFileSize = fileBytes;
                    chunked = isChunked;
                    notifyProgress(progressRatio);
                }

                @Override
                public void onSuccess(M_Resource resource2) {
                    // The finished file's size joins the byte base before moving on, so the
                    // overall byte count keeps growing across files.
                    uploadedBytesBefore += currentFileSize;
                    //上传成功
                    currentResource.setFileKey(resource2.getFileKey());
                    //转为下一张
                    uploadAt(++currentIndex);
                }

                @Override
                public void onFailure() {
                    notifyFail();
                }

                @Override
                public void onAlert(String msg) {
                    notifyAlert(msg);
                }

                @Override
                public void onSizeChanged(long newSize) {
                    // The current file's size changed, so totalSize is recomputed to keep the byte
                    // cap in dispatch correct.
                    currentResource.setLocalThumbFileSize(newSize);
                    //重新计算一下
                    totalSize = FileTypes.computeTotalSize(processedResources);
                }
            });
        }
    }


    public int getState() {
        return state;
    }

    public boolean isUploading() {
        return state == STATE_UPLOADING;
    }


    private void notifyStart() {
        this.state = STATE_UPLOADING;
        notifyState(UploadStatus.start);
    }

    private void notifySuccess() {
        this.state = STATE_STOPPED;
        notifyState(UploadStatus.success);
    }

    private void notifyFail() {
        this.state = STATE_STOPPED;
        notifyState(UploadStatus.fail);
    }

    private void notifyAlert(String msg) {
        dispatch(UploadStatus.alert, 0, msg);
    }

    private void notifyProgress(float progressRatio) {
        dispatch(UploadStatus.progress, progressRatio, null);
    }


    private void notifyState(UploadStatus state) {
        dispatch(state, 0, null);
    }


    private void dispatch(UploadStatus state, float progressRatio, String msg) {
        if (listener != null) {
            long uploadedBytes = 0;
            if (state == UploadStatus.progress) {

                // Overall bytes are the finished files plus the current file's progress, capped at
                // totalSize.
                uploadedBytes = uploadedBytesBefore + currentProgress;
                if (uploadedBytes > totalSize) {
                    uploadedBytes = totalSize;
                }

                // twoStage maps the ratio into the second half, so 0.4 becomes 0.7. uploadAt
                // resets twoStage to false for each file.
                if (twoStage) {
                    progressRatio = 0.5f + progressRatio * 0.5f;
                }

                //不能大于1
                if (progressRatio > 1) {
                    progressRatio = 1;
                }
                //不能小于0
                if (progressRatio < 0) {
                    progressRatio = 0;
                }
            }
            switch (state) {
                case start:
                    listener.onPreparing();
                    break;
                case progress:
                    // position is 1-based across the whole list, counting skipped resources before
                    // the current one.
                    listener.onProgress(progressRatio, currentIndex + 1 + uploadedBefore, totalCount, chunked, uploadedBytes, totalSize);
                    break;
                case success:
                    // Success passes the full list given to the constructor, including resources
                    // that were skipped.
                    listener.onSuccess(resources);
                    break;
                case fail:
                    listener.onFail();
                    break;
                case alert:
                    // Alerts with empty messages are dropped.
                    if (!TextUtils.isEmpty(msg)) {
                        listener.onAlert(msg);
                    }
                    break;
            }
        }
    }


}
