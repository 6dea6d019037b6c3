/*
 * When run, has the settings activity register its find-phone state listener, on whichever thread
 * posts it.
 */
package com.coloros.cloud.activity;

class SettingsRefreshTask implements Runnable {
    final CloudSettingsActivity settingsActivity;

    SettingsRefreshTask(CloudSettingsActivity activity) {
        settingsActivity = activity;
    }

    @Override
    public void run() {
        settingsActivity.registerFindPhoneStateListener();
    }
}
