package com.heytap.nearx.cloudconfig.bean

import org.json.JSONObject

/**
 * The TapManifest of a plugin config: each plugin file's name and MD5.
 */
data class PluginManifest(val plugins: List<PluginInfo> = emptyList()) {

    data class PluginInfo(val name: String? = null, val md5: String? = null)

    companion object {
        /**
         * Reads the manifest JSON {"plugins": [{"name": .., "md5": ..}]}; null when it is not
         * valid.
         */
        @JvmStatic
        fun parse(bytes: ByteArray): PluginManifest? {
            return try {
                val array = JSONObject(String(bytes, Charsets.UTF_8)).optJSONArray("plugins")
                        ?: return PluginManifest()
                val plugins = ArrayList<PluginInfo>()
                for (i in 0 until array.length()) {
                    val item = array.optJSONObject(i) ?: continue
                    plugins.add(PluginInfo(item.optString("name").ifEmpty { null }, item.optString("md5").ifEmpty { null }))
                }
                PluginManifest(plugins)
            } catch (e: Exception) {
                null
            }
        }
    }
}
