/*
 * Starts router.activity with the route's URI, fragment and extra bundle under fixed extra keys,
 * adds the route's flags, and always returns true to report the route as handled.
 */
package com.heytap.webview.extension.handler

import android.content.Context
import android.content.Intent
import com.heytap.webview.extension.activity.RouterData

class IntentRouter : RouteHandler {
    override fun route(context: Context, router: RouterData): Boolean {
        val intent = Intent(context, router.activity)
                .putExtra("\$webext_uri", router.uri)
                .putExtra("\$webext_fragment", router.fragment)
                .putExtra("\$webext_ext_bundle", router.extBundle)
                .addFlags(router.flag)
        context.startActivity(intent)
        return true
    }
}
