/*
 * Handles a click on the cancel menu item of the multi-choice list dialog. It reads the builder's
 * actionCallback at click time, calls onCancel when one is set, and consumes the click either way.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.view.MenuItem;

class CancelMenuClickListener implements MenuItem.OnMenuItemClickListener {
    final DialogHolder.BottomSheetListBuilder builder;

    CancelMenuClickListener(DialogHolder.BottomSheetListBuilder builder) {
        this.builder = builder;
    }

    public boolean onMenuItemClick(MenuItem menuItem) {
        DialogHolder.BottomSheetActionCallback bottomSheetActionCallback = this.builder.actionCallback;
        if (bottomSheetActionCallback == null) {
            return true;
        }
        bottomSheetActionCallback.onCancel();
        return true;
    }
}
