/*
 * Reports the milliseconds elapsed since the activity's startTime to the backup-detail report as a
 * string. For example, a start 1500 ms ago reports "1500".
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.util.CloudUtils;

class BackupDurationReportRunnable implements Runnable {
    final BackupSettingsActivityNew activity;

    BackupDurationReportRunnable(BackupSettingsActivityNew activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        long duration = System.currentTimeMillis() - activity.startTime;
        CloudUtils.reportBackupDetail(String.valueOf(duration));
    }
}
