package com.heytap.nearx.uikit.internal.widget.slideselect

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.FrameLayout

/**
 * Adapter of the slide-select list: each row is the item layout inside a FrameLayout of the item
 * height, placed with the given gravity (NearSlideSelectView colours the row's first child).
 */
class SlideSelectorAdapter(
    context: Context,
    resource: Int,
    items: List<String>,
    private var itemHeight: Int,
    private val gravity: Int
) : ArrayAdapter<String>(context, resource, items) {

    fun setItemHeight(itemHeight: Int) {
        if (this.itemHeight != itemHeight) {
            this.itemHeight = itemHeight
            notifyDataSetChanged()
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val frame = convertView as? FrameLayout ?: FrameLayout(context)
        val oldRow = frame.getChildAt(0)
        val row = super.getView(position, oldRow, frame)
        if (row !== oldRow) {
            frame.removeAllViews()
            frame.addView(row, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity))
        }
        frame.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
        return frame
    }
}
