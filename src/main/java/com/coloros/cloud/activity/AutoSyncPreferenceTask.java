/*
 * Task that reads whether auto-sync is enabled for the module behind a switch preference, then
 * posts a CheckedStateTask to the main thread to set the switch to that value.
 */
package com.coloros.cloud.activity;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.preference.CloudSwitchPreference;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.ThreadUtils;

class AutoSyncPreferenceTask implements Runnable {
    final CloudSettingsActivity activity;
    final CloudSwitchPreference preference;

    AutoSyncPreferenceTask(CloudSettingsActivity activity, CloudSwitchPreference preference) {
        this.activity = activity;
        this.preference = preference;
    }

    @Override
    public void run() {
        // A null preference, or one without a key, leaves the switch untouched and posts nothing.
        if (preference != null) {
            String key = preference.getKey();
            if (key == null) {
                return;
            }
            // The preference key is first mapped to a module name, because the stored auto-sync
            // setting is looked up by module.
            String moduleName = CloudUtils.getModuleByKey(key);
            boolean checked = PrefUtils.isAgentAutoSyncEnabled(activity.activityContext, moduleName);
            LogUtil2.debug("CloudSettingsActivity", "setAutoSyncPreferenceState moduleName=" + moduleName + " checked=" + checked);
            ThreadUtils.runOnMainThread(new CheckedStateTask(this, checked));
        }
    }
}
