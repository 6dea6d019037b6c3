package com.heytap.nearx.cloudconfig.bean

/**
 * The check-update answer: 200 when the request was understood, the configs that changed and
 * the product's newest version. Wire fields: 1 code, 2 items (repeated), 3 maxVersion. A
 * response built from an HTTP failure carries only that code.
 */
data class CheckUpdateResponse(
    val code: Int,
    val items: List<UpdateConfigItem>? = null,
    val maxVersion: Int? = null
) {
    object ADAPTER {
        fun decode(bytes: ByteArray): CheckUpdateResponse {
            val reader = ProtoReader(bytes)
            var code = 0
            val items = ArrayList<UpdateConfigItem>()
            var maxVersion: Int? = null
            while (reader.hasNext()) {
                val (field, wireType) = reader.tag()
                when (field) {
                    1 -> code = reader.int()
                    2 -> items.add(UpdateConfigItem.decode(reader.bytes()))
                    3 -> maxVersion = reader.int()
                    else -> reader.skip(wireType)
                }
            }
            return CheckUpdateResponse(code, items, maxVersion)
        }
    }
}
