package com.heytap.nearx.cloudconfig.listener

import com.heytap.nearx.cloudconfig.callback.UnzipCallback

/**
 * Told how the download of a config goes: step 0 downloading, 1 verifying, 2 unpacking,
 * 3 checking, 4 ready (with the path); negative steps are failures (-6 bad MD5, -101 bad
 * signature); and any error.
 */
interface DownloadListener : UnzipCallback {
    fun report(step: Int)

    fun report(step: Int, path: String)

    fun report(t: Throwable)

    override fun reportCode(code: Int) = report(code)

    override fun onError(t: Throwable) = report(t)
}
