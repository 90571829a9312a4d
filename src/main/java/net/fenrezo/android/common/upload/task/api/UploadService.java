/*
 * Contract for adding, cancelling and removing upload tasks keyed by payload task id and task id,
 * with hooks for fragment managers and activities.
 */
package net.fenrezo.android.common.upload.task.api;

import android.app.Application;
import android.support.v4.app.FragmentManager;

import net.fenrezo.android.common.upload.task.UploadTaskManager;

public interface UploadService {
    TaskRegistry getRegistry();

    void registerFragment(FragmentManager fragment);

    void unregisterFragment(FragmentManager fragment);

    void registerActivities(Application application);

    void addTask(String payloadTaskId, UploadTask task);

    void cancelTask(String payloadTaskId, String taskId);

    void removeTask(String payloadTaskId, String taskId);

    void clearAll();

    class UploadServiceProvider {
        private static UploadService instance;

        /**
         * The UploadTaskManager is created on the first call and reused afterwards.
         */
        public static UploadService getInstance() {
            if (instance == null) {
                instance = new UploadTaskManager();
            }
            return instance;
        }
    }
    /**
     * 本地监听
     */
    public interface UploadServiceListener{
        /**
         * DefaultUploadTask calls this on start, onPreparing, each progress report and when
         * publishing begins.
         */
        void onTaskUpdate(UploadTask task);

        void onTaskSuccess(UploadTask task);

        void onTaskFail(UploadTask task);

        /**
         * 发布成功
         */
        void onPublishSuccess(UploadTask task);

        /***
         * 发布失败
         */
        void onPublishFail(UploadTask task);
    }


}
