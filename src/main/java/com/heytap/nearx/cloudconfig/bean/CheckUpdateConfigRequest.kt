package com.heytap.nearx.cloudconfig.bean

import okio.ByteString

/**
 * The check-update request. Wire fields: 1 items (repeated), 2 productId, 3 systemCondition,
 * 4 customParams (map entries: 1 key, 2 value); [unknownFields] are written as they are.
 */
data class CheckUpdateConfigRequest(
    val items: List<CheckUpdateConfigItem>,
    val productId: String?,
    val systemCondition: SystemCondition?,
    val customParams: Map<String, String>,
    val unknownFields: ByteString = ByteString.EMPTY
) {
    object ADAPTER {
        fun encode(request: CheckUpdateConfigRequest): ByteArray = ProtoWriter().apply {
            request.items.forEach { bytes(1, it.encode()) }
            string(2, request.productId)
            request.systemCondition?.let { bytes(3, it.encode()) }
            request.customParams.forEach { (k, v) ->
                bytes(4, ProtoWriter().apply {
                    string(1, k)
                    string(2, v)
                }.toByteArray())
            }
            raw(request.unknownFields.toByteArray())
        }.toByteArray()
    }
}
