package com.coloros.cloud.syncfile;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool over a priority queue: submit wraps each task in a future that orders like the task
 * itself (SyncTask compares by priority), so the queue can sort the futures.
 */
class PrioritizedExecutor extends ThreadPoolExecutor {
    PrioritizedExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                        BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
                        RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        return new PrioritizedFuture<>(runnable, value);
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        return new PrioritizedFuture<>(callable);
    }

    /**
     * A task that is not Comparable sorts as equal to every other.
     */
    static final class PrioritizedFuture<T> extends FutureTask<T> implements Comparable<PrioritizedFuture<?>> {
        private final Object task;

        PrioritizedFuture(Runnable runnable, T value) {
            super(runnable, value);
            this.task = runnable;
        }

        PrioritizedFuture(Callable<T> callable) {
            super(callable);
            this.task = callable;
        }

        @Override
        @SuppressWarnings("unchecked")
        public int compareTo(PrioritizedFuture<?> other) {
            if (task instanceof Comparable && other.task instanceof Comparable) {
                return ((Comparable<Object>) task).compareTo(other.task);
            }
            return 0;
        }
    }
}
