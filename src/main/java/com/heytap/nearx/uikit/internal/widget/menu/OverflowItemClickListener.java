/*
 * Maps a tapped popup row back to the non-action menu item at the same position, performs its
 * action with no flags, and dismisses the popup whether or not the position was in range.
 */
package com.heytap.nearx.uikit.internal.widget.menu;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.view.menu.MenuItemImpl;

import java.util.ArrayList;

class OverflowItemClickListener implements AdapterView.OnItemClickListener {
    final OverflowClickListener clickListener;

    OverflowItemClickListener(OverflowClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The position is checked against the list fetched at click time, so rows beyond the menu's
     * current item count perform nothing.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long row) {
        ArrayList<MenuItemImpl> menuItemList = this.clickListener.menuView.mMenu.getNonActionItems();
        if ((menuItemList != null && position >= 0) && position < menuItemList.size()) {
            this.clickListener.menuView.mMenu.performItemAction(menuItemList.get(position), 0);
        }
        this.clickListener.menuView.popup.dismiss();
    }
}
