/*
 * Holds the latest upload and download speeds and the time each was last measured, and runs
 * measurements on a two-thread pool created on first use. Measurement tasks write the speeds and
 * timestamps back and clear the matching detecting flag, which gates new launches. Meter streams
 * read the speeds to size their throttling and use the staleness checks to decide when to measure
 * again.
 */
package com.heytap.okhttp.extension.factory

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class SpeedDetector constructor(
        @Volatile private var threshold: Long,
        private val manager: SpeedLimiter) {
    @Volatile
    internal var downLastTime: Long = 0

    @Volatile
    internal var upLastTime: Long = 0

    /**
     * Bytes per second from the last positive measurement; 0 until the first one.
     */
    @Volatile
    var downSpeed: Long = 0
        internal set

    @Volatile
    var upSpeed: Long = 0
        internal set

    private val downFlow by lazy {
        AtomicLong()
    }

    private val upFlow by lazy {
        AtomicLong()
    }

    internal val downSpeedDetecting by lazy {
        AtomicBoolean(false)
    }

    internal val upSpeedDetecting by lazy {
        AtomicBoolean(false)
    }

    private val callbackExecutor by lazy(CallbackExecutorFactory)

    private val executor by lazy(TaskExecutorFactory)

    private val task: Runnable by lazy(UpIdleTaskFactory(this))

    internal val downFlowTask: Runnable by lazy(DownSpeedTaskFactory(this))

    internal val upFlowTask: Runnable by lazy(UpSpeedTaskFactory(this))

    fun startDownSpeedDetect() {
        // The compare-and-set keeps at most one download measurement queued or running per
        // detector until the task clears the flag.
        if (downSpeedDetecting.compareAndSet(false, true)) {
            executor.execute(downFlowTask)
        }
    }

    fun startUpSpeedDetect() {
        if (upSpeedDetecting.compareAndSet(false, true)) {
            executor.execute(upFlowTask)
        }
    }

    fun isDownStale(): Boolean {
        // Stale once more than 30 seconds of nanoTime have passed since the last positive download
        // measurement; the timestamp stays 0 until one occurs.
        return System.nanoTime() - downLastTime > 30_000_000_000
    }

    fun isUpStale(): Boolean {
        return System.nanoTime() - upLastTime > 30_000_000_000
    }

    fun isDownSpeedDetecting(): Boolean{
        return downSpeedDetecting.get()
    }

    fun isUpSpeedDetecting(): Boolean {
        return upSpeedDetecting.get()
    }

    fun isThrottled(): Boolean {
        return false
    }
}
