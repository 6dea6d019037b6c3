/*
 * Supplies the compact look of a bottom navigation menu: the item text color and the icon tint
 * share one selector resource, the divider image comes from a color resource, and getScale gives
 * zero.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.widget.ImageView
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.spinner.NavigationAnimator
import com.heytap.nearx.uikit.internal.widget.navigation.BottomNavigationMenuView

class BottomNavigationStyleCompact : NavigationAnimator {
  override fun setupMenu(mMenuView: BottomNavigationMenuView) {
    mMenuView.itemTextColor =
        mMenuView.resources.getColorStateList(R.color.nx_color_bottom_tool_navigation_item_selector)
  }

  override fun resetMenu(mMenuView: BottomNavigationMenuView) {
    mMenuView.setIconTintList(
        mMenuView.resources.getColorStateList(R.color.nx_color_bottom_tool_navigation_item_selector)
    )
  }

  override fun setupIcon(divider: ImageView) {
    divider.setImageResource(R.color.NXcolor_navigation_divider)
  }

  /**
   * Zero for every context; the context argument is not read.
   */
  override fun getScale(context: Context): Float {
    return 0f
  }
}
