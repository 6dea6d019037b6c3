package com.heytap.nearx.uikit.edithint;

/**
 * Posted at the end of refreshHintState: clears animationStarted so the next drawable state
 * change refreshes the hint again.
 */
class HintRefreshRunnable implements Runnable {
    final HintAnimHelper helper;

    HintRefreshRunnable(HintAnimHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.animationStarted = false;
    }
}
