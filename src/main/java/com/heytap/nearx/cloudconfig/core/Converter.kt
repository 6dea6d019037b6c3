package com.heytap.nearx.cloudconfig.core

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import java.lang.reflect.Type

interface Converter<F, T> {

    /** The stored value converted to the target type; null when it can't be. */
    fun toObject(value: F): T?

    open class ConverterFactory {
        @Suppress("UNUSED_PARAMETER", "UNCHECKED_CAST")
        open fun <In, Out> createConverter(retrofit: CloudConfigCtrl, inType: Type, outType: Type): Converter<In, Out>? {
            return null
        }
    }

    open class ConverterDefaults {
    }
}
