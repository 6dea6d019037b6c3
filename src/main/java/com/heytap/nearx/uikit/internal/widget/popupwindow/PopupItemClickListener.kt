package com.heytap.nearx.uikit.internal.widget.popupwindow

import android.view.View
import android.widget.AdapterView

/**
 * A row's own click handler: hands the click to the list the row is in, so the window's item
 * click listener gets it as a list item click.
 */
internal class PopupItemClickListener(
    private val adapter: DefaultAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        val list = v.parent as? AdapterView<*> ?: return
        list.performItemClick(v, position, adapter.getItemId(position))
    }
}
