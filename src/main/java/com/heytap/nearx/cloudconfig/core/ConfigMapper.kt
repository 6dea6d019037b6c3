package com.heytap.nearx.cloudconfig.core

interface ConfigMapper<In, out Out> {
    /**
     * Covariant Out lets a mapper of a subtype stand in for one of its supertype.
     */
    fun getValue():Out
}
