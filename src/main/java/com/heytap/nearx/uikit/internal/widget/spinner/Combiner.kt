/*
 * Defines one operation that merges two integer widths into a single integer.
 */
package com.heytap.nearx.uikit.internal.widget.spinner

interface Combiner {
    fun combine(aW: Int, bW: Int): Int
}
