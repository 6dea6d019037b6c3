/*
 * Contract for reporting a statistics map with an app key and secret for a context.
 */
package com.heytap.nearx.cloudconfig.core

import android.content.Context

interface ConfigEventSink {
  fun report(
    context: Context,
    app_key: String,
    app_secret: String,
    statMap: Map<String, String>
  )
}
