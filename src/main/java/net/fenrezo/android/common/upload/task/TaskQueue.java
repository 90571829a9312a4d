/*
 * Holds upload tasks per group name in insertion order and answers registry queries on them.
 * addTask replaces any task with the same id. startNextTask starts the first waiting task only
 * when the group has no started or running task. Lookups return single tasks or copied lists.
 */
package net.fenrezo.android.common.upload.task;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.upload.task.api.TaskRegistry;
import net.fenrezo.android.common.upload.task.api.UploadTask;

/**
 * {@link UploadTaskManager} 持有对象，仅限{@link UploadTaskManager}使用
 * 管理任务队列相关的内部细节处理，并为其它模块提供查询接口；
 */
public class TaskQueue implements TaskRegistry {
    // 单页多任务
    private HashMap<String, List<UploadTask>> tasksByGroup = new HashMap<>();

    /**
     * 添加任务，取消同名的任务
     */
    void addTask(String groupName, UploadTask newTask) {
        List<UploadTask> tasks = null;

        if (tasksByGroup.containsKey(groupName)) {
            tasks = tasksByGroup.get(groupName);
        } else {
            tasks = new ArrayList<UploadTask>();

            tasksByGroup.put(groupName, tasks);
        }
        // 移除相同id的任务
        UploadTask oldTask = removeTask(groupName, newTask.getTaskId());
        // The old task is cancelled unless it is the same object being added again; that object is
        // simply moved to the end of the list.
        if (oldTask != null && oldTask != newTask) {
            oldTask.cancel();
        }
        // 加入队列
        tasks.add(newTask);
    }

    private boolean hasActiveTask(String groupName) {
        // 该页是否有活动的任务，有等待或正在运行的任务
        if (tasksByGroup.containsKey(groupName)) {
            List<UploadTask> tasks = tasksByGroup.get(groupName);

            for (UploadTask task : tasks) {
                // Both START and RUNNING count as active; every other state does not.
                if (task.getState() == UploadTask.TaskState.RUNNING || task.getState() == UploadTask.TaskState.START){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 任务队列切换任务执行
     */
    boolean startNextTask(String groupName) {
        // 已有活动任务时不切换
        if (hasActiveTask(groupName)) {
            return false;
        }

        List<UploadTask> tasks = tasksByGroup.get(groupName);

        if (!CollectionUtils2.isEmpty(tasks)) {
            // Starts at most one task per call: the first WAIT task in insertion order. Returns
            // true if one was started.
            for (UploadTask task : tasks) {
                if (task.getState() == UploadTask.TaskState.WAIT) {
                    task.start(groupName);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 从任务队列中删除任务
     */
    UploadTask removeTask(String groupName, String taskId) {
        UploadTask removedTask = null;

        if (tasksByGroup.containsKey(groupName)) {
            List<UploadTask> tasks = tasksByGroup.get(groupName);

            UploadTask task = findTaskInList(tasks, taskId);

            if (task != null) {
                // 删除指定任务
                tasks.remove(task);
            }

            // Returns null both for an unknown group and for an id not in the group. The group's
            // list stays in the map even once it is empty.
            removedTask = task;
        }

        return removedTask;
    }

    /**
     * @see TaskRegistry
     */
    @Override
    public UploadTask findTask(String groupId, String taskId) {
        return findTaskInGroup(groupId, taskId);
    }

    @Override
    public List<UploadTask> getTasks(String groupId) {
        if (tasksByGroup.containsKey(groupId)) {
            // Returns a copy, so callers may iterate while the queue changes. An unknown group
            // gives null, not an empty list.
            return new ArrayList<>(tasksByGroup.get(groupId));
        }

        return null;
    }

    @Override
    public int countRunning() {
        int count = 0;

        for (List<UploadTask> tasks : tasksByGroup.values()) {
            for (UploadTask task : tasks) {
                // Counts groups, not tasks, because the break stops at the first uploading task in
                // each group. Example: group A with two uploading tasks and group B with one give
                // 2.
                if (task.isUploading()) {
                    count++;
                    break;
                }
            }
        }

        return count;
    }

    /**
     * 释放所有资源
     */
    public void clearAll() {
        // Every task is reset, which cancels its upload, before the map is emptied.
        for (List<UploadTask> tasks : tasksByGroup.values()) {
            for (UploadTask task : tasks) {
                task.reset();
            }
        }

        tasksByGroup.clear();
    }

    private UploadTask findTaskInGroup(String groupName, String id) {
        if (!tasksByGroup.containsKey(groupName)) {
            return null;
        }

        return findTaskInList(tasksByGroup.get(groupName), id);
    }

    /**
     * Returns the first task whose id equals the given one, or null. TextUtils.equals treats two
     * null ids as equal.
     */
    private UploadTask findTaskInList(List<UploadTask> tasks, String id) {
        UploadTask targetTask = null;

        for (UploadTask task : tasks) {
            if (TextUtils.equals(id, task.getTaskId())) {
                // 相同id的任务
                targetTask = task;
                return targetTask;
            }
        }

        return targetTask;
    }
}
