/*
 * Offers getters for preferences, DNS config, strategy and executor, and every one returns null
 * here, so callers must handle null.
 */
package com.heytap.httpdns.support

import android.content.SharedPreferences
import java.util.concurrent.ExecutorService
import shared.common.core.Strategy
import shared.common.core.config.DnsConfig

internal class Dependencies {
    fun getPrefs(): SharedPreferences? {
        return null
    }

    fun getDnsConfig(): DnsConfig? {
        return null
    }

    fun getStrategy(): Strategy? {
        return null
    }

    fun getExecutor(): ExecutorService? {
        return null
    }
}
