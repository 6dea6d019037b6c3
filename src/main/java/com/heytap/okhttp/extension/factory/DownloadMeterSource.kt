/*
 * Wraps a response source so that reads pass through the limiter whenever a download limit is
 * active. A per-source state tracks speed detection: 0 means not yet checked, 1 means this source
 * started a measurement, and 2 means the measurement finished or was not needed. Reads are charged
 * to the limiter only outside state 1, so the measurement sees unthrottled traffic. Each limited
 * read asks for at most 8192 bytes.
 */
package com.heytap.okhttp.extension.factory

import okio.Buffer
import okio.ForwardingSource
import okio.Source

internal class DownloadMeterSource constructor(
        private val owner: MeteredResponseBody,
        delegate: Source) : ForwardingSource(delegate) {

    private var state = 0

    private fun startDetectOnce() {
        // The staleness check is repeated under the class-wide SpeedDetector lock, and the
        // detector's own flag still keeps only one measurement in flight.
        if (state == 0 && owner.speedDetector.isDownStale()) {
            synchronized(SpeedDetector::class.java, fun() {
                if (owner.speedDetector.isDownStale()) {
                    owner.speedDetector.startDownSpeedDetect()
                    state = 1
                }
            })
        }
    }

    override fun read(sink: Buffer, byteCount: Long): Long {
        var read: Long
        if (!owner.speedManager.isDownLimited()) {
            read = super.read(sink, byteCount)
        } else {
            owner.speedManager.waitForDownDeadline()
            startDetectOnce()
            read = super.read(sink, 8192)
            // Leaves state 1 once the measurement has ended, so later reads are charged using the
            // measured downSpeed.
            if (state == 0 || state == 1 && !owner.speedDetector.isDownSpeedDetecting()) {
                state = 2
            }
            if (read != -1L && state != 1) {
                owner.speedManager.throttleDown(owner.speedDetector.downSpeed, read)
            }
        }

        if (read != -1L && owner.speedDetector.isThrottled()) {
            read = -1L
        }
        return read
    }

}
