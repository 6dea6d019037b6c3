/*
 * A thread pool that wraps submitted tasks in a comparable future so that a priority work queue
 * can order them. It also logs failures that the futures would otherwise hold silently. newTaskFor
 * builds a PriorityFutureTask around each submitted Runnable or Callable, and compareTo defers to
 * that wrapped object. afterExecute reads each finished future to report its exception.
 */
package com.oppo.ocloud.clouddisk;

import com.coloros.cloud.util.LogUtil2;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityThreadPoolExecutor extends ThreadPoolExecutor {

    public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable throwable) {
        super.afterExecute(r, throwable);
        Throwable exp = throwable;
        // FutureTask stores a task's exception instead of throwing it, so throwable arrives null.
        // Calling get on a done future brings out the cause or the cancellation for logging. An
        // interrupt is dropped without logging.
        if (r instanceof Future && exp == null) {
            try {
                Future<?> future = (Future<?>) r;
                if (future.isDone()) {
                    future.get();
                }
            } catch (CancellationException e) {
                exp = e;
            } catch (ExecutionException e) {
                exp = e.getCause();
            } catch (InterruptedException e) {
            }
        }
        if (exp != null) {
            LogUtil2.error("PriorityThreadPoolExecutor", "PriorityThreadPoolExecutor submit work has one error:" + exp.getMessage());
            exp.printStackTrace();
        }
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        return new PriorityFutureTask<T>(runnable, value);
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        return new PriorityFutureTask<T>(callable);
    }

    /**
     * Only tasks passed through submit become this type; plain execute calls hand the raw Runnable
     * to the queue.
     */
    protected class PriorityFutureTask<V> extends FutureTask<V> implements Comparable {
        private Object source;

        public PriorityFutureTask(Callable<V> callable) {
            super(callable);
            source = callable;
        }

        public PriorityFutureTask(Runnable runnable, V result) {
            super(runnable, result);
            source = runnable;
        }

        @Override
        public int compareTo(Object o) {
            PriorityFutureTask<V> f = (PriorityFutureTask<V>) o;
            if (this == f) {
                return 0;
            } else if (f == null) {
                return -1;
            } else if (source != null && f.source != null) {
                if (source.getClass().equals(f.source.getClass())) {
                    Comparable<Object> s = (Comparable<Object>) source;
                    return s.compareTo(f.source);
                }
            }
            return 0;
        }
    }
}
