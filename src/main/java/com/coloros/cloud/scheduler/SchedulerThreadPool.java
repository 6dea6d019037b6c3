/*
 * Thread pool executor that logs failures of finished tasks, including failures held inside
 * futures created by submit. afterExecute uses the thrown exception directly or, when that is
 * null, recovers it from a completed Future, then logs its message and prints its stack trace.
 */
package com.coloros.cloud.scheduler;

import com.coloros.cloud.util.LogUtil2;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class SchedulerThreadPool extends ThreadPoolExecutor {
    /**
     * 构造方法
     *
     * @param corePoolSize    核心池大小
     * @param maximumPoolSize 线程池最大线程数
     * @param keepAliveTime   当线程数大于核心时，此为终止前多余的空闲线程等待新任务的最长时间
     * @param unit            存活时间参数的时间单位
     * @param workQueue       执行前用于保持任务的队列,此队列仅仅保持execute方法提交的Runnable任务
     * @param threadFactory   执行程序创建新线程时使用的工厂
     */
    SchedulerThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        Throwable throwable = t;
        // Tasks passed through submit catch their own exceptions, so t is null for them and the
        // failure has to be read back from the Future.
        if (throwable == null && (r instanceof Future)) {
            try {
                Future future = (Future) r;
                if (future.isDone()) {
                    // Called only when done, so get returns at once instead of blocking the
                    // worker; a failed task rethrows here.
                    future.get();
                }
            } catch (CancellationException ce) {
                throwable = ce;
            } catch (ExecutionException ee) {
                // Unwrap to the exception the task itself threw.
                throwable = ee.getCause();
            } catch (InterruptedException ie) {
            }
        }
        if (throwable != null) {
            LogUtil2.error("SchedulerExecutor", "SchedulerExecutor submit work has one error:" + throwable.getMessage());
            throwable.printStackTrace();
        }
    }
}
