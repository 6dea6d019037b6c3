/*
 * Measures the app's received bytes over a 150 ms window, stores the rate in bytes per second in
 * the detector when it is positive, and always clears the download detecting flag afterwards.
 */
package com.heytap.okhttp.extension.factory

internal class DownSpeedTask(
        private val owner: DownSpeedTaskFactory
) : Runnable {

    override fun run() {
        val start = android.net.TrafficStats.getUidRxBytes(android.os.Process.myUid())
        android.os.SystemClock.sleep(150)
        val end = android.net.TrafficStats.getUidRxBytes(android.os.Process.myUid())
        // Scales the 150 ms sample to one second: 15000 bytes received give 100000 bytes per
        // second.
        val speed = (end - start) * 1000 / 150
        if (speed > 0) {
            owner.detector.downLastTime = System.nanoTime()
            owner.detector.downSpeed = speed
        }
        // The flag is cleared even when nothing was stored, so a later startDownSpeedDetect can
        // run again.
        owner.detector.downSpeedDetecting.compareAndSet(true, false)
    }
}
