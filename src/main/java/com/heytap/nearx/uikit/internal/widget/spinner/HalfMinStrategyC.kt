/*
 * Returns half the smaller width; when the widths are equal, the result is bW / 2.
 */
package com.heytap.nearx.uikit.internal.widget.spinner

internal class HalfMinStrategyC : Combiner {
    override fun combine(aW: Int, bW: Int): Int = if (aW >= bW) bW / 2 else aW / 2
}
