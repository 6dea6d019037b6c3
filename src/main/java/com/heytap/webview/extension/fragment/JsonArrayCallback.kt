/*
 * Hands a JSON array to the owner's handler, skipping null data or a fragment with no attached
 * activity.
 */
package com.heytap.webview.extension.fragment

import org.json.JSONArray

internal class JsonArrayCallback(private val owner: ExtensionFragment) : Function1<JSONArray?, Unit> {
    override fun invoke(data: JSONArray?) {
        if (data != null && owner.webExtFragment.activity != null) {
            owner.handleJsonArray(data)
        }
    }
}
