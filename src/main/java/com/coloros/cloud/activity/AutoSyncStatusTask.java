/*
 * Runnable that turns a preference key into its module name and reads whether auto sync is on for
 * that module. When no value is stored, a default is used. The result is handed to
 * AutoSyncStatusTextTask on the main thread. The activity and the preference are fixed at
 * construction.
 */
package com.coloros.cloud.activity;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.preference.NearJumpPreference;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.ThreadUtils;

class AutoSyncStatusTask implements Runnable {
    final CloudSettingsActivity activity;
    final NearJumpPreference preference;

    AutoSyncStatusTask(CloudSettingsActivity cloudSettingsActivity, NearJumpPreference nearJumpPreference) {
        activity = cloudSettingsActivity;
        preference = nearJumpPreference;
    }

    @Override
    public void run() {
        // A null preference or key ends silently. The state is read here, and only the UI update
        // is handed to the main thread through AutoSyncStatusTextTask.
        if (preference != null) {
            String key = preference.getKey();
            if (key != null) {
                // The module name, not the raw key, is what the preference read and the log line
                // use.
                String moduleByKey = CloudUtils.getModuleByKey(key);
                // Reads with activityContext rather than the activity itself.
                boolean isAutoSyncEnabledWithDefault = PrefUtils.isAutoSyncEnabledWithDefault(activity.activityContext, moduleByKey);
                LogUtil2.debug("CloudSettingsActivity", "setAutoSyncPreferenceState moduleName=" + moduleByKey + " checked=" + isAutoSyncEnabledWithDefault);
                ThreadUtils.runOnMainThread(new AutoSyncStatusTextTask(this, isAutoSyncEnabledWithDefault));
            }
        }
    }
}
