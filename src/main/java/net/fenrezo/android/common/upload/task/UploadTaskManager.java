/*
 * Implements the upload service by joining the per-group TaskQueue with the TaskLifecycleHelper,
 * and acts as the listener of each task it is given. Adding, removing or cancelling a task, and
 * each success or failure, is followed by startNextTask for that group. Task events go to the
 * lifecycle helper, so the active host's items see them.
 */
package net.fenrezo.android.common.upload.task;

import android.app.Application;
import android.support.v4.app.FragmentManager;

import net.fenrezo.android.common.upload.task.api.TaskRegistry;
import net.fenrezo.android.common.upload.task.api.UploadService;
import net.fenrezo.android.common.upload.task.api.UploadTask;

/**
 * 任务调度器，负责调度任务和相关的事务通知，所有任务在这里集中调用和管理；
 * 各个任务就位或操作后都会通知{@link UploadTaskManager}，
 * {@link UploadTaskManager}会把消息向下分发和传播，并维护任务队列上下文
 */
public class UploadTaskManager implements UploadService, UploadService.UploadServiceListener {
    private TaskQueue taskQueue = new TaskQueue();

    private TaskLifecycleHelper lifecycleHelper = new TaskLifecycleHelper();

    @Override
    public void addTask(String groupName, UploadTask task) {
        taskQueue.addTask(groupName, task);
        // The listener and group name are set before startNextTask, which may start this very
        // task, so its callbacks reach this manager.
        task.setServiceListener(this);
        task.setGroupName(groupName);

        // 开始下一个等待中的任务
        taskQueue.startNextTask(groupName);

        // 添加到view
        lifecycleHelper.addTaskIfAbsent(task);
    }

    @Override
    public void removeTask(String groupId, String taskId) {
        UploadTask task = this.taskQueue.removeTask(groupId, taskId);

        if (task != null) {
            task.reset();
            // The task is already gone from the queue, so addTaskToHost tells the host to remove
            // it.
            lifecycleHelper.addTaskToHost(groupId, taskId);
        }

        // 开始新的任务
        taskQueue.startNextTask(groupId);
    }

    @Override
    public void cancelTask(String groupId, String taskId) {
        UploadTask task = taskQueue.findTask(groupId, taskId);
        // Only a task that is not uploading can be cancelled, and the next waiting task starts
        // only in that case.
        if (task != null && !task.isUploading()) {
            task.cancel();

            taskQueue.startNextTask(groupId);
        }
    }

    @Override
    public void clearAll() {
        // Resets every task and empties the queue; no host is told and no new task starts.
        this.taskQueue.clearAll();
    }

    @Override
    public TaskRegistry getRegistry() {
        return taskQueue;
    }

    @Override
    public void registerFragment(FragmentManager manager) {
        this.lifecycleHelper.registerFragmentCallbacks(manager);
    }

    @Override
    public void unregisterFragment(FragmentManager manager) {
        this.lifecycleHelper.unregisterFragmentCallbacks(manager);
    }

    @Override
    public void registerActivities(Application app) {
        this.lifecycleHelper.registerActivityCallbacks(app);
    }

    @Override
    public void onTaskSuccess(UploadTask task) {
        // The host item is told first, then the group's next waiting task starts.
        this.lifecycleHelper.notifySuccess(task, taskQueue);

        this.taskQueue.startNextTask(task.getGroupName());
    }

    @Override
    public void onTaskFail(UploadTask task) {
        this.lifecycleHelper.notifyFailure(task, taskQueue);

        this.taskQueue.startNextTask(task.getGroupName());
    }

    @Override
    public void onTaskUpdate(UploadTask task) {
        this.lifecycleHelper.attachListeners(task, taskQueue);
    }

    @Override
    public void onPublishSuccess(UploadTask task) {
        lifecycleHelper.applyPublishSuccess(task);
    }

    @Override
    public void onPublishFail(UploadTask task) {
        lifecycleHelper.applyPublishFailure(task);
    }

    /**
     * Ids run 1, 2, 3 and so on, shared by all groups, and clearAll does not reset the counter.
     */
    public static int sequence = 0;

    public static String nextTaskId() {
        sequence++;

        return String.valueOf(sequence);
    }
}
