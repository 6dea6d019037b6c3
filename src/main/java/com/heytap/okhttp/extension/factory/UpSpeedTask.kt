/*
 * Measures the app's transmitted bytes over a 150 ms window, stores the rate in bytes per second
 * in the detector when it is positive, and always clears the upload detecting flag afterwards.
 */
package com.heytap.okhttp.extension.factory

internal class UpSpeedTask(
        private val owner: UpSpeedTaskFactory
) : Runnable {
    override fun run() {
        val start = android.net.TrafficStats.getUidTxBytes(android.os.Process.myUid())
        android.os.SystemClock.sleep(150)
        val end = android.net.TrafficStats.getUidTxBytes(android.os.Process.myUid())
        // For example, 3000 bytes sent in 150 ms give 20000 bytes per second.
        val speed = (end - start) * 1000 / 150
        if (speed > 0) {
            owner.detector.upLastTime = System.nanoTime()
            owner.detector.upSpeed = speed
        }
        owner.detector.upSpeedDetecting.compareAndSet(true, false)
    }
}
