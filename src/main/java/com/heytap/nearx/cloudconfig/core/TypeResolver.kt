package com.heytap.nearx.cloudconfig.core

interface TypeResolver {

    fun getTypeInfo(clazz: Class<*>): Pair<String, Int>

    companion object {
        @JvmField
        val DEFAULT: TypeResolverHolder = TypeResolverHolder
    }

    object TypeResolverHolder {
        /**
         * Built once on first holder access; never null despite its nullable type.
         */
        private val DEFAULT_RESOLVER: TypeResolver? = DefaultTypeResolver()

        fun getDefault(): TypeResolver? {
            return DEFAULT_RESOLVER
        }
    }
}
