package com.coloros.cloud.developer;

import com.android.ex.chips.util.CloudUtils;

/**
 * Runs CloudUtils.setClusterAlarm(). ChipsRefreshAndReloadTask posts it 3 seconds after running CloudUtils.openGallerySwitch().
 */
class DelayedChipsRefreshTask implements Runnable {

    DelayedChipsRefreshTask(ChipsRefreshAndReloadTask caller) {
    }

    @Override
    public void run() {
        CloudUtils.setClusterAlarm();
    }
}
