/*
 * Resolves a class to a pair of a string and an integer; @JvmField makes DEFAULT a static field,
 * so Java callers can reach the holder directly.
 */
package com.heytap.nearx.cloudconfig.core

interface TypeResolver {

    fun getTypeInfo(clazz: Class<*>): Pair<String, Int>

    companion object {
        @JvmField
        val DEFAULT: TypeResolverHolder = TypeResolverHolder
    }

    /**
     * The default resolver; it answers through the shared [DefaultTypeResolver].
     */
    object TypeResolverHolder : TypeResolver {
        private val DEFAULT_RESOLVER: TypeResolver? = DefaultTypeResolver()

        fun getDefault(): TypeResolver? {
            return DEFAULT_RESOLVER
        }

        /**
         * Each call is delegated to the one resolver created when the holder initializes; the !!
         * throws NullPointerException if that resolver is null.
         */
        override fun getTypeInfo(clazz: Class<*>): Pair<String, Int> = DEFAULT_RESOLVER!!.getTypeInfo(clazz)
    }
}
