package com.coloros.cloud.developer;

import com.android.ex.chips.util.CloudUtils;

/**
 * Runs CloudUtils.openGallerySwitch() now and posts DelayedChipsClearTask to uiHandler 3000 ms later.
 */
class ChipsRefreshAndClearTask implements Runnable {
    final DeveloperActivityNew activity;

    ChipsRefreshAndClearTask(DeveloperActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CloudUtils.openGallerySwitch();
        activity.uiHandler.postDelayed(new DelayedChipsClearTask(this), 3000L);
    }
}
