package com.heytap.nearx.uikit.internal.widget.popupwindow

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.utils.ThemeColorUtils

/**
 * Popup rows where one entry is chosen: the chosen row's title takes the theme's tint colour.
 * -1 means none is chosen.
 */
open class SingleSelectAdapter(context: Context, items: List<PopupItem?>) : DefaultAdapter(context, items) {

    private val tint = ThemeColorUtils.getAttrColor(context, R.attr.nxTintControlNormal, 0)

    var selectedPosition = -1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = super.getView(position, convertView, parent)
        if (position == selectedPosition && tint != 0) {
            (row.tag as ViewHolder).titleView?.setTextColor(tint)
        }
        return row
    }
}
