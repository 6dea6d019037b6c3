/*
 * Factory used by ConfigFileDecompressor's lazy loader to build a PathLoader around it.
 */
package com.heytap.nearx.cloudconfig.configfile

internal class PathLoaderProvider(private val decompressor: ConfigFileDecompressor) : Function0<PathLoader> {
    override fun invoke(): PathLoader {
        return PathLoader(this, decompressor)
    }
}
