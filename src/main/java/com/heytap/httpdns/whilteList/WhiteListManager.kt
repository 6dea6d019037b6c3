package com.heytap.httpdns.whilteList

import com.heytap.httpdns.support.HostSet

/**
 * The hosts that HTTP DNS handles, kept in the process-wide HostSet.
 */
internal class WhiteListManager {

    fun addToWhiteList(host: String) {
        HostSet.add(host)
    }

    fun isInWhiteList(host: String): Boolean {
        return HostSet.contains(host)
    }
}
