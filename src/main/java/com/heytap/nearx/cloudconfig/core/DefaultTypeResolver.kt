package com.heytap.nearx.cloudconfig.core

import com.heytap.nearx.cloudconfig.meta.ConfigClass

/**
 * Reads the config code and type from the class's @ConfigClass; ("", 0) without one.
 */
internal class DefaultTypeResolver : TypeResolver {
    override fun getTypeInfo(clazz: Class<*>): Pair<String, Int> {
        val annotation = clazz.getAnnotation(ConfigClass::class.java) ?: return "" to 0
        return annotation.configCode to annotation.type
    }
}
