/*
 * Declares hooks that get a Float scale from a Context, set up an ImageView icon, and set up or
 * reset a BottomNavigationMenuView.
 */
package com.heytap.nearx.uikit.internal.widget.spinner

import android.content.Context
import android.widget.ImageView
import com.heytap.nearx.uikit.internal.widget.navigation.BottomNavigationMenuView

interface NavigationAnimator {
    fun getScale(context: Context): Float

    fun setupIcon(icon: ImageView)

    fun setupMenu(menuView: BottomNavigationMenuView)

    fun resetMenu(menuView: BottomNavigationMenuView)
}
