/*
 * Supplies a SpannableDelegate with an empty bindSpannable; the row is only padded, through the
 * inherited applyPadding.
 */
package com.heytap.nearx.uikit.internal.widget.preference

import androidx.preference.PreferenceViewHolder

class SpannableDelegateFirst : SpannableDelegate() {
    override fun bindSpannable(
        holder: PreferenceViewHolder,
        textTrimCount: Int,
        textTrimColor: Int,
        textOpenCount: Int,
        textOpenColor: Int
    ) {
    }
}
