/*
 * Task that asks to leave the family space group, reloads space data only when that succeeds, then
 * posts RetreatFamilyGroupTask with the result to the main thread.
 */
package com.coloros.cloud.activity;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.developer.thread.MainThreadExecutor;

class StorageCheckTask implements Runnable {
    final StorageSettingsActivityNew activity;

    StorageCheckTask(StorageSettingsActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean retreatSuccess = CloudUtils.retreatSpaceFamilyGroup();
        if (retreatSuccess) {
            activity.reloadSpaceData();
        }
        MainThreadExecutor.post(new RetreatFamilyGroupTask(this, retreatSuccess));
    }
}
