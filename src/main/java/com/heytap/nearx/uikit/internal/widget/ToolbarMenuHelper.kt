package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import com.heytap.nearx.uikit.widget.NearToolbar

/**
 * Helper interface for menu and layout operations in NearToolbar.
 */
interface ToolbarMenuHelper {


    /**
     * Adjust navigation button parameters
     * @param params navigation button parameters
     * @param metrics screen metrics
     */
    fun adjustNavButton(params: NearToolbar.NavButtonParams, metrics: DisplayMetrics)
    
    /**
     * Adjust button size
     * @param button ImageButton to adjust
     * @param metrics screen metrics
     */
    fun adjustButtonSize(button: ImageButton, metrics: DisplayMetrics)
    
    /**
     * Apply drawable
     * @param drawable the drawable to apply
     * @param resources resources
     */
    fun applyDrawable(drawable: Drawable?, resources: Resources)

    /**
     * Get item spacing
     * @return spacing value
     */
    fun getItemSpacing(): Int

    /**
     * Calculate maximum width for toolbar content
     * @param context context
     * @param widthSize total width
     * @param paddingHorizontal horizontal padding
     * @return calculated maximum width
     */
    fun calculateMaxWidth(context: Context, widthSize: Int, paddingHorizontal: Int): Int

    /**
     * Setup menu view layout
     * @param menuView ActionMenuView to setup
     */
    fun layoutMenuView(menuView: ActionMenuView)

    /**
     * Set menu item offset
     * @param menuView ActionMenuView
     * @param offset offset value
     */
    fun setMenuItemOffset(menuView: ActionMenuView, offset: Int)

    /**
     * Get menu item gap
     * @param menuView ActionMenuView
     * @param spancount span count
     * @return gap value
     */
    fun getMenuItemGap(menuView: ActionMenuView, spancount: Int): Int

    /**
     * Layout menu items with specified spacing configuration
     * @param menuView ActionMenuView
     * @param reverseOrder whether to reverse layout order
     * @param includeEdgePadding whether to include edge padding
     */
    fun layoutMenuItems(
        menuView: ActionMenuView,
        reverseOrder: Boolean,
        includeEdgePadding: Boolean
    )

    /**
     * Calculate actual content width considering margins
     * @param context context
     * @param separation separation value
     * @param contentWidth raw content width
     * @param startMargin start margin
     * @param endMargin end margin
     * @return calculated actual content width
     */
    fun calculateContentWidth(context: Context, separation: Int,contentWidth: Int,startMargin: Int, endMargin: Int): Int

    /**
     * Get width of the child at the given index
     *
     * @param menuView ActionMenuView
     * @param index View index in menuView
     */
    fun getChildWidth(menuView: ActionMenuView,index: Int): Int

    /**
     * Apply styling to title view
     * @param titleView title TextView
     */
    fun styleTitleView(titleView: TextView)


    /**
     * Apply theme-specific attributes
     *
     * @param toolbar NearToolbar instance
     * @param typedArray Attribute array to parse
     * @param attrs layout attributes
     */
    fun applyAttributes(toolbar :NearToolbar,typedArray: TypedArray, attrs: AttributeSet?)


    /**
     * Returns the spacing used between menu items in menuView for the given span count. This is
     * separate from getMenuItemGap, which takes the same arguments, so implementations may return
     * different values for the two.
     */
    fun getMenuItemSpacing(menuView: ActionMenuView, spancount: Int): Int
    /**
     * Returns the offset applied to the menu item at index within menuView; the index is a child
     * position, as in getChildWidth.
     */
    fun getMenuItemOffset(menuView: ActionMenuView,index: Int): Int



}
