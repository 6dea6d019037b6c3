/*
 * Dot-indicator style that takes its color from the theme and marks the selected dot with a
 * stroked drawable, with dividers enabled.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.widget.ImageView
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.utils.DrawableUtils
import com.heytap.nearx.uikit.utils.ThemeColorUtils

class ThemeTintDotIndicatorStyleBasic : DividerStyle {
    override fun getDividerColor(context: Context): Int {
        // Returns 0 (fully transparent) when the theme lacks nxTintControlNormal.
        return ThemeColorUtils.getAttrColor(context, R.attr.nxTintControlNormal, 0)
    }

    override fun applyDivider(context: Context, dotView: ImageView, color: Int, selected: Boolean) {
        // The color argument is ignored; the dot's look comes only from the selected flag.
        dotView.setImageDrawable(
            DrawableUtils.getDrawable(
                context,
                if (selected) R.drawable.nx_page_indicator_dot_stroke else R.drawable.nx_page_indicator_dot
            )
        )
    }

    override fun getStyleResId(): Int {
        // Returns -1 in place of a style resource id.
        return -1
    }

    override fun isDividerEnabled(): Boolean {
        return true
    }
}
