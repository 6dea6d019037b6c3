package com.heytap.nearx.cloudconfig.configfile

import com.heytap.nearx.cloudconfig.core.ConfigMapper

/**
 * Runs one step ([ConfigMapper]) and hands its result on as [Out]; [In] names what the step
 * reads.
 */
open class ConfigLoader<In, Out>(private val mapper: ConfigMapper) {
    @Suppress("UNCHECKED_CAST")
    fun getValue(): Out = mapper.getValue() as Out
}
