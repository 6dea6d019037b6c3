package com.heytap.nearx.cloudconfig.bean

/**
 * One file of a folder config, as listed in its TapManifest, with its path once resolved.
 */
data class ConfigFile(val fileName: String? = null, val filePath: String? = null)
