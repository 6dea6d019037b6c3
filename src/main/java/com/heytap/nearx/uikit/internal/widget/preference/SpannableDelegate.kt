package com.heytap.nearx.uikit.internal.widget.preference

import androidx.preference.PreferenceViewHolder

/**
 * Applies trim and expand text styling, with counts and colors, to a bound row.
 */
abstract class SpannableDelegate {
    abstract fun bindSpannable(
        holder: PreferenceViewHolder,
        textTrimCount: Int,
        textTrimColor: Int,
        textOpenCount: Int,
        textOpenColor: Int
    )
}
