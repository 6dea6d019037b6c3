/*
 * Chooses where work runs: the main scheduler hands out one lazily built worker that posts to the
 * Android main looper, and the IO scheduler wraps a shared five-thread pool in a new worker per
 * call. The same pool also runs tasks passed to execute.
 */
package com.heytap.nearx.cloudconfig.rx

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class Scheduler private constructor(private val mainThread: Boolean) {
    interface SchedulerWorker {
        fun schedule(action: Runnable)
    }

    internal class HandlerWorker : SchedulerWorker {
        private val handler: Handler
        override fun schedule(action: Runnable) {
            // When already on the main thread, the action runs synchronously instead of being
            // posted.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                action.run()
            } else {
                handler.post(MainThreadRunnable(action))
            }
        }

        init {
            handler = Handler(Looper.getMainLooper())
        }
    }

    internal class ExecutorWorker(private val executor: Executor) : SchedulerWorker {
        override fun schedule(action: Runnable) {
            executor.execute(action)
        }

    }

    private val worker: Lazy<HandlerWorker>
    fun createWorker(): SchedulerWorker {
        return if (mainThread) {
            worker.value
        } else {
            ExecutorWorker(ioExecutor)
        }
    }

    companion object SchedulerCompanion {
        val ioScheduler = Scheduler(false)
        val mainScheduler = Scheduler(true)
        /**
         * 获取默认全局的IO调度器
         */
        private var ioExecutor: ExecutorService = Executors.newFixedThreadPool(5)

        fun execute(task: Runnable) {
            ioExecutor.execute(task)
        }
    }

    init {
        // Deferring creation means the main-looper Handler is only built when mainScheduler first
        // creates a worker.
        worker = lazy { HandlerWorker() }
    }
}
