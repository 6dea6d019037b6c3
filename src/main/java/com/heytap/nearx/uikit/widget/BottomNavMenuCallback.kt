/*
 * Handles a menu selection for the bottom navigation view. It runs the hide-animator-end step,
 * selects the item in the menu view, then asks the listener.
 */
package com.heytap.nearx.uikit.widget

import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder

class BottomNavMenuCallback(private val bottomNavigationView: NearBottomNavigationView) :
    MenuBuilder.Callback {
        override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
            onHideAnimatorEnd(bottomNavigationView)
            bottomNavigationView.menuView.select(item)
            val listener = bottomNavigationView.onNavigationItemSelectedListener
            // Returns true only when a listener exists and that listener returns false.
            return !(listener == null || listener.onNavigationItemSelected(item))
        }

        override fun onMenuModeChange(menu: MenuBuilder) {}
    }
