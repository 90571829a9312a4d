package net.fenrezo.android.core.concurrent;

/**
 * 等待队列的调度顺序
 */
public enum SchedulePolicy {
    /**
     * 先进先执行
     */
    FirstInFistRun,
    /**
     * 后进先执行
     */
    LastInFirstRun,
}
