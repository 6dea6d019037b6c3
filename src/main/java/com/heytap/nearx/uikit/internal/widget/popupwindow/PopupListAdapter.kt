/*
 * Adapts a list of PopupItem rows for a popup list. getView inflates a row or reuses one, sets its
 * padding from its place in the list and the app theme, and binds the title through bindItemText.
 * It shows the check icon and accent colour only on the row at selectedPosition. The selection is
 * shared state: setSelectedPosition changes it and asks the list to redraw, while
 * applySelectedPosition in the companion changes it silently, so its caller must trigger a
 * refresh. context and itemList are filled in the init block from the constructor arguments.
 */
package com.heytap.nearx.uikit.internal.widget.popupwindow

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.heytap.nearx.uikit.AppThemeManager
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.animation.TextStyleHelper
import com.heytap.nearx.uikit.utils.DrawableUtils
import com.heytap.nearx.uikit.utils.ThemeColorUtils

@SuppressLint("ResourceType")
class PopupListAdapter(mContext: Context, mItemList: MutableList<PopupItem>) :
    DefaultAdapter(mContext, mItemList) {

    private val context: Context
    private val itemList: MutableList<PopupItem>
    /**
     * Index of the selected row. The default -1 matches no position, so at first no row shows the
     * icon or accent colour.
     */
    private var selectedPosition = -1

    /**
     * setPaddingRelative needs API 17, which this annotation records for the row padding below.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: DefaultAdapter.ViewHolder
        var convertView = convertView
        // 缓存优化
        if (convertView == null) {
            viewHolder = DefaultAdapter.ViewHolder()
            convertView = LayoutInflater.from(context)
                .inflate(R.layout.nx_popup_list_single_item, parent, false)
            viewHolder.iconView = convertView?.findViewById(R.id.popup_list_window_item_icon)
            viewHolder.titleView = convertView?.findViewById(R.id.popup_list_window_item_title)
            convertView?.tag = viewHolder
        } else {
            // A reused row must be one this adapter inflated, since only those rows carry a
            // ViewHolder as their tag.
            viewHolder = convertView.tag as DefaultAdapter.ViewHolder
        }

        //设置padding
        if (AppThemeManager.isTypeTwo()) {
            convertView?.minimumHeight = 0
            if (count == 1) {
                convertView?.setPaddingRelative(
                    0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, convertView.resources.displayMetrics).toInt(), 0,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, convertView!!.resources.displayMetrics).toInt()
                )
            } else if (position == 0) {
                convertView?.setPaddingRelative(
                    0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, convertView.resources.displayMetrics).toInt(), 0,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, convertView!!.resources.displayMetrics).toInt()
                )
            } else if (position == count - 1) {
                convertView?.setPaddingRelative(
                    0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, convertView.resources.displayMetrics).toInt(), 0,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, convertView!!.resources.displayMetrics).toInt()
                )
            } else {
                convertView?.setPaddingRelative(
                    0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, convertView.resources.displayMetrics).toInt(), 0,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, convertView!!.resources.displayMetrics).toInt()
                )
            }
        } else {
            // In other themes the heights and paddings come from the parent adapter's itemHeight,
            // basePadding and edgeSpacing. An extra edgeSpacing goes on the outer edge of the
            // first and last rows, and on both edges of a lone row. The lone row is tested first
            // so it is not handled as only a first row.
            if (count == 1) {
                convertView?.minimumHeight = itemHeight() + edgeSpacing() * 2
                convertView?.setPadding(
                    0, basePadding() + edgeSpacing(), 0,
                    basePadding() + edgeSpacing()
                )
            } else {
                if (position == 0) {
                    convertView?.minimumHeight = itemHeight() + edgeSpacing()
                    convertView?.setPadding(
                        0, basePadding() + edgeSpacing(), 0,
                        basePadding()
                    )
                } else if (position == count - 1) {
                    convertView?.minimumHeight = itemHeight() + edgeSpacing()
                    convertView?.setPadding(
                        0, basePadding(), 0,
                        basePadding() + edgeSpacing()
                    )
                } else {
                    convertView?.minimumHeight = itemHeight()
                    convertView?.setPadding(0, basePadding(), 0, basePadding())
                }
            }
        }
        // The enabled flag is applied on every bind because a recycled row may still carry the
        // state of the item it showed before.
        val isEnabled = itemList[position].isEnabled
        convertView?.isEnabled = isEnabled
        viewHolder.titleView?.let { bindItemText(it, itemList[position], isEnabled) }
        val imageView = viewHolder.iconView
        if (imageView != null) {
            val iconDrawable = imageView.drawable
            // The icon is retinted on each bind when a tint list exists; without one it keeps its
            // own colours.
            val tintList = tintColorList()
            if (tintList != null) {
                DrawableUtils.tintDrawable(iconDrawable, tintList)
            }
        }
        // A new listener is set on each bind so a recycled row reports its current position, not
        // the one it was inflated for.
        convertView?.setOnClickListener(PopupItemClickListener(this, position))
        // Both branches set the icon visibility and the title colour, so no recycled row keeps the
        // look of a row that was selected before. INVISIBLE rather than GONE keeps the icon's
        // space, so the row layout does not shift when the selection moves.
        if (selectedPosition == position) {
            imageView?.visibility = View.VISIBLE
            if (tintColorList() != null) {
                viewHolder.titleView?.setTextColor(tintColorList())
            } else {
                viewHolder.titleView?.setTextColor(
                    ThemeColorUtils.getAttrColor(
                        context,
                        R.attr.nxTintControlNormal
                    )
                )
            }
        } else {
            imageView?.visibility = View.INVISIBLE
            viewHolder.titleView?.setTextColor(
                ContextCompat.getColorStateList(
                    context, R.color.nx_color_popup_list_window_text_color_selector
                )
            )
        }
        return convertView!!
    }

    /**
     * Sets the title text, its enabled state and its size. The type-two theme uses a medium
     * sans-serif face at 18sp converted to pixels; other themes read a dimension resource in
     * pixels. That pixel size and the configured font scale go through
     * TextStyleHelper.getScaleTextSize, and the result is applied in pixel units so the system
     * does not scale it a second time.
     */
    override fun bindItemText(textView: TextView, item: PopupItem, isEnabled: Boolean) {
        textView.isEnabled = isEnabled
        textView.text = item.title
        val textSize: Int
        if (AppThemeManager.isTypeTwo()) {
            textView.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 18f,
                textView.resources.displayMetrics
            ).toInt()
        } else {
            textSize = context.resources.getDimensionPixelSize(R.dimen.nx_popup_list_window_item_title_text_size)
        }

        textView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            TextStyleHelper.getScaleTextSize(
                textSize.toFloat(),
                context.resources.configuration.fontScale,
                5
            )
        )
    }

    /**
     * Changes the selection and calls notifyDataSetChanged so the visible rows are rebound with
     * the new icon and colours.
     */
    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
        notifyDataSetChanged()
    }

    fun getSelectedPosition(): Int {
        return this.selectedPosition
    }

    companion object {
        /**
         * Sets the selection without notifying the list, so rows only change once something else
         * causes them to be rebound.
         */
        fun applySelectedPosition(popupListAdapter: PopupListAdapter, position: Int) {
            popupListAdapter.selectedPosition = position
        }
    }

    init {
        context = mContext
        itemList = mItemList
    }
}
