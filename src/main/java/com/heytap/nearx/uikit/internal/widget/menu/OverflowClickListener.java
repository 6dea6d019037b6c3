/*
 * Handles a click on the overflow button by rebuilding the menu view's popupItems from the menu's
 * non-action items. It hands them to the popup together with the overflow text color and an item
 * click listener, then asks the menu style to show the popup at the button. Popup positions
 * therefore match non-action item indexes, which OverflowItemClickListener relies on to map a
 * click back to a menu item.
 */
package com.heytap.nearx.uikit.internal.widget.menu;

import android.view.View;

import androidx.appcompat.view.menu.MenuItemImpl;

import com.heytap.nearx.uikit.internal.widget.popupwindow.PopupItem;
import com.heytap.nearx.uikit.internal.widget.popupwindow.PopupItemCallback;

class OverflowClickListener implements View.OnClickListener {
    final View anchorView;
    final InnerActionMenuView menuView;

    OverflowClickListener(InnerActionMenuView menuView, View anchorView) {
        this.menuView = menuView;
        this.anchorView = anchorView;
    }

    public void onClick(View v) {
        this.menuView.popupItems.clear();
        if (this.menuView.mMenu != null) {
            // Each item is added at its own index. The icon is included only when showIcons is set
            // and the item has one, and a red-dot callback is attached when moreMenuRedDots has an
            // entry at that index. With three items and two callbacks, items 0 and 1 get callbacks
            // and item 2 gets none.
            for (int i = 0; i < this.menuView.mMenu.getNonActionItems().size(); i++) {
                this.menuView.currentItem = (MenuItemImpl) this.menuView.mMenu.getNonActionItems().get(i);
                if (!this.menuView.showIcons || this.menuView.currentItem.getIcon() == null) {
                    if (this.menuView.moreMenuRedDots == null || i >= this.menuView.moreMenuRedDots.size()) {
                        this.menuView.popupItems.add(i, new PopupItem(null, this.menuView.currentItem.getTitle().toString(), this.menuView.currentItem.isEnabled()));
                    } else {
                        this.menuView.popupItems.add(i, new PopupItem(null, this.menuView.currentItem.getTitle().toString(), this.menuView.currentItem.isEnabled(), (PopupItemCallback) this.menuView.moreMenuRedDots.get(i)));
                    }
                } else if (this.menuView.moreMenuRedDots == null || i >= this.menuView.moreMenuRedDots.size()) {
                    this.menuView.popupItems.add(i, new PopupItem(this.menuView.currentItem.getIcon(), this.menuView.currentItem.getTitle().toString(), this.menuView.currentItem.isEnabled()));
                } else {
                    this.menuView.popupItems.add(i, new PopupItem(this.menuView.currentItem.getIcon(), this.menuView.currentItem.getTitle().toString(), this.menuView.currentItem.isEnabled(), (PopupItemCallback) this.menuView.moreMenuRedDots.get(i)));
                }
            }
            if (!(this.menuView.moreMenuRedDots == null || this.menuView.moreMenuRedDots.size() == 0)) {
                this.menuView.popup.setMode(2);
            }
            this.menuView.popup.setItems(this.menuView.popupItems);
            this.menuView.popup.setTextColor(this.menuView.overflowTextColor);
            this.menuView.popup.setOnItemClickListener(new OverflowItemClickListener(this));
        }
        this.menuView.styler.showPopup(this.menuView.popup, this.anchorView);
    }
}
