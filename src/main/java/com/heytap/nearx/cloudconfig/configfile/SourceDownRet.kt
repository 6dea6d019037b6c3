/*
 * Download result: a validity flag, the payload file path, and the config item it belongs to.
 */
package com.heytap.nearx.cloudconfig.configfile

import com.heytap.nearx.cloudconfig.bean.ConfigItem

data class SourceDownRet(val isDataValid: Boolean = false, val tempConfigFile: String? = "",
                         val updateConfig: ConfigItem? = null)
