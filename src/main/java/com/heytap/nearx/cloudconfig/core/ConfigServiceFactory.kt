/*
 * Chooses the tracer for a config from its configType and is the default TracerFactory held by
 * Tracer.TracerHolder.
 */
package com.heytap.nearx.cloudconfig.core

import android.content.Context
import com.heytap.nearx.cloudconfig.adapter.ConfigTraceService
import com.heytap.nearx.cloudconfig.adapter.EntityDBProvider
import com.heytap.nearx.cloudconfig.adapter.LocalFileProvider
import com.heytap.nearx.cloudconfig.bean.ConfigTrace

internal class ConfigServiceFactory internal constructor() : Tracer.TracerFactory<Any> {
    fun createService(context: Context, configTrace: ConfigTrace): Tracer<*>? {
        // Type 1 and any unknown type give EntityDBProvider, 2 gives ConfigTraceService, and 3
        // gives LocalFileProvider; for example, configType 0 falls through to the database
        // provider. Every path returns a new object, so the result is never null despite the
        // nullable return type.
        when (configTrace.configType) {
            1 -> {
                return EntityDBProvider(context, configTrace)
            }
            2 -> {
                return ConfigTraceService(configTrace)
            }
            3 -> {
                return LocalFileProvider(configTrace)
            }
            else -> {
            }
        }
        return EntityDBProvider(context, configTrace)
    }
}
