/*
 * Creates a fresh DownSpeedTask tied to this factory's detector on each call.
 */
package com.heytap.okhttp.extension.factory

internal class DownSpeedTaskFactory(
        val detector: SpeedDetector
) : () -> Runnable {
    override fun invoke(): Runnable {
        return DownSpeedTask(this)
    }
}
