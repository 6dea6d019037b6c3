/*
 * Handles a click on the save menu item of the multi-choice list dialog. It reads the builder's
 * actionCallback at click time, calls onSave when one is set, and consumes the click either way.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.view.MenuItem;

class SaveMenuClickListener implements MenuItem.OnMenuItemClickListener {
    final DialogHolder.BottomSheetListBuilder builder;

    SaveMenuClickListener(DialogHolder.BottomSheetListBuilder builder) {
        this.builder = builder;
    }

    public boolean onMenuItemClick(MenuItem menuItem) {
        DialogHolder.BottomSheetActionCallback bottomSheetActionCallback = this.builder.actionCallback;
        if (bottomSheetActionCallback == null) {
            return true;
        }
        bottomSheetActionCallback.onSave();
        return true;
    }
}
