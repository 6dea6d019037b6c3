/*
 * Counts taps in the activity's pauseCount; from the tenth tap on, each tap rechecks developer
 * mode and, when it is on, resets the count and opens the developer screen.
 */
package com.coloros.cloud.activity;

import android.view.View;

import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.util.CommonJumpHelper;

class SettingsTapListener implements View.OnClickListener {

    private final BackupSettingsActivityNew settingsActivity;

    SettingsTapListener(BackupSettingsActivityNew activity) {
        settingsActivity = activity;
    }

    @Override
    public void onClick(View v) {
        settingsActivity.pauseCount++;
        if (settingsActivity.pauseCount >= 10) {
            RuntimeEnvironment.refreshDeveloperMode();
            if (RuntimeEnvironment.isDeveloperMode()) {
                // When developer mode is off the count stays at 10 or above, so every further tap
                // rechecks.
                settingsActivity.pauseCount = 0;
                settingsActivity.setDeveloperProperty();
                CommonJumpHelper.startDeveloperActivity(settingsActivity);
            }
        }
    }
}
