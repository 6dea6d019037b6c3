/*
 * Paces each direction with a shared deadline. Each chunk moves the deadline forward by the time
 * its bytes need at the allowed rate, and callers sleep whenever the deadline runs a second or
 * more ahead of now. A positive byte cap per second sets that rate directly. Otherwise the rate is
 * the larger of the measured speed and the chunk size, multiplied by the ratio.
 */
package com.heytap.okhttp.extension.factory

import android.os.SystemClock

class SpeedLimiter
constructor(
        @Volatile private var upRatio: Double = 1.0,
        @Volatile private var downRatio: Double = 1.0,
        @Volatile private var upLimit: Long = 0,
        @Volatile private var downLimit: Long = 0,
        @Volatile private var upChunkSize: Long = 1024,
        @Volatile private var downChunkSize: Long = 1024) {

    @Volatile
    private var downDeadlineNanos: Long = 0

    @Volatile
    private var upDeadlineNanos: Long = 0

    // Sleeps before a read while chunks already charged by any caller sharing this limiter keep
    // the deadline a second or more ahead; this method never moves the deadline.
    fun waitForDownDeadline() {
        var deadline = downDeadlineNanos
        var t = System.nanoTime()
        // The deadline is read again after each sleep because other threads may have pushed it
        // further.
        while (deadline - t >= 1_000_000_000L) {
            val waitNanos = deadline - t
            try {
                SystemClock.sleep(waitNanos / 1_000_000L)
            } catch (e: IllegalArgumentException) {
                break
            }
            deadline = downDeadlineNanos
            t = System.nanoTime()
        }
    }

    fun waitForUpDeadline() {
        var deadline = upDeadlineNanos
        var t = System.nanoTime()
        while (deadline - t >= 1_000_000_000L) {
            val waitNanos = deadline - t
            try {
                SystemClock.sleep(waitNanos / 1_000_000L)
            } catch (e: IllegalArgumentException) {
                break
            }
            deadline = upDeadlineNanos
            t = System.nanoTime()
        }
    }

    // Limited when a positive byte cap is set, or when downRatio falls below one by more than
    // Double.MIN_VALUE.
    fun isDownLimited(): Boolean {
        return 1 - downRatio > Double.MIN_VALUE || downLimit > 0
    }

    fun isUpLimited(): Boolean {
        return 1 - upRatio > Double.MIN_VALUE || upLimit > 0
    }

    /**
     * Pushes the download deadline forward by the time [bytes] take at the
     * allowed rate and waits while it lies a second or more ahead.
     */
    fun throttleDown(chunkSize: Long, bytes: Long) {
        val limit = downLimit
        var waitNanos = 0.0
        if (limit > 0) {
            // With a cap of 1024 bytes per second, 8192 bytes add 8 seconds.
            waitNanos = bytes * 1_000_000_000L / (limit * 1.0)
        } else {
            // A measured speed of 0 falls back to downChunkSize, so at ratio 0.5 8192 bytes add 16
            // seconds. At a measured 100000 bytes per second with the same ratio, they add about
            // 0.16 seconds.
            waitNanos = bytes * 1_000_000_000L / (Math.max(chunkSize, downChunkSize) * downRatio)
        }
        synchronized(this) {
            // The result is max(deadline + wait, now). A deadline 2 s in the past snaps to now
            // without charging this chunk, while one already ahead of now grows by the full wait.
            downDeadlineNanos += Math.max(waitNanos.toLong(), System.nanoTime() - downDeadlineNanos)
        }
        var deadline = downDeadlineNanos
        var t = System.nanoTime()
        // A total wait under a second passes without sleeping. Once it reaches a second, the
        // thread sleeps the whole gap, rounded down to milliseconds.
        while (deadline - t >= 1_000_000_000L) {
            val remainingNanos = deadline - t
            try {
                SystemClock.sleep(remainingNanos / 1_000_000L)
            } catch (e: IllegalArgumentException) {
                break
            }
            deadline = downDeadlineNanos
            t = System.nanoTime()
        }
    }

    /**
     * Pushes the upload deadline forward by the time [bytes] take at the
     * allowed rate and waits while it lies a second or more ahead.
     */
    fun throttleUp(chunkSize: Long, bytes: Long) {
        val limit = upLimit
        var waitNanos = 0.0
        if (limit > 0) {
            waitNanos = bytes * 1_000_000_000L / (limit * 1.0)
        } else {
            waitNanos = bytes * 1_000_000_000L / (Math.max(chunkSize, upChunkSize) * upRatio)
        }
        synchronized(this) {
            upDeadlineNanos += Math.max(waitNanos.toLong(), System.nanoTime() - upDeadlineNanos)
        }
        var deadline = upDeadlineNanos
        var t = System.nanoTime()
        while (deadline - t >= 1_000_000_000L) {
            val remainingNanos = deadline - t
            try {
                SystemClock.sleep(remainingNanos / 1_000_000L)
            } catch (e: IllegalArgumentException) {
                break
            }
            deadline = upDeadlineNanos
            t = System.nanoTime()
        }
    }
}
