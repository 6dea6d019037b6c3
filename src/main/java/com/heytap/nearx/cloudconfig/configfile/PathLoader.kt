package com.heytap.nearx.cloudconfig.configfile

import com.heytap.nearx.cloudconfig.core.ConfigMapper

/**
 * Loader backed by [ConfigFileDecompressor]. Returns the current configFilePath.
 *
 * @see ConfigLoader
 */
class PathLoader internal constructor(provider: PathLoaderProvider, mapper: ConfigMapper) : ConfigLoader<SourceDownRet, String>(mapper)
