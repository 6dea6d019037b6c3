package com.coloros.cloud.developer;

import com.android.ex.chips.util.CloudUtils;

/**
 * Runs CloudUtils.setSyncAlarm(). ChipsRefreshAndClearTask posts it 3 seconds after running CloudUtils.openGallerySwitch().
 */
class DelayedChipsClearTask implements Runnable {

    DelayedChipsClearTask(ChipsRefreshAndClearTask caller) {
    }

    @Override
    public void run() {
        CloudUtils.setSyncAlarm();
    }
}
