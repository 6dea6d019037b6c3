package com.heytap.nearx.cloudconfig.request.configfile

import java.util.concurrent.CopyOnWriteArraySet

/**
 * The config ids whose local files are being checked right now.
 */
class ConfigFileChecker private constructor() {
    private val checking = CopyOnWriteArraySet<String>()

    fun isChecking(configId: String): Boolean = checking.contains(configId)

    companion object {
        private val INSTANCE = ConfigFileChecker()

        @JvmStatic
        fun getInstance(): ConfigFileChecker = INSTANCE
    }
}
