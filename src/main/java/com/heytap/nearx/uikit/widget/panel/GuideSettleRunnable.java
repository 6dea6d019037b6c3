/*
 * Runnable that, when run, calls settleToState on the held behavior with the view and target state
 * fixed at construction.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.view.View;

class GuideSettleRunnable implements Runnable {
    final NearGuideBehavior behavior;
	final View view;
	final int state;

    GuideSettleRunnable(NearGuideBehavior behavior, View view, int state) {
        this.behavior = behavior;
		this.view = view;
		this.state = state;
    }

    @Override
    public void run() {
        behavior.settleToState(view, state);
    }
}
