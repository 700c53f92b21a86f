package com.lanvalio.hongjie.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 线程池: type 0 fixed, 1 cached, 2 single thread, 3 scheduled (corePoolSize threads). Every type
 * can also schedule tasks, so the pool is a scheduled executor (one thread for type 2).
 */
public class ThreadPoolUtils {

    public static final int SINGLE_THREAD = 2;

    private final ScheduledExecutorService mExecutor;

    public ThreadPoolUtils(int type, int corePoolSize) {
        // Type 2 gets one thread, so its tasks run one at a time in order. Every other type gets
        // corePoolSize threads, raised to 1 when zero or negative: (0, 0) gives one thread.
        mExecutor = Executors.newScheduledThreadPool(type == SINGLE_THREAD ? 1 : Math.max(corePoolSize, 1));
    }

    public void execute(Runnable command) {
        mExecutor.execute(command);
    }

    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        return mExecutor.scheduleWithFixedDelay(command, initialDelay, delay, unit);
    }

    /** Stops the pool; queued and running tasks are dropped. */
    public void shutDown() {
        // Running tasks are interrupted and queued ones never run. Later execute calls are
        // rejected.
        mExecutor.shutdownNow();
    }
}
