package com.heytap.httpdns.domainUnit

import java.util.concurrent.ConcurrentHashMap

/**
 * The domain unit set each host belongs to; empty when unknown.
 */
class DomainUnitCache {

    private val units = ConcurrentHashMap<String, String>()

    fun getDomainUnit(host: String): String {
        return units[host] ?: ""
    }
}
