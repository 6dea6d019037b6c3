/*
 * Holds four list-item background drawables in head, middle, tail and full order, exposed to Java
 * through @JvmField as a static field.
 */
package com.heytap.nearx.uikit.internal.widget.preference

import com.heytap.nearx.uikit.R

object PreferenceBackgrounds {
    @JvmField
    val backgrounds = intArrayOf(
        R.drawable.nx_listitem_backgroud_head,
        R.drawable.nx_listitem_backgroud_middle,
        R.drawable.nx_listitem_backgroud_tail,
        R.drawable.nx_listitem_backgroud_full
    )
}
