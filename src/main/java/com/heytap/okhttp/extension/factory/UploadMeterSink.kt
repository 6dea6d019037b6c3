/*
 * Wraps the request's socket sink so that writes pass through the limiter whenever an upload limit
 * is active. It uses the same detection states as the download side: 0 means unchecked, 1 means
 * this sink started a measurement, and 2 means finished or not needed. Unlike the download side,
 * the full byteCount is written first and only then charged to the limiter.
 */
package com.heytap.okhttp.extension.factory

import okio.Buffer
import okio.ForwardingSink
import okio.Sink

internal class UploadMeterSink constructor(
        private val owner: MeteredRequestBody,
        delegate: Sink) : ForwardingSink(delegate) {

    private var state = 0

    private fun startDetectOnce() {
        if (state == 0 && owner.speedDetector.isUpStale()) {
            synchronized(SpeedDetector::class.java, fun() {
                if (owner.speedDetector.isUpStale()) {
                    owner.speedDetector.startUpSpeedDetect()
                    state = 1
                }
            })
        }
    }

    override fun write(source: Buffer, byteCount: Long) {
        if (!owner.speedManager.isUpLimited()) {
            super.write(source, byteCount)
        } else {
            owner.speedManager.waitForUpDeadline()
            startDetectOnce()
            super.write(source, byteCount)
            if (state == 0 || state == 1 && !owner.speedDetector.isUpSpeedDetecting()) {
                state = 2
            }
            // Skipping the charge in state 1 keeps the measurement free of throttled traffic;
            // after that, the measured upSpeed sizes each chunk's wait.
            if (state != 1) {
                owner.speedManager.throttleUp(owner.speedDetector.upSpeed, byteCount)
            }
        }

        owner.speedDetector.isThrottled()
    }

}
