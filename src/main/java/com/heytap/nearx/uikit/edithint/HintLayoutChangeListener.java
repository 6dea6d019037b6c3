package com.heytap.nearx.uikit.edithint;

import android.view.View;

/**
 * Keeps a fully drawn focus underline as wide as the view when the view's size changes.
 */
class HintLayoutChangeListener implements View.OnLayoutChangeListener {
    final HintAnimHelper helper;

    HintLayoutChangeListener(HintAnimHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left == oldRight - oldLeft) {
            return;
        }
        boolean animating = helper.focusAnimator != null && helper.focusAnimator.isRunning();
        if (helper.lineExpanded && !animating) {
            helper.lineEnd = right - left;
            v.invalidate();
        }
    }
}
