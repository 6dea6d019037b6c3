package com.heytap.nearx.cloudconfig.bean

import org.json.JSONObject

/**
 * What a folder config holds: its id and version, its files, extra values from the manifest,
 * and whether it could be read ([sourceType] 0 read from the folder, 1 removed or stopped, 2
 * illegal).
 */
data class ConfigResult(
    val configId: String = "",
    val version: Int = -1,
    val configFiles: List<ConfigFile> = emptyList(),
    val extra: Map<String, String>? = null,
    val isSuccess: Boolean = false,
    val sourceType: Int = 0
) {
    companion object {
        /**
         * Reads a TapManifest (JSON: configId, version, files [{fileName}], extra {k: v}).
         */
        @JvmStatic
        fun fromBytes(bytes: ByteArray): ConfigResult {
            val json = JSONObject(String(bytes, Charsets.UTF_8))
            val files = ArrayList<ConfigFile>()
            json.optJSONArray("files")?.let { array ->
                for (i in 0 until array.length()) {
                    array.optJSONObject(i)?.optString("fileName")?.takeIf { it.isNotEmpty() }?.let {
                        files.add(ConfigFile(it))
                    }
                }
            }
            val extra = HashMap<String, String>()
            json.optJSONObject("extra")?.let { obj ->
                obj.keys().forEach { key -> extra[key] = obj.optString(key) }
            }
            return ConfigResult(json.optString("configId"), json.optInt("version", -1), files, extra)
        }
    }
}
