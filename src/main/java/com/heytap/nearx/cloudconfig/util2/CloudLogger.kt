/*
 * Forwards error and warning logs to one Logger set through setLogger; until one is set, every
 * call is dropped silently, and a later setLogger replaces the earlier one.
 */
package com.heytap.nearx.cloudconfig.util2

import base.common.log.Logger as SyncDebugConfig

object CloudLogger {

    private var logger: SyncDebugConfig? = null

    fun setLogger(logger: SyncDebugConfig) {
        CloudLogger.logger = logger
    }

    fun error(tag: String, message: String, t: Throwable?, vararg obj: Any?) {
        logger?.e(tag, message, t, *obj)
    }

    fun warn(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
        logger?.w(tag, format, throwable, *obj)
    }
}
