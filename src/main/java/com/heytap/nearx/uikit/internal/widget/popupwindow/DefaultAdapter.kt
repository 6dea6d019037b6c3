package com.heytap.nearx.uikit.internal.widget.popupwindow

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.heytap.nearx.uikit.R

/**
 * Rows of a popup list: icon and title per entry. Disabled entries show greyed out. The row
 * sizes (height, spacing at the list's ends, vertical padding) are the adapter's, so a theme
 * adapter can change them.
 */
open class DefaultAdapter(context: Context, items: List<PopupItem?>) : BaseAdapter() {

    private val adapterContext: Context = context
    private val entries: List<PopupItem?> = items
    private var textColor: ColorStateList? = null

    /** Views of one row. */
    class ViewHolder {
        var iconView: ImageView? = null
        var titleView: TextView? = null
    }

    override fun getCount(): Int = entries.size

    override fun getItem(position: Int): Any? = entries[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun isEnabled(position: Int): Boolean = entries[position]?.isEnabled ?: false

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row: View
        val holder: ViewHolder
        if (convertView == null) {
            row = LayoutInflater.from(adapterContext).inflate(R.layout.nx_popup_list_single_item, parent, false)
            holder = ViewHolder()
            holder.iconView = row.findViewById(R.id.popup_list_window_item_icon)
            holder.titleView = row.findViewById(R.id.popup_list_window_item_title)
            row.tag = holder
        } else {
            row = convertView
            holder = row.tag as ViewHolder
        }
        row.minimumHeight = itemHeight()
        row.setPadding(row.paddingLeft, basePadding(), row.paddingRight, basePadding())
        val item = entries[position]
        val enabled = item?.isEnabled ?: false
        row.isEnabled = enabled
        holder.iconView?.let {
            it.setImageDrawable(item?.icon)
            it.visibility = if (item?.icon != null) View.VISIBLE else View.GONE
        }
        holder.titleView?.let { title ->
            if (item != null) bindItemText(title, item, enabled)
            textColor?.let { title.setTextColor(it) }
        }
        return row
    }

    /** Puts the entry's title on its text view. */
    open fun bindItemText(textView: TextView, item: PopupItem, isEnabled: Boolean) {
        textView.isEnabled = isEnabled
        textView.text = item.title
    }

    /** Text colours set by the window; null keeps the layout's colours. */
    fun setTextColor(colors: ColorStateList?) {
        textColor = colors
        notifyDataSetChanged()
    }

    /** The colours icons and the selected title are tinted with; null for none. */
    open fun tintColorList(): ColorStateList? = textColor

    /** Minimum height of a row, 48dp. */
    open fun itemHeight(): Int = dp(48f)

    /** Extra space above the first and below the last row, 8dp. */
    open fun edgeSpacing(): Int = dp(8f)

    /** Vertical padding of every row, 12dp. */
    open fun basePadding(): Int = dp(12f)

    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, adapterContext.resources.displayMetrics).toInt()
}
