/*
 * Reports a statistics map with an app key and secret, plus an integer code.
 */
package com.heytap.nearx.cloudconfig.core

import android.content.Context

interface ConfigEventSinkWithCode {
  fun reportWithCode(
    context: Context,
    code: Int,
    app_key: String,
    app_secret: String,
    statMap: Map<String, String>
  )
}
