package com.heytap.nearx.uikit.internal.widget.popupwindow

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup

/**
 * Popup rows whose entries may carry a red dot: an entry whose callback asks for one shows a
 * small red dot after its title.
 */
open class MultiSelectAdapter(context: Context, items: List<PopupItem?>) : DefaultAdapter(context, items) {

    private val dotSize = (6 * context.resources.displayMetrics.density).toInt()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = super.getView(position, convertView, parent)
        val title = (row.tag as ViewHolder).titleView ?: return row
        val item = getItem(position) as PopupItem?
        if (item?.callback?.showRedDot() == true) {
            val dot = GradientDrawable()
            dot.shape = GradientDrawable.OVAL
            dot.setColor(0xFFE53935.toInt())
            dot.setSize(dotSize, dotSize)
            title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, dot, null)
            title.compoundDrawablePadding = dotSize
        } else {
            title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        }
        return row
    }
}
