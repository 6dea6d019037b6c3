/*
 * Receives failures; sources forward upstream errors only to subscribers implementing this.
 */
package com.heytap.nearx.cloudconfig.rx

interface ErrorHandler{
    fun onError(e:Throwable)
}
