/*
 * Parses the stored string as a JSONArray on every call and throws JSONException if the text is
 * malformed.
 */
package com.heytap.webview.extension.fragment

import org.json.JSONArray

internal class ParsedJsonProvider(
    private val json: String
) : Function0<JSONArray> {
    override fun invoke(): JSONArray = JSONArray(json)
}
