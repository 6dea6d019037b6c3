/*
 * Returns half the smaller width, truncated by integer division: combine(7, 10) gives 3.
 */
package com.heytap.nearx.uikit.internal.widget.spinner

internal class HalfMinStrategyA : Combiner {
    override fun combine(aW: Int, bW: Int): Int {
        return if (aW >= bW) bW / 2 else aW / 2
    }
}
