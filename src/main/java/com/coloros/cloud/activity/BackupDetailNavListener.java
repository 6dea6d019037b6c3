/*
 * Handles bottom-navigation taps on the backup detail screen: the delete item reports a click and
 * opens the confirm dialog, and the restore item reports a click and starts recovery.
 */
package com.coloros.cloud.activity;

import android.view.MenuItem;

import com.coloros.cloud.R;
import com.coloros.cloud.util.CloudUtils;
import com.heytap.nearx.uikit.widget.NearBottomNavigationView;

class BackupDetailNavListener implements NearBottomNavigationView.OnNavigationItemSelectedListener {
    final BackupDetailActivity activity;

    @Override // com.heytap.nearx.uikit.widget.NearBottomNavigationView.OnNavigationItemSelectedListener
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Taps with a null item, or taps that arrive before BackupDetailActivity's click interval
        // has passed, are ignored, so repeated quick taps trigger nothing.
        if (menuItem != null && BackupDetailActivity.isClickIntervalPassed()) {
            int itemId = menuItem.getItemId();
            if (itemId != R.id.bnv_backup_delete) {
                if (itemId == R.id.bnv_backup_restore) {
                    CloudUtils.reportResourceClick("restore_cloud_backup", "cloud_backup");
                    this.activity.onRecoveryClick();
                }
            } else {
                CloudUtils.reportResourceClick("delete_cloud_backup", "cloud_backup");
                this.activity.showBackupConfirmDialog();
            }
        }
        // Returns true even for ignored or unknown items, so every selection is reported as
        // handled.
        return true;
    }

    BackupDetailNavListener(BackupDetailActivity backupDetailActivity) {
        this.activity = backupDetailActivity;
    }
}
