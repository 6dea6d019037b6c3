/*
 * Creates a new scheduled thread pool with two core threads on every call, so it can serve as a
 * lazy initializer.
 */
package com.heytap.okhttp.extension.factory

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

internal object CallbackExecutorFactory : () -> ScheduledExecutorService {
    override fun invoke(): ScheduledExecutorService =
            Executors.newScheduledThreadPool(2)
}
