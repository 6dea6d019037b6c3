package com.heytap.nearx.cloudconfig.bean

/**
 * The device and app facts sent with a check-update request (wire fields 1-11 in this order).
 */
data class SystemCondition(
    val channelId: String?,
    val buildNumber: String?,
    val region: String?,
    val model: String?,
    val romVersion: String?,
    val osVersion: String?,
    val androidVersion: String?,
    val brand: String?,
    val packageName: String?,
    val appVersion: Int?,
    val sdkVersion: Int?
) {
    internal fun encode(): ByteArray = ProtoWriter().apply {
        string(1, channelId)
        string(2, buildNumber)
        string(3, region)
        string(4, model)
        string(5, romVersion)
        string(6, osVersion)
        string(7, androidVersion)
        string(8, brand)
        string(9, packageName)
        int(10, appVersion)
        int(11, sdkVersion)
    }.toByteArray()
}
