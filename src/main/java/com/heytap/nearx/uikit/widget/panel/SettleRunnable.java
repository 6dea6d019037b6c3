/*
 * Task that calls settleToState on the behavior with the view and state captured at construction,
 * so the settle can be posted and run later.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.view.View;

class SettleRunnable implements Runnable {
    final NearBottomSheetBehavior behavior;
    final View view;
    final int state;

    SettleRunnable(NearBottomSheetBehavior behavior, View view, int state) {
        this.behavior = behavior;
        this.view = view;
        this.state = state;
    }

    @Override
    public void run() {
        this.behavior.settleToState(this.view, this.state);
    }
}
