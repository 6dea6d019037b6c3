package com.heytap.nearx.cloudconfig.bean

/**
 * One config in a check-update answer: its code, type (1 database, 2 file, 3 plugin), the
 * newest version (-1 removed, -2 illegal, 0 stopped), the download url of that version and its
 * download network (1 Wi-Fi only). Wire fields: 1 configCode, 2 type, 3 version, 4 url,
 * 5 networkType.
 */
data class UpdateConfigItem(
    val configCode: String? = null,
    val type: Int? = null,
    val version: Int? = null,
    val url: String? = null,
    val networkType: Int? = null
) {
    companion object {
        internal fun decode(bytes: ByteArray): UpdateConfigItem {
            val reader = ProtoReader(bytes)
            var configCode: String? = null
            var type: Int? = null
            var version: Int? = null
            var url: String? = null
            var networkType: Int? = null
            while (reader.hasNext()) {
                val (field, wireType) = reader.tag()
                when (field) {
                    1 -> configCode = reader.string()
                    2 -> type = reader.int()
                    3 -> version = reader.int()
                    4 -> url = reader.string()
                    5 -> networkType = reader.int()
                    else -> reader.skip(wireType)
                }
            }
            return UpdateConfigItem(configCode, type, version, url, networkType)
        }
    }
}
