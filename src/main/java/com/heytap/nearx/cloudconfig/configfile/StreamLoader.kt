package com.heytap.nearx.cloudconfig.configfile

import com.heytap.nearx.cloudconfig.core.ConfigMapper
import java.io.InputStream

/**
 * Loader backed by [ConfigStreamParser]. Turns an [InputStream]
 * into a [SourceDownRet].
 *
 * @see [ConfigLoader]
 */
class StreamLoader internal constructor(provider: StreamLoaderProvider, mapper: ConfigMapper) : ConfigLoader<InputStream, SourceDownRet>(mapper)
