/*
 * Tracks one background upload and its optional publish step. It merges two resource lists, drives
 * a ResourceUploader as that uploader's listener, keeps progress numbers for display, and forwards
 * changes to an UploadServiceListener. After a successful upload it copies file keys back into the
 * resources; if a RequestFactory was set, it runs the request that factory builds and records the
 * publish outcome. state moves from WAIT through START and RUNNING to FAIL or SUCCESS, then to
 * PUBLISHING and PUBLISH_SUCCESS or PUBLISH_FAIL; markComplete sets COMPLETE and reset goes back
 * to WAIT. setResources must come before start, since start builds the uploader from the merged
 * list.
 */
package net.fenrezo.android.common.upload.task;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.upload.ResourceUploader;
import net.fenrezo.android.common.upload.UploadListener;
import net.fenrezo.android.common.upload.task.api.RequestFactory;
import net.fenrezo.android.common.upload.task.api.UploadService;
import net.fenrezo.android.common.upload.task.api.UploadTask;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.ResponseCallback;

public class DefaultUploadTask implements UploadTask, UploadListener {
    protected String key;
    /**
     * Overall progress from 0 to 100 across all resources, computed in onProgress.
     */
    protected int percent;
    protected int currentIndex;
    protected int totalCount;
    protected long totalSize;
    /**
     * While compressing, these hold a 0 to 100 scale instead of bytes; see onProgress.
     */
    protected long uploadedBytes;
    protected boolean compressing;
    protected Object payload;
    protected List<M_Resource> firstResources;
    protected List<M_Resource> secondResources;
    protected UploadService.UploadServiceListener serviceListener;
    /**
     * Merged first-then-second list handed to the uploader; it stays null if both input lists are
     * empty.
     */
    List<M_Resource> resources;
    /**
     * Created lazily by start and discarded by reset; a retry through start reuses it.
     */
    protected ResourceUploader uploader;
    TaskState state = TaskState.WAIT;
    protected boolean uploadSucceeded;
    protected String taskId;
    protected String groupName;
    private String successMessage;
    private String failMessage;
    /**
     * Set only by the publish callbacks.
     */
    private boolean published;
    private RequestFactory requestFactory;
    HashMap<String, Object> params;
    private RE_Result result;

    public DefaultUploadTask(String key) {
        this.key = key;
    }

    public void setSuccessMessage(String message) {
        this.successMessage = message;
    }

    public void setRequestFactory(RequestFactory requestFactory) {
        this.requestFactory = requestFactory;
    }

    @Override
    public RE_Result getResult() {
        return result;
    }

    @Override
    public String getFailMessage() {
        return failMessage;
    }

    public void setFailMessage(String failMessage) {
        this.failMessage = failMessage;
    }

    public List<M_Resource> getResources() {
        return resources;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    @Override
    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    @Override
    public void setResources(List<M_Resource> firstResources, List<M_Resource> secondResources) {
        this.firstResources = firstResources;
        this.secondResources = secondResources;
        boolean firstEmpty = CollectionUtils2.isEmpty(this.firstResources);
        boolean secondEmpty = CollectionUtils2.isEmpty(this.secondResources);
        // With nothing to upload, resources and totalCount keep their earlier values.
        if (firstEmpty && secondEmpty) return;

        List<M_Resource> list = null;
        if (!firstEmpty) list = new ArrayList<>(this.firstResources);
        if (!secondEmpty) {
            if (list == null) {
                list = new ArrayList<>(this.secondResources);
            } else {
                list.addAll(this.secondResources);
            }
        }

        this.resources = list;
        this.totalCount = list.size();
    }

    @Override
    public void start(String taskId) {
        // Ignored while an upload is running; otherwise it starts a fresh attempt, reusing the
        // existing uploader unless reset cleared it.
        if (uploader == null || !uploader.isUploading()) {
            this.taskId = taskId;
            //重置,允许重试
            if (uploader == null) uploader = new ResourceUploader(resources, this);
            this.uploadSucceeded = false;
            state = TaskState.START;
            uploader.start();
            if (serviceListener != null) serviceListener.onTaskUpdate(this);
        }
    }

    @Override
    public void cancel() {
        if (uploader != null && uploader.isUploading()) {
            uploader.cancel();
        }
    }

    /**
     * Shows the success snackbar only when state is COMPLETE and a message is set. The publish
     * success path calls this right after setting PUBLISH_SUCCESS, so it only shows there if
     * onPublishSuccess has called markComplete.
     */
    public void showSuccessMessage() {
        if (state == TaskState.COMPLETE) {
            if (!TextUtils.isEmpty(successMessage)) {
                //有成功消息, Action 显示
                ToastUtils.createActionSnackbar(successMessage);
            }
        }
    }

    /**
     * Same COMPLETE check as showSuccessMessage, for the fail message.
     */
    public void showFailMessage() {
        if (state == TaskState.COMPLETE) {
            if (!TextUtils.isEmpty(failMessage)) {
                //有失败消息,显示
                ToastUtils.createSnackbar(failMessage);
            }
        }
    }

    //重置当前的上传操作
    @Override
    public void reset() {
        // Unlike cancel, this cancels whether or not an upload is running, and drops the uploader
        // so the next start builds a new one from the current resources.
        if (uploader != null) {
            uploader.cancel();
            uploader = null;
        }
        state = TaskState.WAIT;
    }

    @Override
    public void markComplete() {
        state = TaskState.COMPLETE;
    }

    @Override
    public void setServiceListener(UploadService.UploadServiceListener listener) {
        this.serviceListener = listener;
    }

    @Override
    public boolean isPublished() {
        return published;
    }

    @Override
    public void onPreparing() {
        state = TaskState.START;
        if (serviceListener != null) serviceListener.onTaskUpdate(this);
    }

    @Override
    public void onProgress(float percent, int currentIndex, int totalCount, boolean compressing, long uploadedBytes, long totalSize) {
        state = TaskState.RUNNING;
        this.currentIndex = currentIndex;
        this.totalCount = totalCount;
        this.compressing = compressing;

        // While compressing, the sizes switch to a 0 to 100 scale: percent 0.3 stores 60 of 100.
        if (compressing) {
            this.totalSize = 100;
            this.uploadedBytes = (int) (100 * percent * 2);
        } else {
            this.totalSize = totalSize;
            this.uploadedBytes = uploadedBytes;
        }

        // currentIndex is counted from 1: item 2 of 4 at half done gives (2 + 0.5 - 1) / 4 * 100 =
        // 37.5, stored as 37. totalCount here is the value just received.
        this.percent = (int) ((currentIndex + percent - 1) / this.totalCount * 100);
        if (serviceListener != null) serviceListener.onTaskUpdate(this);
    }

    @Override
    public void onSuccess(List<M_Resource> resources) {
        state = TaskState.SUCCESS;
        uploadSucceeded = true;
        // For each own resource, the first result with the same non-empty path supplies its file
        // key; resources without a path or without a match keep theirs.
        if (!CollectionUtils2.isEmpty(this.resources) && !CollectionUtils2.isEmpty(resources)) {
            for (M_Resource resource : this.resources) {
                for (M_Resource r : resources) {
                    if (!TextUtils.isEmpty(resource.getPath()) && TextUtils.equals(resource.getPath(), r.getPath())) {
                        resource.setFileKey(r.getFileKey());
                        break;
                    }
                }
            }
        }

        // The listener hears of upload success before publishing starts; with no RequestFactory
        // the task stays in SUCCESS.
        if (serviceListener != null) {
            serviceListener.onTaskSuccess(this);
        }

        if (requestFactory != null) {
            publish(requestFactory.create(params, firstResources, secondResources));
        }
    }

    private <E extends RE_Result> void publish(XLCall<E> xlCall) {
        state = TaskState.PUBLISHING;
        if (serviceListener != null) serviceListener.onTaskUpdate(this);
        // Each callback writes published and state, notifies the listener, and only then tries to
        // show a message.
        xlCall.executeSimple(new ResponseCallback<E>() {
            @Override
            public void onSuccess(E res) {
                published = true;
                state = TaskState.PUBLISH_SUCCESS;
                result = res;
                if (serviceListener != null) {
                    serviceListener.onPublishSuccess(DefaultUploadTask.this);
                }

                showSuccessMessage();
            }

            @Override
            public void onFailure(String message) {
                published = false;
                state = TaskState.PUBLISH_FAIL;
                // An empty message keeps the fail message set earlier, so the builder's default
                // still applies.
                if (!TextUtils.isEmpty(message)){
                    failMessage = message;
                }

                if (serviceListener != null) {
                    serviceListener.onPublishFail(DefaultUploadTask.this);
                }

                showFailMessage();
            }

        });
    }

    @Override
    public void onFail() {
        // An upload failure stops here; publishing is never attempted from this path.
        state = TaskState.FAIL;
        if (serviceListener != null) serviceListener.onTaskFail(this);
    }

    @Override
    public void onAlert(String message) {
        //do nothing
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public int getPercent() {
        return percent;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public int getResourceCount() {
        // Counts the merged list, not totalCount, which onProgress may overwrite.
        return CollectionUtils2.isEmpty(resources) ? 0 : resources.size();
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public long getUploadedBytes() {
        return uploadedBytes;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public List<M_Resource> getFirstResources() {
        return firstResources;
    }

    @Override
    public List<M_Resource> getSecondResources() {
        return secondResources;
    }

    @Override
    public TaskType getTaskType() {
        // Reflects only the compressing flag of the latest progress report.
        return compressing ? TaskType.COMPRESS : TaskType.UPLOAD;
    }

    @Override
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public String getTaskId() {
        return this.taskId;
    }

    @Override
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public String getGroupName() {
        return groupName;
    }

    @Override
    public boolean isUploading() {
        return uploader != null && uploader.isUploading();
    }

    @Override
    public TaskState getState() {
        return state;
    }
}
