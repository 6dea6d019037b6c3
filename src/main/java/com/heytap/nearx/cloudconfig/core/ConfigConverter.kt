package com.heytap.nearx.cloudconfig.core

/**
 * Translates query conditions written with entity field names into stored column names.
 */
interface ConfigConverter<In, Out> {
    fun toQueryMap(value: In): Out
}
