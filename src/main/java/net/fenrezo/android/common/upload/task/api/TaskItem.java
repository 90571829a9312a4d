/*
 * Item attached to and detached from a TaskRegistry and refreshed from it, carrying a task id and
 * a publish result.
 */
package net.fenrezo.android.common.upload.task.api;

import net.fenrezo.android.core.http.RE_Result;

public interface TaskItem {
    void attach(TaskRegistry registry);

    /**
     * 刷新当前Job的信息,更新显示
     */
    void refresh(TaskRegistry registry);

    void setTaskId(String payloadTaskId);

    void setResult(RE_Result result);

    String getTaskId();

    void detach(TaskRegistry registry);
}
