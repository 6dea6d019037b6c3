/*
 * Orders char sequences by delegating to the comparator that NearTouchSearchView supplies.
 */
package com.heytap.nearx.uikit.widget

internal object CharSequenceComparator : Comparator<CharSequence> {

    override fun compare(lhs: CharSequence?, rhs: CharSequence?): Int {
        return NearTouchSearchView.comparator().compare(lhs, rhs)
    }
}
