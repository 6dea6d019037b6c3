package com.heytap.nearx.cloudconfig.configfile

import com.heytap.nearx.cloudconfig.bean.ConfigItem2
import com.heytap.nearx.cloudconfig.core.ConfigMapper

/**
 * Loader backed by [ConfigItemDownloader]. Turns a [ConfigItem2]
 * into a [SourceDownRet].
 *
 * @see [ConfigLoader]
 *
 * @see [com.heytap.nearx.cloudconfig.bean.ConfigItem2]
 */
class ResultLoader internal constructor(provider: ResultLoaderProvider, mapper: ConfigMapper) : ConfigLoader<ConfigItem2, SourceDownRet>(mapper)
