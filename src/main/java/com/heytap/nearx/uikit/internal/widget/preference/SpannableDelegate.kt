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

    /** Pads the row; the preference passes its attribute paddings on every bind. */
    open fun applyPadding(holder: PreferenceViewHolder, start: Int, top: Int, end: Int, bottom: Int) {
        holder.itemView.setPaddingRelative(start, top, end, bottom)
    }
}
