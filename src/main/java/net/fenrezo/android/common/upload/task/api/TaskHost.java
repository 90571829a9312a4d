/*
 * Host with a name, a running flag, a path resolver and its task items.
 */
package net.fenrezo.android.common.upload.task.api;

import java.util.List;

public interface TaskHost {
    String getName();

    boolean isRunning();

    String resolvePath(String path);

    List<TaskItem> allTasks();

    List<TaskItem> tasksFor(UploadTask task);
}
