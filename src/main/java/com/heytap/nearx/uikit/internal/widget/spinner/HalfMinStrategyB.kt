/*
 * Same rule as HalfMinStrategyA; for example, combine(10, 5) gives 5 / 2 = 2.
 */
package com.heytap.nearx.uikit.internal.widget.spinner

internal class HalfMinStrategyB : Combiner {
    override fun combine(aW: Int, bW: Int): Int = if (aW >= bW) bW / 2 else aW / 2
}
