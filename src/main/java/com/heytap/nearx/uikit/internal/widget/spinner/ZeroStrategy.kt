/*
 * Combiner that ignores both widths and always returns 0.
 */
package com.heytap.nearx.uikit.internal.widget.spinner

internal class ZeroStrategy : Combiner {
    override fun combine(aW: Int, bW: Int): Int {
        return 0
    }
}
