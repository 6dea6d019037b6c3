package com.heytap.webview.extension.jsapi

import org.json.JSONException
import org.json.JSONObject

/**
 * Arguments of one JsApi call: the JSON object the page passed in.
 * toString() gives that object as JSON text.
 */
class ApiArguments(private val params: JSONObject) {

    constructor() : this(JSONObject())

    /**
     * The whole argument object.
     */
    fun getParams(): JSONObject = params

    /**
     * The value under [key] as text, or null when the key is absent.
     */
    fun getString(key: String): String? = params.optString(key, null)

    fun getString(key: String, defaultValue: String): String = params.optString(key, defaultValue)

    fun getInt(key: String, defaultValue: Int): Int = params.optInt(key, defaultValue)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = params.optBoolean(key, defaultValue)

    override fun toString(): String = params.toString()

    companion object {
        /**
         * Arguments from JSON text; text that is not a JSON object gives empty arguments.
         */
        @JvmStatic
        fun parse(json: String): ApiArguments {
            return try {
                ApiArguments(JSONObject(json))
            } catch (e: JSONException) {
                ApiArguments()
            }
        }
    }
}
