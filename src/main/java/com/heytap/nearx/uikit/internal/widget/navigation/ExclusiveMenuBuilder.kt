/*
 * Builds the menu behind the bottom navigation bar. It allows at most five items and makes every
 * added item exclusively checkable, so checking one unchecks the others. Submenus are rejected.
 */
package com.heytap.nearx.uikit.internal.widget.navigation

import android.content.Context
import android.view.MenuItem
import android.view.SubMenu
import androidx.annotation.RestrictTo
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuItemImpl

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class ExclusiveMenuBuilder(context: Context) : MenuBuilder(context) {

    override fun addInternal(group: Int, id: Int, categoryOrder: Int, title: CharSequence): MenuItem {
        // Checked before anything is added. With five items present, a sixth add throws
        // IllegalArgumentException and leaves the menu unchanged.
        if (size() + 1 > getMaxItemCount()) {
            throw IllegalArgumentException("Maximum number of items supported by NearBottomNavigationView is " + getMaxItemCount())
        }
        // Change dispatch is paused so that listeners get one notification after the item is both
        // added and made exclusive, rather than one for a half-configured item.
        stopDispatchingItemsChanged()
        val item = super.addInternal(group, id, categoryOrder, title)
        if (item is MenuItemImpl)
            item.setExclusiveCheckable(true)
        startDispatchingItemsChanged()
        return item
    }

    /**
     * Always throws, so no menu built here can ever contain a submenu.
     */
    override fun addSubMenu(group: Int, id: Int, categoryOrder: Int, title: CharSequence): SubMenu {
        throw UnsupportedOperationException("BottomNavigationView does not support submenus")
    }

    companion object {
        @JvmStatic
        fun getMaxItemCount()= 5
    }
}
