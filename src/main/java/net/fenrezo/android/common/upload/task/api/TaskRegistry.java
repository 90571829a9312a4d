package net.fenrezo.android.common.upload.task.api;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * Registry of upload tasks grouped by payload task id; findTask may return null.
 */
public interface TaskRegistry {
    int countRunning();

    List<UploadTask> getTasks(String payloadTaskId);

    @Nullable
    UploadTask findTask(String payloadTaskId, String taskId);
}
