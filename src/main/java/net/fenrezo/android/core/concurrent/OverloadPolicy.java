/*
 * Lists the ways XLExecutor handles a new task that arrives while its running slots and waiting
 * list are both full.
 */
package net.fenrezo.android.core.concurrent;

public enum OverloadPolicy {
    /**
     *丢弃等待队列中最新的任务，当前任务加入队列
     */
    DiscardNewTaskInQueue,
    /**
     *丢弃等待队列中最旧的任务，当前任务加入队列
     */
    DiscardOldTaskInQueue,
    /**
     *当前任务丢弃
     */
    DiscardCurrentTask,
    /**
     *在调用者线程执行
     */
    CallerRuns,
    /**
     *抛出异常
     */
    ThrowException,
}
