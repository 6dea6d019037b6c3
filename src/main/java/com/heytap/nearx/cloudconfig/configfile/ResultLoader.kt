package com.heytap.nearx.cloudconfig.configfile

import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import com.heytap.nearx.cloudconfig.core.ConfigMapper

/**
 * Loader backed by [ConfigItemDownloader]. Turns an [UpdateConfigItem]
 * into a [SourceDownRet].
 *
 * @see [ConfigLoader]
 *
 * @see [com.heytap.nearx.cloudconfig.bean.UpdateConfigItem]
 */
class ResultLoader internal constructor(provider: ResultLoaderProvider, mapper: ConfigMapper) : ConfigLoader<UpdateConfigItem, SourceDownRet>(mapper)
