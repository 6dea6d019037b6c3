/*
 * Dot-indicator style that paints every dot with one tinted drawable and reports its divider as
 * disabled with no style resource.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.utils.DrawableUtils

class ColorDotIndicatorStyle : DividerStyle {
    override fun getDividerColor(context: Context): Int {
        // Black with alpha 200 of 255, about 78% opaque.
        return Color.argb(200, 0, 0, 0)
    }

    override fun applyDivider(context: Context, dotView: ImageView, color: Int, selected: Boolean) {
        val backDrawable = DrawableUtils.getDrawable(context, R.drawable.nx_page_indicator_dot)
        // When the drawable lookup yields null, the dot keeps whatever image it had; selected is
        // ignored, so selected and unselected dots look the same.
        if (backDrawable != null) {
            backDrawable.setTint(color)
            dotView.setImageDrawable(backDrawable)
        }
    }

    override fun getStyleResId(): Int {
        // Returns -1 in place of a style resource id.
        return -1
    }

    override fun isDividerEnabled(): Boolean {
        return false
    }
}
