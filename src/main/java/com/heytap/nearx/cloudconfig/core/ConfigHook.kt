package com.heytap.nearx.cloudconfig.core

/**
 * Where the config files are kept.
 */
interface ConfigHook {
    /**
     * Path of a config's stored copy: source 1 database, 2 file, 3 folder; any other source gives
     * a new temp file path ending with [endfix].
     */
    fun buildConfigPath(configId: String, version: Int, source: Int = 0, endfix: String = ""): String
}
