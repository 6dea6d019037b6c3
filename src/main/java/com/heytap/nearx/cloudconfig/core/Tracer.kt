/*
 * Records a trace for a config version with an integer trace value and result text; DEFAULT gives
 * static access to the default factory's holder.
 */
package com.heytap.nearx.cloudconfig.core

interface Tracer<T> {

    fun trace(version: String, trace: Int, configResult: String)

    interface TracerFactory<T>

    companion object {
        @JvmField
        val DEFAULT: TracerHolder = TracerHolder
    }

    object TracerHolder {
        /**
         * Built once when TracerHolder is first used, so getFactory always returns this same
         * ConfigServiceFactory.
         */
        private val DEFAULT_FACTORY: TracerFactory<Any>? = ConfigServiceFactory()

        fun getFactory(): TracerFactory<Any>?{
            return DEFAULT_FACTORY
        }
    }
}
