/*
 * Picks the default end icon for a NearEndIconPreference row that has no custom icon. The caller
 * builds it per bind and calls invoke() once. It reads the owner's icon type through the companion
 * accessor. Type 1 shows the next arrow. Type 2 shows the more icon and replaces the view's layout
 * params. Any other type leaves the view untouched.
 */
package com.heytap.nearx.uikit.internal.widget.preference

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.utils.DrawableUtils

internal class EndIconUpdater(
    private val owner: NearEndIconPreference,
    private val iconView: View,
    private val context: Context
) : () -> Unit {

    /**
     * iconView is cast to ImageView, so callers must pass one; NearEndIconPreference checks this
     * before building the updater.
     */
    override fun invoke() {
        when {
            NearEndIconPreference.getEndIconType(owner) == 1 -> {
                DrawableUtils.getDrawable(
                    context,
                    R.drawable.nx_color_btn_next
                ).let {
                    (iconView as ImageView).setImageDrawable(it)
                }
            }
            NearEndIconPreference.getEndIconType(owner) == 2 -> {
                DrawableUtils.getDrawable(
                    context,
                    R.drawable.nx_color_btn_more
                ).let {
                    (iconView as ImageView).setImageDrawable(it)
                    // New wrap-content params replace whatever the layout gave the icon, so any
                    // other margins or weight it had are dropped.
                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    // A -4dp end margin lets the icon extend 4dp past the end of its slot; at
                    // density 3.0 this is -12px, and toInt truncates any fraction toward zero.
                    params.marginEnd = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, -4f, context.resources.displayMetrics
                    ).toInt()
                    // At density 3.0 the 16dp start margin is 48px.
                    params.marginStart = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics
                    ).toInt()
                    iconView.layoutParams = params
                }
            }
        }
    }
}
