/*
 * Creates a new fixed pool of two threads on every call, for use as a lazy initializer.
 */
package com.heytap.okhttp.extension.factory

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object TaskExecutorFactory : () -> ExecutorService {
    override fun invoke(): ExecutorService =
        Executors.newFixedThreadPool(2)
}
