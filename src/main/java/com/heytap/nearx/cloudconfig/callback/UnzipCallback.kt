package com.heytap.nearx.cloudconfig.callback

/**
 * Told when unpacking a plugin archive fails: the failing step (-7) and the error.
 */
interface UnzipCallback {
    fun reportCode(code: Int)

    fun onError(t: Throwable)
}
