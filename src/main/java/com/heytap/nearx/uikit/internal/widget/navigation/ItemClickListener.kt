/*
 * Handles a tap on a bottom navigation item. It runs the item's menu action through the menu
 * view's presenter, and it checks the item itself when no handler consumed the action.
 */
package com.heytap.nearx.uikit.internal.widget.navigation

import android.view.View

class ItemClickListener(private val menuView: BottomNavigationMenuView) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val itemView = v as BottomNavigationItemView
        val itemData = itemView.itemData
        val menu = menuView.menu
        val item = menu!!.performItemAction(itemData, menuView.presenter, 0)
        // False means nothing handled the item, so it is checked directly. Exclusive checking
        // clears the rest of its group.
        if (!item) {
            itemData!!.isChecked = true
        }
        // Notifies only when notification is enabled and the tapped item is not already the
        // selected id. Re-tapping the current item does nothing here.
        if (menuView.shouldNotifyItemChange && itemData != null) {
            if (menuView.selectedItemId != itemData.itemId) {
                menuView.notifyItemChange()
            }
        }
    }

}
