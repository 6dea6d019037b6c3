/*
 * A shared factory, reachable only through INSTANCE, that creates a new DefaultLoader on every
 * invoke.
 */
package com.heytap.nearx.cloudconfig.configfile

internal class DefaultLoaderProvider private constructor() : Function0<DefaultLoader?> {
    override fun invoke(): DefaultLoader {
        return DefaultLoader()
    }

    companion object {
        val INSTANCE = DefaultLoaderProvider()
    }
}
