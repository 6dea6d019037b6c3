package com.heytap.nearx.cloudconfig.util2

import common.core.log.SyncDebugConfig

object CloudLogger {

    /**
     * Calls are dropped until setLogger runs; the last logger set wins.
     */
    private var logger: SyncDebugConfig? = null

    fun setLogger(logger: SyncDebugConfig) {
        CloudLogger.logger = logger
    }

    fun error(tag: String, format: String, throwable: Throwable?, vararg obj: Any?) {
        logger?.e(tag, format, throwable, *obj)
    }

    fun warn(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
        logger?.w(tag, format, throwable, *obj)
    }
}
