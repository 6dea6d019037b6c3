package com.heytap.nearx.cloudconfig.bean

/**
 * A config known to the SDK: its id (the config code), type (1 database, 2 file, 3 plugin) and
 * version.
 */
data class ConfigItem(val configId: String = "", val type: Int = 0, val version: Int = 0) {
    val configCode: String
        get() = configId

    val configType: Int
        get() = type
}
