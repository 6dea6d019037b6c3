package com.heytap.nearx.cloudconfig.bean

/**
 * One config asked for in a check-update request: its code and the locally stored version.
 * Wire fields: 1 configCode, 2 version.
 */
data class CheckUpdateConfigItem(val configCode: String?, val version: Int?) {
    internal fun encode(): ByteArray = ProtoWriter().apply {
        string(1, configCode)
        int(2, version)
    }.toByteArray()
}
