package com.heytap.nearx.cloudconfig.configfile

import com.heytap.nearx.cloudconfig.core.ConfigMapper

/**
 * Loader backed by [DbFileVerifier]. Returns whether the database
 * file can be opened, together with its path.
 *
 * @see [ConfigLoader]
 */
class ValidationLoader internal constructor(provider: ValidationLoaderProvider, mapper: ConfigMapper) : ConfigLoader<SourceDownRet, Pair<Boolean, String>>(mapper)
