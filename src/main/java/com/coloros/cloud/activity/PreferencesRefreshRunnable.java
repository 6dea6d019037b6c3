/*
 * Refreshes the settings screen in one pass: the notes preference, then the sync, backup and space
 * policies, then the space info load, ending with refreshPolicyDisplay after all of these.
 */
package com.coloros.cloud.activity;

class PreferencesRefreshRunnable implements Runnable {
    final CloudSettingsActivity activity;

    @Override // java.lang.Runnable
    public void run() {
        this.activity.updateNotesPreference();
        this.activity.refreshSyncPolicy();
        this.activity.refreshBackupPolicy();
        this.activity.refreshSpacePolicy();
        this.activity.loadSpaceInfo();
        this.activity.refreshPolicyDisplay();
    }

    PreferencesRefreshRunnable(CloudSettingsActivity cloudSettingsActivity) {
        this.activity = cloudSettingsActivity;
    }
}
