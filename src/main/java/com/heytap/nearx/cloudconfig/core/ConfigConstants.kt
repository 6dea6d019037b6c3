/*
 * Holds one shared constant, the text UNKNOWN, read through getUnknownValue.
 */
package com.heytap.nearx.cloudconfig.core

object ConfigConstants {
  private val UNKNOWN_VALUE = "UNKNOWN"

  fun getUnknownValue(): String {
    return UNKNOWN_VALUE
  }
}
