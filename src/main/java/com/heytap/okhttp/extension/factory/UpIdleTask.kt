/*
 * Runnable bound to an UpIdleTaskFactory whose run method does nothing.
 */
package com.heytap.okhttp.extension.factory

internal class UpIdleTask(
        private val owner: UpIdleTaskFactory
) : Runnable {
    override fun run() {
    }
}
