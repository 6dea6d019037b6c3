package com.heytap.okhttp.extension.metrics

import sdk.network.common.model.AttachInfo
import okhttp3.Request

// A request without attach info counts as attached.
fun isAttached(request: Request): Boolean {
    // Request.tag returns null when no AttachInfo tag was set.
    val info = request.tag(AttachInfo::class.java)
    return info?.isAttached() ?: true
}
