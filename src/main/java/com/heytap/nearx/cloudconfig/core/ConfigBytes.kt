/*
 * Supplies a config's content as a raw byte array.
 */
package com.heytap.nearx.cloudconfig.core

interface ConfigBytes {
    fun getBytes(): ByteArray
}
