/*
 * Drops the activity's wifi preference from the "data_sync_category" category when enabled is
 * false; true leaves it alone. The cast requires that key to resolve to a NearPreferenceCategory.
 */
package com.coloros.cloud.activity;

import com.heytap.nearx.uikit.widget.preference.NearPreferenceCategory;

class RemoveThirdSyncPreferenceTask implements Runnable {
    final CloudSettingsActivity activity;
    final boolean enabled;

    RemoveThirdSyncPreferenceTask(CloudSettingsActivity cloudSettingsActivity, boolean enabled) {
        activity = cloudSettingsActivity;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if (!enabled) {
            ((NearPreferenceCategory) activity.findPreferenceByKey("data_sync_category")).removePreference(activity.wifiPreference);
        }
    }
}
