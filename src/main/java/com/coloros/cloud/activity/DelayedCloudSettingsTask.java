/*
 * Runnable that refreshes the settings activity's find phone preference at a stored index,
 * skipping the call once the activity is finishing.
 */
package com.coloros.cloud.activity;

class DelayedCloudSettingsTask implements Runnable {
    final CloudSettingsActivity activity;
    final int index;

    DelayedCloudSettingsTask(CloudSettingsActivity cloudSettingsActivity, int index) {
        activity = cloudSettingsActivity;
        this.index = index;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.updateFindPhonePreference(index);
        }
    }
}
