/*
 * Contract for one upload task as the upload service sees it: its resources, control calls,
 * progress numbers, state and publish result. Builder creates a DefaultUploadTask keyed by
 * UploadTaskManager.nextTaskId(), with the resources merged, the params attached, and the success
 * and fail messages filled with defaults when left empty.
 */
package net.fenrezo.android.common.upload.task.api;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.upload.task.DefaultUploadTask;
import net.fenrezo.android.common.upload.task.UploadTaskManager;
import net.fenrezo.android.core.http.RE_Result;

public interface UploadTask {
    void setServiceListener(UploadService.UploadServiceListener listener);

    boolean isPublished();

    RE_Result getResult();

    String getFailMessage();

    void setResources(List<M_Resource> firstResources, List<M_Resource> secondResources);

    void start(String taskId);

    void cancel();

    void reset();

    void markComplete();

    String getKey();

    int getPercent();

    int getCurrentIndex();

    int getResourceCount();

    long getTotalSize();

    long getUploadedBytes();

    String getDescription();

    @Nullable
    List<M_Resource> getFirstResources();

    @Nullable
    List<M_Resource> getSecondResources();

    TaskType getTaskType();

    void setTaskId(String taskId);

    void setGroupName(String groupName);

    String getGroupName();

    String getTaskId();

    boolean isUploading();

    TaskState getState();

    Object getPayload();

    /**
     * COMPRESS when DefaultUploadTask's latest progress report was flagged as compressing, UPLOAD
     * otherwise.
     */
    enum TaskType {
        COMPRESS, UPLOAD
    }

    /**
     * DefaultUploadTask moves from WAIT to START and RUNNING, then to FAIL or SUCCESS, then to
     * PUBLISHING and PUBLISH_FAIL or PUBLISH_SUCCESS. COMPLETE comes only from markComplete, and
     * it is the state its message methods wait for.
     */
    enum TaskState {
        WAIT, START, RUNNING, FAIL, SUCCESS, PUBLISHING, PUBLISH_FAIL, PUBLISH_SUCCESS, COMPLETE
    }

    class Builder {

        private List<M_Resource> firstResources;
        private List<M_Resource> secondResources;
        /**
         * This same map instance is handed to the task in build, so putParam calls made after
         * build still reach that task's params.
         */
        private HashMap<String, Object> params = new HashMap<>();
        private String successMessage, failMessage;
        private RequestFactory requestFactory;
        private Object payload;

        public Builder setRequestFactory(RequestFactory requestFactory) {
            // Rejects a factory that is itself a Context or a Fragment by throwing a
            // RuntimeException; any other implementation, such as a lambda, is accepted.
            if (requestFactory instanceof Context || requestFactory instanceof Fragment) {
                throw new RuntimeException("请使用 局部变量 全局变量会导致内存泄漏");
            }
            this.requestFactory = requestFactory;
            return this;
        }

        public Builder setFirstList(List<M_Resource> firstResources) {
            this.firstResources = firstResources;
            return this;
        }

        /**
         * Null clears the first list; any other resource becomes a one-item list.
         */
        public Builder setFirstResource(M_Resource resource) {
            if (resource == null) {
                this.firstResources = null;
                return this;
            }

            this.firstResources = new ArrayList<>(1);
            this.firstResources.add(resource);
            return this;
        }

        public Builder setSecondList(List<M_Resource> secondResources) {
            this.secondResources = secondResources;
            return this;
        }

        public Builder setPayload(Object payload) {
            this.payload = payload;
            return this;
        }

        public Builder setSecondResource(M_Resource resource) {
            if (resource == null) {
                this.secondResources = null;
                return this;
            }

            this.secondResources = new ArrayList<>(1);
            this.secondResources.add(resource);
            return this;
        }

        public Builder putParam(String key, Object value) {
            this.params.put(key, value);
            return this;
        }

        public Builder setFailMessage(String message) {
            this.failMessage = message;
            return this;
        }

        public Builder setSuccessMessage(String message) {
            this.successMessage = message;
            return this;
        }

        /**
         * Each call builds a new task with a new id, which becomes the task's getKey value.
         */
        public UploadTask build() {
            DefaultUploadTask task = new DefaultUploadTask(UploadTaskManager.nextTaskId());
            if (payload != null) {
                task.setPayload(this.payload);
            }
            task.setResources(firstResources, secondResources);
            if (requestFactory != null) {
                task.setRequestFactory(requestFactory);
            }
            task.setParams(params);
            // Defaults are written back into the builder fields, so a later build reuses them.
            if (TextUtils.isEmpty(successMessage)) {
                successMessage = "发布成功";
            }
            if (TextUtils.isEmpty(failMessage)) {
                failMessage = "发布失败";
            }
            task.setSuccessMessage(successMessage);
            task.setFailMessage(failMessage);
            return task;
        }

    }


}
