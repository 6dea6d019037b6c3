package com.heytap.nearx.uikit.edithint;

/**
 * Starts the focus underline once the view has been measured: from 0 to the view width.
 */
class FocusStartRunnable implements Runnable {
    final HintAnimHelper helper;

    FocusStartRunnable(HintAnimHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        if (helper.focusAnimator == null) {
            return;
        }
        helper.focusAnimator.setIntValues(0, helper.editText.getWidth());
        helper.focusAnimator.start();
        helper.lineExpanded = true;
    }
}
