/*
 * Supplies a converter only when the input type is exactly CoreEntity, building an
 * EntityConverterImpl for the requested output type with no annotations. Any other input type gets
 * null.
 */
package com.heytap.nearx.cloudconfig.adapter

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.core.Converter
import java.lang.reflect.Type

internal class CoreEntityConverterFactory : Converter.ConverterFactory() {
    override fun <In : Any?, Out : Any?> createConverter(retrofit: CloudConfigCtrl, inType: Type, outType: Type): Converter<In, Out>? {
        if (inType == CoreEntity::class.java) {
            return EntityConverterImpl<Out>(
                    outType,
                    arrayOf(),
                    retrofit) as Converter<In, Out>?
        }
        return null
    }
}
