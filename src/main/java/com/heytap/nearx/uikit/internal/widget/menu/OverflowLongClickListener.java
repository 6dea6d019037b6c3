/*
 * Consumes every long press on a menu child by returning true, doing nothing else.
 */
package com.heytap.nearx.uikit.internal.widget.menu;

import android.view.View;

class OverflowLongClickListener implements View.OnLongClickListener {
    OverflowLongClickListener(InnerActionMenuView menuView) {
    }

    public boolean onLongClick(View view) {
        return true;
    }
}
