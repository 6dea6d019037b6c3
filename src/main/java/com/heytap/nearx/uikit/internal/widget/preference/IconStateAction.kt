/*
 * A callable that sets a preference's end icon from the owner's end icon type, which it reads on
 * each call rather than at construction. Type 1 shows the next arrow. Type 2 shows the more icon
 * and replaces its layout params with wrap-content ones that carry a 16dp start margin and a -4dp
 * end margin, which is 48px and -12px at density 3. Any other type leaves the view unchanged.
 */
package com.heytap.nearx.uikit.internal.widget.preference

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.utils.DrawableUtils

internal class IconStateAction(
    private val owner: NearEndIconPreference,
    private val iconView: View,
    private val context: Context
) : () -> Unit {

    override fun invoke() {
        // iconView must be an ImageView for either type, or the cast throws.
        if (NearEndIconPreference.getEndIconType(owner) == 1) {
            (iconView as ImageView).setImageDrawable(DrawableUtils.getDrawable(context, R.drawable.nx_color_btn_next))
        } else if (NearEndIconPreference.getEndIconType(owner) == 2) {
            (iconView as ImageView).setImageDrawable(DrawableUtils.getDrawable(context, R.drawable.nx_color_btn_more))
            val iconLp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            iconLp.marginEnd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -4f, context.resources.displayMetrics).toInt()
            iconLp.marginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics).toInt()
            iconView.setLayoutParams(iconLp)
        }
    }
}
