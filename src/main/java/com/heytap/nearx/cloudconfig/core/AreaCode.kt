/*
 * Maps each service area to its config host and builds the update-check URL from that host; CN
 * takes the China host, and every other area passes its region code.
 */
package com.heytap.nearx.cloudconfig.core

import com.heytap.nearx.cloudconfig.adapter.ConfigUrl
import com.heytap.nearx.cloudconfig.env.CloudEnv
import com.heytap.nearx.cloudconfig.util2.CloudLogger

enum class AreaCode(private val regionCode: String) {
    CN("cn"),
    EU("eu"),
    SA("in"),
    SEA("sg");

    fun getAreaUrl(): ConfigUrl {
        return ConfigUrl(getBaseUrl() + "/v2/checkUpdate")
    }

    fun getBaseUrl(): String {
        return try {
            when (this) {
                CN -> {
                    CloudEnv.getChinaHost()
                }
                else -> {
                    CloudEnv.getAreaHost(regionCode)
                }
            }
        } catch (e: Throwable) {
            CloudLogger.error("AreaCode", "无效的url, 请确保您已接入 cloudconfig-env 模块", e)
            ""
        }
    }

}
