/*
 * Supplies the theme 2 look of a bottom navigation menu: the text color and icon tint come from
 * the same theme 2 selector, the divider color is picked from two constant colors by dark mode,
 * and getScale converts a fixed dp value to pixels.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.widget.ImageView
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.utils.DarkModeUtils
import com.heytap.nearx.uikit.internal.widget.spinner.NavigationAnimator
import com.heytap.nearx.uikit.internal.widget.navigation.BottomNavigationMenuView

class BottomNavigationStyleTheme2 : NavigationAnimator {
  override fun setupMenu(mMenuView: BottomNavigationMenuView) {
    mMenuView.itemTextColor =
        mMenuView.resources.getColorStateList(R.color.nx_bottom_tool_navigation_item_selector_theme2)
  }

  override fun resetMenu(mMenuView: BottomNavigationMenuView) {
    mMenuView.setIconTintList(
        mMenuView.resources.getColorStateList(R.color.nx_bottom_tool_navigation_item_selector_theme2)
    )
  }

  override fun setupIcon(divider: ImageView) {
    val context = divider.context
    // Dark mode is read from the divider's own context on each call, so the color follows the
    // current mode.
    if (DarkModeUtils.isDarkMode(context)) {
      divider.setImageDrawable(ColorDrawable(0x1AFFFFFF))

    } else {
      divider.setImageDrawable(ColorDrawable(0x14000000))
    }
  }

  override fun getScale(context: Context): Float {
    // Density scaling of 3 dp, e.g. density 2.0 gives 6 px and density 3.0 gives 9 px.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 3f,
        context.resources.displayMetrics
    )
  }
}
