package com.heytap.nearx.cloudconfig.bean

import java.lang.reflect.Type

/**
 * One query of a config service method: the config, the method's return type, entity type and
 * entity class ([returnType] in that order), the request parameters and the query conditions.
 */
class RequestParams(val configId: String, val returnType: List<Type> = emptyList()) {
    /** Parameters set by the method's annotated arguments. */
    val paramMap: MutableMap<String, String> = HashMap()

    /** Column conditions of a database query: equal, like, and the others. */
    var queryMap: MutableMap<String, String>? = null
    var extraMap: MutableMap<String, String>? = null
    var equalMap: MutableMap<String, String>? = null
    var likeMap: MutableMap<String, String>? = null

    /** The value returned when the query finds nothing. */
    var value: Any? = null

    /** The entity type the method returns (List when it returns a list). */
    val resultType: Type?
        get() = returnType.getOrNull(1)

    /** The entity class stored rows are converted to. */
    val queryKey: Type?
        get() = returnType.getOrNull(2)

    var areaHost: String = ""

    val keys: Set<String>
        get() = paramMap.keys

    val values: Collection<String>
        get() = paramMap.values

    fun addParam(key: String, value: String) {
        paramMap[key] = value
    }

    fun putParam(key: String, value: String) {
        paramMap[key] = value
    }

    override fun toString(): String = "RequestParams(configId=$configId, params=$paramMap, query=$queryMap, extra=$extraMap)"
}
