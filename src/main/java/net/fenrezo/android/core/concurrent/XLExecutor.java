/*
 * Runs background tasks on one process-wide thread pool, while each XLExecutor instance caps how
 * many of its own tasks run at once and buffers the rest; it also posts work to the Android main
 * thread. execute wraps every task so that, when it finishes, onTaskFinished frees its running
 * slot and starts one waiting task chosen by schedulePolicy. runningTasks and waitingTasks are
 * only touched while holding lock. When both are full, overloadPolicy decides what happens to the
 * new task. The static UI helpers can tie delayed posts to a LifecycleOwner through
 * RunnableLifecycleObserver, which removes still-pending posts on ON_DESTROY.
 */
package net.fenrezo.android.core.concurrent;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.fenrezo.android.core.ui.Logger2;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * UI线程切换
 * 有界队列 + 可伸缩线程池 + 调度策略
 */
public class XLExecutor implements Executor {
    private static final String TAG = XLExecutor.class.getSimpleName();

    /**
     * Used as DEFAULT's concurrency cap and, limited to four, as the shared pool's core thread
     * count.
     */
    private final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * Shared instance that XLTask.execute uses when no executor is given: up to CPU_COUNT tasks
     * run at once and 256 wait. With 8 cores, the 265th task submitted before any has finished
     * meets the overload policy.
     */
    public final static XLExecutor DEFAULT = new XLExecutor(CPU_COUNT, 256);

    private static final int KEEP_ALIVE_SECONDS = 5;
    /**
     * Static and shared by every instance. It has no initializer, so the pool created while
     * DEFAULT is constructed above is not reset when class initialization reaches this
     * declaration.
     */
    private static ThreadPoolExecutor pool;
    private static Handler mainHandler;

    static {
        // Bound to the main looper, so whatever is posted through it runs on the UI thread,
        // whichever thread posts it.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    // Instance context

    private int corePoolSize = CPU_COUNT;
    /**
     * Evaluated after corePoolSize holds CPU_COUNT, so the no-argument constructor gets 32 waiting
     * slots per core, for example 128 on four cores. setCorePoolSize does not recompute it.
     */
    private int queueSize = corePoolSize * 32;

    /**
     * RUNNING LIST 和 WAITING LIST 的锁
     */
    private final Object lock = new Object();
    /**
     * 正在执行中的任务列表
     */
    private LinkedList<TrackedRunnable> runningTasks = new LinkedList<>();
    /**
     * 等待执行中的任务列表
     */
    private LinkedList<TrackedRunnable> waitingTasks = new LinkedList<>();
    /**
     * Waiting tasks start in arrival order unless this is changed.
     */
    private SchedulePolicy schedulePolicy = SchedulePolicy.FirstInFistRun;
    /**
     * When full, the head of the waiting list is dropped by default to make room for the new task.
     */
    private OverloadPolicy overloadPolicy = OverloadPolicy.DiscardOldTaskInQueue;

    /**
     * Keeps the field defaults. It creates the shared pool only if no instance has done so yet.
     */
    public XLExecutor() {
        initPool();
    }

    /**
     * Unlike the setters, it does not validate its arguments. With a corePoolSize of zero or less,
     * execute never starts a task, so every task only ever waits.
     */
    public XLExecutor(int corePoolSize, int queueSize) {
        this.corePoolSize = corePoolSize;
        this.queueSize = queueSize;
        initPool();
    }

    /**
     * Creates the pool only while none exists, so later instances reuse the first pool made.
     */
    private synchronized void initPool() {
        if (pool == null) {
            pool = createPool();
        }
    }

    private static ThreadPoolExecutor createPool() {
        // At most four threads stay alive while idle. Extra threads end after KEEP_ALIVE_SECONDS
        // without work.
        int coreSize = Math.min(4, CPU_COUNT);
        // A SynchronousQueue holds nothing, so each pool.execute hands the task to an idle thread
        // or starts a new one, up to Integer.MAX_VALUE. The effective limit on concurrency is each
        // instance's runningTasks check. Tasks the pool rejects are dropped silently by
        // DiscardPolicy.
        return new ThreadPoolExecutor(coreSize, Integer.MAX_VALUE, KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                new ThreadFactory() {
                    static final String THREAD_NAME_PREFIX = "Thread-";
                    AtomicInteger threadNumber = new AtomicInteger(1);

                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        // Names are numbered from 1 in creation order: Thread-1, Thread-2 and so
                        // on.
                        return new Thread(r, THREAD_NAME_PREFIX + threadNumber.getAndIncrement());
                    }
                }, new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * 在 UI 线程上执行 runnable
     */
    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable has finished before this returns. From any other thread
        // this returns at once, and the runnable runs later.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * delay ms 后 在 UI 线程执行 runnable
     *
     * @param runnable 执行任务
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        // Unlike runOnUiThread, this always posts, even when called on the main thread.
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * delay ms 后 在 UI 线程执行 runnable ，同时通过 lifecycleOwner 跟踪任务
     *
     * @param runnable       runnable 非空
     * @param delayMillis    延时时长
     * @param lifecycleOwner lifecycleOwner 非空
     */
    public static void postDelayedWithLifecycle(@NonNull Runnable runnable, long delayMillis, @NonNull LifecycleOwner lifecycleOwner) {
        // Nothing is posted once the owner is destroyed, since removing pending posts depends on
        // the owner's ON_DESTROY.
        if (lifecycleOwner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
            // The wrapper, not the caller's runnable, is what gets posted. Posting the same
            // runnable again while a post is pending reuses one wrapper.
            Runnable observedRunnable = RunnableLifecycleObserver.wrapWithLifecycle(lifecycleOwner, runnable);
            postDelayed(observedRunnable, delayMillis);
        }
    }

    /**
     * Callers usually hold their own runnable, not the posted wrapper. The wrapper is found by the
     * runnable's toString key, its bookkeeping is dropped, and the wrapper's posts are removed
     * instead. A TrackedRunnable skips the lookup.
     */
    public static void removeCallbacks(Runnable runnable) {
        if (!(runnable instanceof TrackedRunnable)) {
            TrackedRunnable trackedRunnable = RunnableLifecycleObserver.findWrapper(runnable);
            if (trackedRunnable != null) {
                trackedRunnable.detach();
                runnable = trackedRunnable;
            }
        }
        mainHandler.removeCallbacks(runnable);
    }

    /**
     * 从等待队列中移除任务，同一个对象包含多个 runnable任务 则全部移除
     *
     * @return true if this task is removed
     */
    public boolean removeFromWaitingQueue(Runnable task) {
        // Only waitingTasks is searched; a task already in runningTasks keeps running.
        synchronized (lock) {
            int size = waitingTasks.size();
            boolean isRemoved = false;
            if (size > 0) {
                // Walks from the end, so removing index i leaves the indices still to visit
                // unchanged.
                for (int i = size - 1; i >= 0; i--) {
                    TrackedRunnable taskInList = waitingTasks.get(i);
                    // Matches by identity with the object that was given to execute. For submit
                    // that object is the FutureTask, not the caller's runnable. XLTask passes the
                    // same proxy object it gave to execute.
                    if (taskInList.getDelegate() == task) {
                        waitingTasks.remove(i);
                        isRemoved = true;
                    }
                }
            }
            return isRemoved;
        }
    }

    /**
     * 在线程池中执行任务
     *
     * @param runnable 任务
     * @return Future，Future.get() 阻塞当前线程，直到任务执行完毕
     */
    public Future<?> submit(Runnable runnable) {
        // FutureTask catches an exception from the runnable and rethrows it from get(), so it
        // never reaches the pool thread.
        FutureTask<Void> futureTask = new FutureTask<>(runnable, null);
        execute(futureTask);
        return futureTask;
    }

    /**
     * 在线程池中执行任务
     *
     * @param runnable 任务
     * @return Future，Future.get() 阻塞当前线程 并获取结果
     */
    public <T> Future<T> submit(Runnable runnable, T result) {
        FutureTask<T> futureTask = new FutureTask<>(runnable, result);
        execute(futureTask);
        return futureTask;
    }

    /**
     * 在线程池中执行任务
     *
     * @param callable 任务
     * @return Future，Future.get() 阻塞当前线程 并获取结果
     */
    public <T> Future<T> submit(Callable<T> callable) {
        FutureTask<T> futureTask = new FutureTask<>(callable);
        execute(futureTask);
        return futureTask;
    }


    /**
     * 池满且等待队列满时，按 overloadPolicy 处理任务
     */
    @Override
    public void execute(@NonNull final Runnable task) {
        // Per-call wrapper: it is what runningTasks and waitingTasks hold. getDelegate lets
        // removeFromWaitingQueue find it by the caller's object.
        TrackedRunnable toExecuteTask = new TrackedRunnable() {
            @Override
            public Runnable getDelegate() {
                return task;
            }

            @Override
            public void run() {
                // The finally frees the running slot and starts the next waiting task even when
                // task.run throws.
                try {
                    task.run();
                } finally {
                    // 使用当前类的实例对象，而非 toExecuteTask
                    onTaskFinished(this);
                }
            }

            @Override
            public void detach() {
                // no opt
            }
        };
        // Set under the lock but acted on after it is released, so a caller-run task does not
        // block other callers of execute or onTaskFinished.
        boolean shouldExecuteInCaller = false;
        // 把任务放入到等待队列 或 移除一个旧的任务、或放到runningTask 要顺序是一个 过程，不要错乱了
        synchronized (lock) {
            int coreSize = this.corePoolSize;
            if (runningTasks.size() < coreSize) {// 若 运行队列还未满，直接放入到运行队列，不放入到等待队列缓冲一下
                runningTasks.add(toExecuteTask);
                // Called while holding lock without blocking, because the pool hands the task off
                // or starts a thread instead of queueing it.
                pool.execute(toExecuteTask);
            } else if (waitingTasks.size() < queueSize) {// 池满，则添加至等待队列
                waitingTasks.addLast(toExecuteTask);
            } else {
                // 池满，且 等待队列 也满的情况下，对任务的处理
                switch (overloadPolicy) {
                    case CallerRuns:
                        shouldExecuteInCaller = true;
                        break;

                    case DiscardNewTaskInQueue:
                        // Drops the most recently queued task, so the new task takes the last slot
                        // and the list size stays at queueSize. For a full list A, B, C and new
                        // task N, the list becomes A, B, N.
                        waitingTasks.pollLast();
                        waitingTasks.addLast(toExecuteTask);
                        break;

                    case DiscardOldTaskInQueue:
                        // For a full list A, B, C and new task N, A is dropped and the list
                        // becomes B, C, N.
                        waitingTasks.pollFirst();
                        waitingTasks.addLast(toExecuteTask);
                        break;

                    case ThrowException:
                        // The lock is released as the exception leaves the synchronized block. The
                        // task is neither queued nor run.
                        throw new RuntimeException("Task rejected from lite smart executor. " + task.toString());

                    case DiscardCurrentTask:
                    // The task is dropped without any notice. A FutureTask from submit is then
                    // never run.
                    default:
                        break;
                }
            }
        }
        if (shouldExecuteInCaller) {
            // Runs the unwrapped task on the caller's thread. It is never counted in runningTasks,
            // and onTaskFinished is not called for it.
            task.run();
        }
    }

    /**
     * Called on the pool thread of the task that just finished. It hands that task's running slot
     * straight to one waiting task.
     */
    private void onTaskFinished(TrackedRunnable task) {
        // remove current from RUNNING LIST & try get next task from WAITING LIST; pass running LIST to execute
        synchronized (lock) {
            // remove relies on equals, which the anonymous wrapper does not override, so only this
            // very wrapper matches.
            boolean isRemoved = runningTasks.remove(task);
            if (!isRemoved) {
                // 移除失败时清空运行列表，避免不可预期的错误
                runningTasks.clear();
                Logger2.error(TAG, "SmartExecutor scheduler remove failed, so clear all(running list) " +
                        "to avoid unpredictable error : " + task);
            }
            // With nothing waiting, the slot simply stays free until the next execute.
            if (!(waitingTasks.size() > 0)) {
                return;
            }
            TrackedRunnable nextTask = null;
            // With waiting list A, B, C, FirstInFistRun starts A and LastInFirstRun starts C.
            switch (schedulePolicy) {
                case LastInFirstRun:
                    nextTask = waitingTasks.pollLast();
                    break;
                case FirstInFistRun:
                    nextTask = waitingTasks.pollFirst();
                    break;
                default:
                    nextTask = waitingTasks.pollLast();
                    break;
            }
            if (nextTask != null) {
                // One task left and one joins, so the running count stays the same. The waiting
                // task is started without reading corePoolSize again.
                runningTasks.add(nextTask);
                pool.execute(nextTask);
                Logger2.verbose(TAG, "Thread " + Thread.currentThread().getName() + " execute next task..");
            } else {
                Logger2.error(TAG, "SmartExecutor get a NULL task from waiting queue: " + Thread.currentThread().getName());
            }
        }
    }


    /**
     * Only changes this instance's cap on concurrent tasks, not the shared pool's core threads.
     * The new value is read by the next execute. Returns this so calls can be chained.
     */
    public XLExecutor setCorePoolSize(int corePoolSize) {
        if (corePoolSize <= 0) {
            throw new NullPointerException("coreSize can not <= 0 !");
        }
        this.corePoolSize = corePoolSize;
        return this;
    }

    /**
     * Zero is allowed: then every task beyond the running cap goes straight to overloadPolicy.
     */
    public XLExecutor setQueueSize(int queueSize) {
        if (queueSize < 0) {
            throw new NullPointerException("queueSize can not < 0 !");
        }
        this.queueSize = queueSize;
        return this;
    }

    /**
     * Read at the moment a task overflows, so a change applies to the next overflow.
     */
    public void setOverloadPolicy(OverloadPolicy overloadPolicy) {
        if (overloadPolicy == null) {
            throw new NullPointerException("OverloadPolicy can not be null !");
        }
        this.overloadPolicy = overloadPolicy;
    }

    /**
     * Read each time a task finishes and a waiting task is picked.
     */
    public void setSchedulePolicy(SchedulePolicy schedulePolicy) {
        if (schedulePolicy == null) {
            throw new NullPointerException("SchedulePolicy can not be null !");
        }
        this.schedulePolicy = schedulePolicy;
    }

    /**
     * Every figure comes from the shared pool, so it covers the tasks of all instances. This
     * instance's runningTasks and waitingTasks are not read.
     */
    public void dumpStats() {
        Logger2.info(TAG, "___________________________");
        Logger2.info(TAG, "state (shutdown - terminating - terminated): " + pool.isShutdown() + " - "
                + pool.isTerminating() + " - " + pool.isTerminated());
        Logger2.info(TAG, "pool size (core - max): " + pool.getCorePoolSize() + " - "
                + pool.getMaximumPoolSize());
        Logger2.info(TAG, "task (active - complete - total): " + pool.getActiveCount() + " - "
                + pool.getCompletedTaskCount() + " - " + pool.getTaskCount());
        Logger2.info(TAG, "waitingList size : " + pool.getQueue().size() + " , " + pool.getQueue());
    }

    /**
     * getDelegate returns the caller's runnable, for matching and map keys. detach drops any
     * lifecycle bookkeeping, and it does nothing for executor wrappers.
     */
    interface TrackedRunnable extends Runnable {
        Runnable getDelegate();

        void detach();
    }

    /**
     * One observer per LifecycleOwner. It tracks that owner's pending delayed posts so ON_DESTROY
     * can remove them from the main handler.
     */
    static class RunnableLifecycleObserver implements LifecycleObserver {

        /**
         * Keyed by the owner's toString, so owners with equal strings share one observer.
         */
        private static final Map<String, RunnableLifecycleObserver> observers = new ConcurrentHashMap<>();
        /**
         * Shared by all observers and keyed by the runnable's toString. With the default
         * Object.toString this is the class name plus hash code.
         */
        private static final Map<String, TrackedRunnable> taskWrappers = new ConcurrentHashMap<>();

        /**
         * May hold the same wrapper more than once. CopyOnWriteArrayList lets onDestroy iterate
         * while posts run and remove entries.
         */
        private List<Runnable> tasks = new CopyOnWriteArrayList<>();

        /**
         * addObserver is called on the main thread. When this is built elsewhere, registration is
         * posted and happens after the constructor returns.
         */
        private RunnableLifecycleObserver(final LifecycleOwner lifecycleOwner) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lifecycleOwner.getLifecycle().addObserver(RunnableLifecycleObserver.this);
                }
            });
        }


        static Runnable wrapWithLifecycle(LifecycleOwner lifecycleOwner, @NonNull Runnable runnable) {
            String observerKey = lifecycleKey(lifecycleOwner);
            RunnableLifecycleObserver observer = observers.get(observerKey);

            if (observer == null) {
                // Double-checked under the map's monitor, so two threads wrapping for the same
                // owner create only one observer.
                synchronized (observers) {
                    observer = observers.get(observerKey);
                    if (observer == null) {
                        observer = new RunnableLifecycleObserver(lifecycleOwner);
                        observers.put(observerKey, observer);
                    }
                }
            }
            // For one owner posting r twice, the first call creates a wrapper and the second
            // reuses it, leaving two entries in tasks.
            return observer.getOrCreateWrapper(runnable);
        }

        @Nullable
        static TrackedRunnable findWrapper(Runnable runnable) {
            return taskWrappers.get(taskKey(runnable));
        }

        private static String lifecycleKey(LifecycleOwner lifecycleOwner) {
            return lifecycleOwner.toString();
        }

        private static String taskKey(Runnable runnable) {
            return runnable.toString();
        }

        /**
         * A wrapper found in the map is reused, even if another owner's observer created it.
         */
        private TrackedRunnable getOrCreateWrapper(@NonNull Runnable runnable) {
            TrackedRunnable trackedRunnable = taskWrappers.get(taskKey(runnable));
            if (trackedRunnable == null) {
                trackedRunnable = createWrapper(runnable);
            } else {
                // One entry in tasks per pending post.
                tasks.add(trackedRunnable);
            }
            return trackedRunnable;
        }

        @NonNull
        private TrackedRunnable createWrapper(@NonNull final Runnable task) {
            // The wrapper captures this observer's tasks list, so its own bookkeeping always
            // updates the observer that created it.
            TrackedRunnable wrapper = new TrackedRunnable() {
                @Override
                public void run() {
                    // Dropping this post's entry first keeps the bookkeeping right even if the task
                    // throws. Once no post is pending, the task can post itself again and get a
                    // fresh wrapper.
                    tasks.remove(this);
                    if (!tasks.contains(this)) {
                        taskWrappers.remove(taskKey(task));
                    }
                    task.run();
                }

                @Override
                public Runnable getDelegate() {
                    return task;
                }

                @Override
                public void detach() {
                    TrackedRunnable runnable = this;
                    tasks.removeAll(Collections.singleton(runnable));
                    taskWrappers.remove(taskKey(task));
                }
            };
            // The first post's entry, so a wrapper is never registered without one.
            tasks.add(wrapper);
            taskWrappers.put(taskKey(task), wrapper);
            return wrapper;
        }

        /**
         * Runs on the main thread as the owner is destroyed.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy(LifecycleOwner lifecycleOwner) {
            lifecycleOwner.getLifecycle().removeObserver(this);
            // Each pending wrapper's posts are removed from the handler. Since it is a
            // TrackedRunnable, removeCallbacks skips the lookup and detach.
            for (Runnable runnable : tasks) {
                removeCallbacks(runnable);
                if (runnable instanceof TrackedRunnable) {
                    // Clears the shared map so a later post of the same runnable gets a new
                    // wrapper.
                    taskWrappers.remove(taskKey(((TrackedRunnable) runnable).getDelegate()));
                }
            }
            // Unregisters this observer, so a later post for an owner with the same key creates a
            // new one.
            observers.remove(lifecycleKey(lifecycleOwner));
        }
    }
}
