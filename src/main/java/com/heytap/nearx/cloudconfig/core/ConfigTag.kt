package com.heytap.nearx.cloudconfig.core

import base.common.log.Logger
import com.heytap.nearx.cloudconfig.ApiEnv

/**
 * Takes custom type resolvers for config entity classes.
 */
interface ConfigTag {
    fun registerConfigParsers(configParser: TypeResolver?, apiEnv: ApiEnv, logger: Logger, vararg clazz: Class<*>)
}
