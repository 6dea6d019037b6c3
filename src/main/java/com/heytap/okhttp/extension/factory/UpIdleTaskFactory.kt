/*
 * Creates a new UpIdleTask tied to this factory on each call.
 */
package com.heytap.okhttp.extension.factory

internal class UpIdleTaskFactory(
        val detector: SpeedDetector
) : () -> Runnable {
    override fun invoke(): Runnable {
        return UpIdleTask(this)
    }
}
