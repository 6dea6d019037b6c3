/*
 * Factory that builds a ResultLoader whose mapper is the given ConfigItemDownloader.
 */
package com.heytap.nearx.cloudconfig.configfile

internal class ResultLoaderProvider(private val parser: ConfigItemDownloader) : Function0<ResultLoader?> {
    override fun invoke(): ResultLoader {
        return ResultLoader(this, parser)
    }
}
