/*
 * Factory used by ConfigStreamParser's lazy loader to build a StreamLoader around it.
 */
package com.heytap.nearx.cloudconfig.configfile

internal class StreamLoaderProvider(private val parser: ConfigStreamParser) : Function0<StreamLoader> {
    override fun invoke(): StreamLoader {
        return StreamLoader(this, parser)
    }
}
