package com.coloros.cloud.developer;

import com.android.ex.chips.util.CloudUtils;

/**
 * Runs CloudUtils.openGallerySwitch() now and posts DelayedChipsRefreshTask to uiHandler 3000 ms later.
 */
class ChipsRefreshAndReloadTask implements Runnable {
    final DeveloperActivityNew activity;

    ChipsRefreshAndReloadTask(DeveloperActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CloudUtils.openGallerySwitch();
        activity.uiHandler.postDelayed(new DelayedChipsRefreshTask(this), 3000L);
    }
}
