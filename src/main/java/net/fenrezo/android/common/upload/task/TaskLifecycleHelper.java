/*
 * Connects on-screen TaskHost activities and fragments to the task registry. A host enters
 * activeHosts under its group name when an activity resumes or a fragment's b callback fires, and
 * leaves when the activity pauses or c fires. On entry the host is brought up to date: items whose
 * task has left the registry are reported removed, and each task of its group is added and its
 * state replayed. While a host is active, task events forwarded by the manager reach the host's
 * item with the same task id.
 */
package net.fenrezo.android.common.upload.task;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.upload.task.api.TaskHost;
import net.fenrezo.android.common.upload.task.api.TaskItem;
import net.fenrezo.android.common.upload.task.api.TaskRegistry;
import net.fenrezo.android.common.upload.task.api.UploadService;
import net.fenrezo.android.common.upload.task.api.UploadTask;

/**
 * 任务生命周期管理，关注页面生命周期，为任务系统和View布局提供桥梁和接口
 */
public class TaskLifecycleHelper {
    /**
     * One host per group name: a later registration for the same group replaces the earlier one,
     * and events for a group with no entry are dropped.
     */
    private HashMap<String, TaskHost> activeHosts = new HashMap<>();

    private FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks(){
        @Override
        public void b(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
            super.b(fm, f, savedInstanceState);
        }

        // This two-parameter b registers any TaskHost fragment, and c below unregisters it. The
        // other two overrides only call the parent.
        @Override
        public void b(FragmentManager fm, Fragment f) {
            if (f instanceof TaskHost) {
                TaskHost host = (TaskHost) f;
                registerHost(host);
            }
        }

        @Override
        public void f(FragmentManager fm, Fragment f) {
            super.f(fm, f);
        }

        @Override
        public void c(FragmentManager fm, Fragment f) {
            if (f instanceof TaskHost) {
                TaskHost host = (TaskHost) f;
                unregisterHost(host);
            }
        }
    };

    private Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Hosts are registered on resume and removed on pause, so a paused activity gets no
            // task events.
            if (activity instanceof TaskHost) {
                TaskHost host = (TaskHost) activity;

                registerHost(host);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity instanceof TaskHost) {
                TaskHost host = (TaskHost) activity;

                unregisterHost(host);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * 为所有的任务关联系统服务
     */
    void attachListeners(UploadTask task, TaskRegistry registry) {
        // Every item of the host gets the registry, not only the item matching this task. The task
        // is then added to the host if no item has its id.
        if (activeHosts.containsKey(task.getGroupName())) {
            List<TaskItem> items = activeHosts.get(task.getGroupName()).getTaskItems();

            for (TaskItem item : items) {
                item.attachRegistry(registry);
            }

            addTaskIfAbsent(task);
        }
    }

    void notifySuccess(UploadTask task, TaskRegistry registry) {
        if (activeHosts.containsKey(task.getGroupName())) {
            List<TaskItem> items = activeHosts.get(task.getGroupName()).getTaskItems();

            for (TaskItem item : items) {
                // Only the first item with this task id is notified.
                if (TextUtils.equals(task.getTaskId(), item.getTaskId())) {
                    item.onUploadSuccess(registry);
                    break;
                }
            }
        }
    }

    void applyPublishSuccess(UploadTask task){
        if (activeHosts.containsKey(task.getGroupName())) {
            List<TaskItem> items = activeHosts.get(task.getGroupName()).getTaskItems();

            for (TaskItem item : items) {
                if (TextUtils.equals(task.getTaskId(), item.getTaskId())) {
                    // Support objects are released only after a host item has received the result.
                    // With no active host they stay until registerHost replays the publish state.
                    item.applyPublishResult(task.getPublishSuccessResult());
                    // 释放支持对象
                    task.releaseSupport();
                    break;
                }
            }
        }
    }

    void applyPublishFailure(UploadTask task){
        if (activeHosts.containsKey(task.getGroupName())) {
            List<TaskItem> items = activeHosts.get(task.getGroupName()).getTaskItems();

            for (TaskItem item : items) {
                if (TextUtils.equals(task.getTaskId(), item.getTaskId())) {
                    item.applyPublishResult(task.getPublishFailResult());
                    // 释放支持对象
                    task.releaseSupport();
                    break;
                }
            }
        }
    }

    void notifyFailure(UploadTask task, TaskRegistry registry) {
        if (activeHosts.containsKey(task.getGroupName())) {
            List<TaskItem> items = activeHosts.get(task.getGroupName()).getTaskItems();

            for (TaskItem item : items) {
                if (TextUtils.equals(task.getTaskId(), item.getTaskId())) {
                    item.onUploadFail(registry);
                    break;
                }
            }
        }
    }

    void registerFragmentCallbacks(FragmentManager m) {
        // The true argument also reports fragments nested inside this manager's fragments.
        m.registerFragmentLifecycleCallbacks(fragmentCallbacks, true);
    }

    void unregisterFragmentCallbacks(FragmentManager m) {
        m.unregisterFragmentLifecycleCallbacks(fragmentCallbacks);
    }

    void registerActivityCallbacks(Application app) {
        app.registerActivityLifecycleCallbacks(activityCallbacks);
    }

    /**
     * 任务已不在队列中时通知{@link TaskHost}
     */
    public boolean addTaskToHost(String groupName, String taskId) {
        // Adds nothing. It tells the host that a task id has left the registry and returns true
        // only after onTaskRemoved. It returns false when the task still exists or the group has
        // no active host.
        if (activeHosts.containsKey(groupName)) {
            TaskHost host = activeHosts.get(groupName);

            UploadTask task = UploadService.Holder.getInstance().getRegistry().findTask(groupName, taskId);

            if (task == null) {
                host.onTaskRemoved(taskId);
                return true;
            }
        }

        return false;
    }

    /**
     * 添加任务到{@link TaskHost}指定的任务列表中,不加入已经添加过的任务
     */
    public boolean addTaskIfAbsent(UploadTask task) {
        boolean newTask = false;

        if (activeHosts.containsKey(task.getGroupName())) {
            TaskHost host = activeHosts.get(task.getGroupName());

            newTask = true;

            for (TaskItem item : host.getTaskItems()) {
                // Every item is checked and any match clears the flag, so a duplicate id anywhere
                // blocks the add. False is also returned when the group has no host.
                newTask = TextUtils.equals(item.getTaskId(), task.getTaskId()) ? false : newTask;
            }

            if (newTask) {
                host.addTask(task);
            }
        }

        return newTask;
    }

    private void unregisterHost(TaskHost host) {
        // Removes whatever host is stored under this group name, whichever host that is.
        if (activeHosts.containsKey(host.getGroupName())) {
            activeHosts.remove(host.getGroupName());
        }
    }

    private void registerHost(TaskHost host) {
        // Hosts that report tasks as disabled are never stored, so they receive no events.
        if (host.isTaskEnabled()) {
            activeHosts.put(host.getGroupName(), host);

            // Loops over a copy because onTaskRemoved may change the host's own item list during
            // the loop.
            List<TaskItem> items = new ArrayList<>(host.getTaskItems());
            for (TaskItem item : items) {
                addTaskToHost(host.getGroupName(), item.getTaskId());
            }

            // 注册运行中的任务
            List<UploadTask> tasks = UploadService.Holder.getInstance().getRegistry().getTasks(host.getGroupName());

            if (!CollectionUtils2.isEmpty(tasks)) {
                for (UploadTask task : tasks) {
                    addTaskIfAbsent(task);
                    // Replays the task's state. FAIL and SUCCESS notify the matching item, the
                    // publish states apply the stored result, COMPLETE does nothing, and any other
                    // state attaches the registry.
                    switch (task.getState()) {
                        case FAIL:
                            notifyFailure(task, UploadService.Holder.getInstance().getRegistry());
                            break;
                        case SUCCESS:
                            notifySuccess(task, UploadService.Holder.getInstance().getRegistry());
                            break;
                        case COMPLETE:
                            break;
                        case PUBLISH_FAIL:
                            applyPublishFailure(task);
                            break;
                        case PUBLISH_SUCCESS:
                            applyPublishSuccess(task);
                            break;
                        default:
                            attachListeners(task, UploadService.Holder.getInstance().getRegistry());
                            break;
                    }
                }
            }
        }
    }
}
