/*
 * Declares a top-level init function whose body is empty.
 */
package com.heytap.okhttp.extension.util

fun init() {
}
