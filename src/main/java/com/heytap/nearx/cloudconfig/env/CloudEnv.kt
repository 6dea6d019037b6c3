package com.heytap.nearx.cloudconfig.env

/**
 * Hosts of the config server. They are settings, never built in: the system property
 * "cloudconfig.host.<region>" ("cn", "in", "sg", "eu"), else "cloudconfig.host" for any area,
 * holding "http[s]://host[:port]". With no host the SDK makes no request.
 */
object CloudEnv {

    @JvmStatic
    fun getChinaHost(): String = getAreaHost("cn")

    @JvmStatic
    fun getAreaHost(regionCode: String): String {
        val region = regionCode.lowercase()
        return System.getProperty("cloudconfig.host.$region")?.trimEnd('/')
            ?: System.getProperty("cloudconfig.host")?.trimEnd('/')
            ?: ""
    }
}
