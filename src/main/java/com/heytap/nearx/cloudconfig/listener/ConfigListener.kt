package com.heytap.nearx.cloudconfig.listener

/**
 * Told how the unpacking of a downloaded config goes: status 2 unpacking, 3 checking, 4 ready
 * (with the stored path), and any error.
 */
interface ConfigListener {
    fun setStatus(status: Int)

    fun setStatus(status: Int, path: String)

    fun reportError(t: Throwable)
}
