/*
 * Category style for the second theme. It ignores setPaddingEnabled and always applies item
 * padding, uses its own top padding dimension, and restyles the category title when given a
 * colour.
 */
package com.heytap.nearx.uikit.internal.widget.preference

import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.spinner.CategoryDelegate

internal class Theme2CategoryStyle : CategoryDelegate() {

    override fun setPaddingEnabled(paddingEnabled: Boolean) {}

    @DimenRes
    override fun getPaddingTopResId(): Int {
        return R.dimen.NXpreference_category_padding_top_theme2
    }

    override fun setItemPadding(view: PreferenceViewHolder, start: Int, top: Int, end: Int, bottom: Int) {
        view.itemView.setPaddingRelative(start, top, end, bottom)
    }

    /**
     * Only a TextView title is changed. It gets the colour and a 12sp size, loses its vertical
     * padding while keeping the horizontal padding, and gets 20dp start and end margins when its
     * layout params support margins, which is 60px at density 3.
     */
    override fun setTitleColor(view: PreferenceViewHolder, color: ColorStateList) {
        val title = view.findViewById(android.R.id.title)
        if (title is TextView) {
            val textview = title as TextView?
            textview?.setTextColor(color)
            textview?.setTextSize(12f)
            title.setPadding(textview?.paddingLeft!!, 0, textview.paddingRight, 0)
            if (textview.layoutParams is ViewGroup.MarginLayoutParams) {
                val params = textview.layoutParams as ViewGroup.MarginLayoutParams
                params.marginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, view.itemView.resources.displayMetrics).toInt()
                params.setMarginEnd(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, view.itemView.resources.displayMetrics).toInt())
            }
        }
    }

}
