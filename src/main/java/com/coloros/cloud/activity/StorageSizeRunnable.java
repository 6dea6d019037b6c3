/*
 * Shows a zeroed storage chart, formatting cloud_space_used_format with "0 MB" for both values and
 * passing zero, false or null for the other chart arguments.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.R;

class StorageSizeRunnable implements Runnable {
    final SpaceDetailRefreshTask refreshTask;

    @Override // java.lang.Runnable
    public void run() {
        String usedText = this.refreshTask.activity.getString(R.string.cloud_space_used_format, new Object[]{"0 MB", "0 MB"});
        this.refreshTask.activity.showStorageChart(usedText, false, 0L, null, 0, true);
    }

    StorageSizeRunnable(SpaceDetailRefreshTask spaceDetailRefreshTask) {
        this.refreshTask = spaceDetailRefreshTask;
    }
}
