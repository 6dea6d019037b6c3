package com.heytap.common.util

/**
 * Stand-in for the vendor network SDK's clock helper.
 */
object TimeUtil {
    @JvmStatic
    fun currentTime(): Long = System.currentTimeMillis()
}
