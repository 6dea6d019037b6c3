/*
 * Contract for logging an error message together with its throwable.
 */
package com.heytap.nearx.cloudconfig.core

interface ErrorLogger {
    fun logError(message: String, throwable: Throwable)
}
