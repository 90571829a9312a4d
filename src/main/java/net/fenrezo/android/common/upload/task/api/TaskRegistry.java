package net.fenrezo.android.common.upload.task.api;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * Registry of upload tasks grouped by payload task id; find may return null.
 */
public interface TaskRegistry {
    int count();

    List<UploadTask> findAll(String payloadTaskId);

    @Nullable
    UploadTask find(String payloadTaskId, String taskId);
}
