package com.heytap.nearx.cloudconfig

/**
 * System property keys that may hold the device's region code, in the order they are asked.
 */
object RegionCodes {
    /** The region the user chose. */
    @JvmStatic
    fun userRegionCodeKey(): String = "persist.sys.user.region"

    /** The region the device was last located in. */
    @JvmStatic
    fun trackRegionCodeKey(): String = "persist.sys.track.region"
}
