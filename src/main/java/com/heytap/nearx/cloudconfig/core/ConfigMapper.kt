package com.heytap.nearx.cloudconfig.core

interface ConfigMapper {
    /**
     * The result of this step (a path, a parsed result, a manifest...); the loader that wraps the
     * step casts it to its own result type.
     */
    fun getValue(): Any
}
